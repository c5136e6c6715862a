// Stand-in for the HListView library (outside library, not served): a horizontal list built on a
// HorizontalScrollView holding one row of header views, adapter item views and footer views.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AbsHListView {

    private final LinearLayout mRow;
    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFooterViews = new ArrayList<>();
    private ListAdapter mAdapter;
    private OnScrollListener mOnScrollListener;
    private boolean mReportScrollOnLayout;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * In this stub, data and isSelectable are ignored and every header is laid out the same way,
     * while the library keeps them with the header.
     */
    public void addHeaderView(View view, Object data, boolean isSelectable) {
        mHeaderViews.add(view);
        fill();
    }

    public boolean removeHeaderView(View view) {
        boolean removed = mHeaderViews.remove(view);
        if (removed) {
            fill();
        }
        return removed;
    }

    public void addFooterView(View view, Object data, boolean isSelectable) {
        mFooterViews.add(view);
        fill();
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fill();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * Scrolls so that the view at this list position (headers counted) starts the visible part.
     */
    public void setSelection(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                if (position >= 0 && position < mRow.getChildCount()) {
                    scrollTo(mRow.getChildAt(position).getLeft(), 0);
                }
            }
        });
    }

    /**
     * Lays out every view: headers, then the adapter's views (made with this list as parent),
     * then footers. Item views report their clicks through performItemClick.
     */
    private void fill() {
        mRow.removeAllViews();
        for (View header : mHeaderViews) {
            mRow.addView(header);
        }
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // In this stub every item view is built again on each change and no old view is passed
            // in for reuse, while the library, like ListView, builds only the visible items and
            // recycles them.
            View item = mAdapter.getView(i, null, this);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            mRow.addView(item);
        }
        for (View footer : mFooterViews) {
            mRow.addView(footer);
        }
        mReportScrollOnLayout = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mReportScrollOnLayout) {
            mReportScrollOnLayout = false;
            reportScroll();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (mOnScrollListener != null) {
            int action = event.getActionMasked();
            // In this stub only idle and touch scroll are reported, while the library also reports
            // a fling state after the finger lifts.
            if (action == MotionEvent.ACTION_DOWN) {
                mOnScrollListener.onScrollStateChanged(this, 1);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mOnScrollListener.onScrollStateChanged(this, 0);
            }
        }
        return handled;
    }

    private void reportScroll() {
        if (mOnScrollListener == null) {
            return;
        }
        int first = 0;
        int visible = 0;
        int left = getScrollX();
        int right = left + getWidth();
        for (int i = 0; i < mRow.getChildCount(); i++) {
            View child = mRow.getChildAt(i);
            if (child.getRight() <= left) {
                first = i + 1;
            } else if (child.getLeft() < right) {
                visible++;
            }
        }
        mOnScrollListener.onScroll(this, first, visible, mRow.getChildCount());
    }
}
