/*
 * Splits a flat list into consecutive chunks of getLineCount() items and shows each chunk as one
 * column of a horizontal list. A column is a vertical LinearLayout with one inflated item view per
 * slot, plus optional divider views between slots; it is built once and then rebound when
 * recycled. Subclasses supply the item layout, create their own per-view holder once per item
 * view, and bind it in updateView each time the column is shown. A click on an item view goes to
 * the click listener if one is set, otherwise it is forwarded to the parent HListView; a long
 * click goes only to the long-click listener.
 */
package fr.m6.m6musicplayer.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.sollevia.common.adapter.TypedListAdapter;

import fr.m6.m6musicplayer.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for an HListView which items are column. Those can then contains rows.
 */
@SuppressLint("SimpleDateFormat")
public abstract class AbstractHorizontalListColumnAdapter<T> extends BaseAdapter implements TypedListAdapter<T> {
    @Deprecated
    public interface OnItemClickListener<T> {
        void onItemClicked(int itemIndex, T item);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClicked(int itemIndex, T item);
    }

    /**
     * Chunks in input order, each holding at most getLineCount() items; only the last chunk can be
     * shorter. Null until setItems gets a non-null list, and null again after setItems(null).
     */
    private List<List<T>> mItems;

    private OnItemClickListener<T> mOnItemClickListener;

    private OnItemLongClickListener<T> mOnItemLongClickListener;

    /**
     * Minus one means no selection; it is only stored and returned here, and setting it triggers a
     * redraw.
     */
    private int mSelectedPosition = -1;

    @Override
    public void setItems(List<T> items) {
        if (items != null) {
            mItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                List<T> itemsRow;
                // A new chunk starts at every multiple of the line count, e.g. 7 items with 3
                // lines give chunks [0,1,2], [3,4,5], [6]. A line count of zero makes the modulo
                // throw ArithmeticException.
                if (i == 0 || i % getLineCount() == 0) {
                    itemsRow = new ArrayList<>(getLineCount());
                    mItems.add(itemsRow);
                } else {
                    itemsRow = mItems.get(mItems.size() - 1);
                }
                itemsRow.add(items.get(i));
            }
            notifyDataSetChanged();
        } else {
            mItems = null;
            notifyDataSetChanged();
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every column stops the list from handling clicks on whole columns;
        // clicks come from each item view's own listeners.
        return false;
    }

    @Override
    public int getCount() {
        // Counts columns (chunks), not items: 7 items with 3 lines give 3.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public T getItem(int position) {
        int columnCount = getLineCount();
        // Treats position as a flat item index: with 3 lines, position 7 is chunk 2, slot 1.
        int rowIndex = position / columnCount;
        int columnIndex = position % columnCount;
        return mItems.get(rowIndex).get(columnIndex);
    }

    public List<T> getRow(int rowPosition) {
        return mItems.get(rowPosition);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The column structure depends only on the line count and divider settings, so a recycled
        // view is reused as is and only rebound below.
        if (convertView == null) {
            LinearLayout layout = new LinearLayout(parent.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            // A weight sum equal to the line count, together with zero height and weight 1 per
            // item, gives each slot an equal share of the column height.
            layout.setWeightSum(getLineCount());

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            for (int i = 0; i < getLineCount(); ++i) {
                View view = inflater.inflate(getItemLayoutResourceId(), null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(parent.getContext().getResources().getDimensionPixelSize(R.dimen.programs_row_width), 0);
                layoutParams.weight = 1.0f;
                // Spacing goes below every slot except the last, so it only appears between items.
                layoutParams.setMargins(0, 0, 0, i == getLineCount() - 1 ? 0 : getVerticalSpacing());
                view.setLayoutParams(layoutParams);

                // The view's tag must stay this wrapper: both click handlers and the binding loop
                // cast it back. The subclass holder lives inside it.
                final ViewHolder holder = new ViewHolder();
                view.setTag(holder);
                holder.tag = createViewHolder(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClicked(holder.itemAbsolutePosition, holder.item);
                        } else {
                            // This branch needs the parent to be an HListView; header views come
                            // before the adapter's positions, so their count is added, e.g. item 4
                            // with one header is clicked at list position 5.
                            HListView listView = (HListView) parent;
                            int absoluteListPosition = holder.itemAbsolutePosition + listView.getHeaderViewsCount();
                            listView.performItemClick(v, absoluteListPosition, getItemId(holder.itemAbsolutePosition));
                        }
                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        boolean handled = false;
                        if (mOnItemLongClickListener != null) {
                            mOnItemLongClickListener.onItemLongClicked(holder.itemAbsolutePosition, holder.item);
                            handled = true;
                        }
                        // Returns false when no listener is set so the long press is not consumed.
                        return handled;
                    }
                });

                layout.addView(view);

                // Dividers go only between slots, never after the last one.
                if (getHorizontalDividerWidth() > 0 && i < getLineCount() - 1) {
                    LinearLayout.LayoutParams horizontalDividerLayoutParams
                            = new LinearLayout.LayoutParams(getHorizontalDividerWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
                    View horizontalDivider = new View(parent.getContext());
                    horizontalDivider.setBackgroundResource(getHorizontalDividerResourceId());
                    horizontalDivider.setLayoutParams(horizontalDividerLayoutParams);
                    layout.addView(horizontalDivider);
                }
            }

            convertView = layout;
        }

        LinearLayout layout = null;
        for (int i = 0; i < getLineCount(); ++i) {
            layout = (LinearLayout) convertView;

            int viewIndex;
            // With dividers the children alternate item, divider, item, so slot i sits at child
            // 2i; with 3 lines the items are children 0, 2 and 4.
            if ((getHorizontalDividerWidth() > 0) && (i > 0)) {
                viewIndex = i * 2;
            } else {
                viewIndex = i;
            }
            View view = layout.getChildAt(viewIndex);

            List<T> itemsRow = getRow(position);
            // The last chunk may be short; unused slots become INVISIBLE rather than GONE so the
            // column keeps its height split.
            if (i < itemsRow.size()) {
                view.setVisibility(View.VISIBLE);
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.item = itemsRow.get(i);
                // Flat index of the slot, e.g. column 2, slot 1 with 3 lines gives 7. Holder
                // values are refreshed at every bind so click callbacks report what the recycled
                // view shows now.
                holder.itemAbsolutePosition = getLineCount() * position + i;
                updateView(holder.itemAbsolutePosition, view, itemsRow.get(i), holder.tag);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Called once for each item view, when a new column is built; the returned object is passed
     * back to updateView at every bind.
     */
    protected abstract Object createViewHolder(View v);

    protected abstract void updateView(int absolutePosition, View convertView, T item, Object tag);

    protected abstract int getItemLayoutResourceId();

    /**
     * Must stay constant and positive: it sets both how setItems chunks the list and how many
     * slots each column view has.
     */
    public abstract int getLineCount();

    @Deprecated
    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Pixel gap below each slot but the last; zero by default.
     */
    protected int getVerticalSpacing() {
        return 0;
    }

    protected int getHorizontalDividerResourceId() {
        return 0;
    }

    /**
     * A width of zero, the default, adds no divider views.
     */
    protected int getHorizontalDividerWidth() {
        return 0;
    }

    /**
     * Per item view state: the item shown, its flat index, and the subclass holder.
     */
    private class ViewHolder {
        T item;

        int itemAbsolutePosition;

        Object tag;
    }
}
