/*
 * Binds related PlayableItem objects to grid cells, reusing recycled cells through a ViewHolder
 * that caches the image and title views.
 */
package fr.m6.m6musicplayer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollevia.common.adapter.AbstractAdapter;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.helper.UniversalImageLoaderHelper;
import fr.m6.m6musicplayer.model.PlayableItem;

/**
 * Related items in a grid, each cell showing the item's small image and name. Items may be plain
 * clips, not programs, so the cell is filled field by field.
 */
public class RelatedProgramsAdapter extends AbstractAdapter<PlayableItem> {

    public RelatedProgramsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with the parent for its layout params but not attached, since the
            // AdapterView adds the cell itself.
            convertView = getLayoutInflater().inflate(R.layout.program_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            // The holder rides on the cell's tag, so a recycled cell skips findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PlayableItem item = getItem(position);
        // Requested on every bind, since a recycled cell still holds the previous item's image.
        UniversalImageLoaderHelper.loadImageAfterLayout(item.getSmallImageUrl(), holder.image, R.drawable.placeholder_small);
        holder.title.setText(item.getName());
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class ViewHolder {
        ImageView image;

        TextView title;
    }
}
