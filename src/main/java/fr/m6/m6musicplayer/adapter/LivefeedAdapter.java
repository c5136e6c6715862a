/*
 * Lists feed items with an avatar loaded through Universal Image Loader, the author name and
 * screen name, and the text. Tapping a row expands it to show reply, retweet and favourite
 * actions; only one row is expanded at a time, because only one item id is stored and every row is
 * rebound after each tap. Action taps go to the action listener with the item the row was last
 * bound to.
 */
package fr.m6.m6musicplayer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollevia.common.adapter.AbstractAdapter;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.model.LivefeedItem;

public class LivefeedAdapter extends AbstractAdapter<LivefeedItem> {
    private OnTwitterActionItemClick mOnTwitterActionItemClick;

    /**
     * A row counts as expanded when its item id equals this value. It starts at 0 and is set to -1
     * on collapse.
     */
    private long mExpandedItemId;

    public LivefeedAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.livefeed_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.authorName = (TextView) convertView.findViewById(R.id.author_name);
            holder.authorScreenName = (TextView) convertView.findViewById(R.id.author_screen_name);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.actionsContainer = convertView.findViewById(R.id.actions_container);
            holder.replyButton = convertView.findViewById(R.id.reply);
            holder.retweetButton = convertView.findViewById(R.id.retweet);
            holder.favoriteButton = convertView.findViewById(R.id.favorite);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LivefeedItem livefeedItem = getItem(position);
        // Captured at bind time; the row click listener below uses this value, which is correct
        // because every tap triggers a rebind.
        final boolean isExpanded = livefeedItem.getId() == mExpandedItemId;

        ImageLoader.getInstance().displayImage(livefeedItem.getAuthorAvatarUrl(), holder.avatar);
        holder.authorName.setText(livefeedItem.getAuthorName());
        holder.authorScreenName.setText(livefeedItem.getAuthorScreenName());
        holder.text.setText(livefeedItem.getText());
        if (isExpanded) {
            holder.actionsContainer.setVisibility(View.VISIBLE);
        } else {
            holder.actionsContainer.setVisibility(View.GONE);
        }
        // Action buttons get their listeners at each binding, so a recycled row acts on the item
        // it shows now.
        if (mOnTwitterActionItemClick != null) {
            holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnTwitterActionItemClick.onReplyClick(livefeedItem);
                }
            });

            holder.retweetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnTwitterActionItemClick.onRetweetClick(livefeedItem);
                }
            });

            holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnTwitterActionItemClick.onFavoriteClick(livefeedItem);
                }
            });
        }

        // Setting visibility directly gives immediate feedback; notifyDataSetChanged then rebinds
        // all rows, which collapses any row expanded before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpanded) {
                    holder.actionsContainer.setVisibility(View.GONE);
                    mExpandedItemId = -1;
                } else {
                    holder.actionsContainer.setVisibility(View.VISIBLE);
                    mExpandedItemId = livefeedItem.getId();
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Only rows bound after this call get button listeners, because buttons are wired during
     * binding.
     */
    public void setOnTwitterActionClickListener(OnTwitterActionItemClick onTwitterActionItemClick) {
        mOnTwitterActionItemClick = onTwitterActionItemClick;
    }

    /**
     * Each callback receives the item of the row whose button was tapped.
     */
    public interface OnTwitterActionItemClick {
        void onReplyClick(LivefeedItem livefeedItem);

        void onRetweetClick(LivefeedItem livefeedItem);

        void onFavoriteClick(LivefeedItem livefeedItem);
    }

    private static class ViewHolder {
        ImageView avatar;

        TextView authorName;

        TextView authorScreenName;

        TextView text;

        View actionsContainer;

        View replyButton;

        View retweetButton;

        View favoriteButton;
    }
}
