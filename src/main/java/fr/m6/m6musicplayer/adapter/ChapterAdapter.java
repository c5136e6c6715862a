/*
 * Lists chapters with their 1-based number, singer, title and content-rating icon, and marks the
 * chapter that equals the current one as checked; the row layout's root view must implement
 * Checkable.
 */
package fr.m6.m6musicplayer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollevia.common.adapter.AbstractAdapter;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.model.Chapter;

public class ChapterAdapter extends AbstractAdapter<Chapter> {
    private Chapter mCurrentChapter;

    public ChapterAdapter(Context context) {
        super(context);
    }

    /**
     * Rebinding every row moves the checked state to the new chapter; passing null leaves no row
     * checked.
     */
    public void setCurrentChapter(Chapter currentChapter) {
        mCurrentChapter = currentChapter;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.chapter_item, parent, false);
            holder = new ViewHolder();
            holder.positionText = (TextView) convertView.findViewById(R.id.position_text);
            holder.artist = (TextView) convertView.findViewById(R.id.artist);
            holder.songTitle = (TextView) convertView.findViewById(R.id.song_title);
            holder.csaIcon = (ImageView) convertView.findViewById(R.id.csa_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Chapter chapter = getItem(position);
        holder.positionText.setText(String.valueOf(position + 1));
        holder.artist.setText(chapter.getSinger());
        holder.songTitle.setText(chapter.getTitle());
        holder.csaIcon.setImageResource(chapter.getContentRating().getIconResId());
        // The cast throws ClassCastException if the chapter_item root view does not implement
        // Checkable.
        Checkable checkableViewGroup = (Checkable) convertView;
        // Set at every bind, including false, so a recycled row never keeps a previous check.
        checkableViewGroup.setChecked(chapter.equals(mCurrentChapter));
        return convertView;
    }

    private static class ViewHolder {
        TextView positionText;

        TextView artist;

        TextView songTitle;

        ImageView csaIcon;
    }
}
