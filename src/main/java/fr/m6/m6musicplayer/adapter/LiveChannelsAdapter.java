/*
 * Each entry pairs a live channel with its current EPG program, which may be null. A row shows the
 * genre logo and, when a program exists, its title, start and end time, and a progress bar. The
 * row for the current channel takes its progress drawable and title colour from the channel's
 * genre theme and gets a selected logo; other rows are reset to default styling, since recycled
 * views may still carry the selected look.
 */
package fr.m6.m6musicplayer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollevia.common.adapter.AbstractAdapter;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.helper.ThemeHelper;
import fr.m6.m6musicplayer.model.GenreType;
import fr.m6.m6musicplayer.model.LiveChannel;
import fr.m6.m6musicplayer.model.LiveEpgProgram;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LiveChannelsAdapter extends AbstractAdapter<Pair<LiveChannel, LiveEpgProgram>> {

    @SuppressLint("SimpleDateFormat")
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm");
    /**
     * The title's default text colours, restored on non-current rows.
     */
    private ColorStateList mInitialColor;

    private LiveChannel mCurrentLiveChannel;

    public LiveChannelsAdapter(Context context) {
        super(context);
    }

    public void setCurrentChannel(LiveChannel currentChannel) {
        mCurrentLiveChannel = currentChannel;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.live_channel_item, parent, false);
            holder = new ViewHolder();
            holder.logo = (ImageView) view.findViewById(R.id.logo);
            holder.programTitle = (TextView) view.findViewById(R.id.title);
            // Read right after inflation, before any themed colour is applied, so it holds the
            // layout's own colours; each new inflation overwrites it.
            mInitialColor = holder.programTitle.getTextColors();
            holder.startTime = (TextView) view.findViewById(R.id.start_time);
            holder.endTime = (TextView) view.findViewById(R.id.end_time);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.time_progress);
            holder.liveEpgViewGroup = (ViewGroup) view.findViewById(R.id.live_epg_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Pair<LiveChannel, LiveEpgProgram> item = getItem(position);
        LiveChannel liveChannel = item.first;
        LiveEpgProgram liveEpgProgram = item.second;

        holder.logo.setImageResource(liveChannel.getGenreType().getLogo());
        if (liveChannel.equals(mCurrentLiveChannel)) {
            int theme = liveChannel.getGenreType().getTheme();
            holder.progressBar.setProgressDrawable(ThemeHelper.getDrawableFromTheme(getContext(), theme, R.attr.live_channel_selected_progress_drawable));

            holder.programTitle.setTextColor(ThemeHelper.getColorFromTheme(getContext(), theme, R.attr.video_player_accent_color));
            holder.logo.setSelected(true);
            // Hits channels use a dedicated logo drawable when selected, replacing the genre logo
            // set above.
            if (liveChannel.getGenreType() == GenreType.HITS) {
                holder.logo.setImageResource(R.drawable.logo_music_hits_rouge);
            }
        } else {
            // Resetting the drawable, colour and selected state here undoes any selected styling
            // left on a recycled row.
            holder.progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progress_bar));

            holder.programTitle.setTextColor(mInitialColor);
            holder.logo.setSelected(false);
        }

        // Without a program the EPG block is INVISIBLE rather than GONE, so the row keeps its
        // height.
        if (liveEpgProgram != null) {
            holder.liveEpgViewGroup.setVisibility(View.VISIBLE);
            holder.programTitle.setText(liveEpgProgram.getTitle());
            holder.startTime.setText(DATE_FORMAT.format(liveEpgProgram.getStartDate()));
            holder.endTime.setText(DATE_FORMAT.format(liveEpgProgram.getEndDate()));
            // The bar's maximum is the program duration in seconds and its progress is computed
            // against the current time once per bind, so it only advances when the row is rebound.
            holder.progressBar.setMax(liveEpgProgram.getDurationInSeconds());
            holder.progressBar.setProgress(liveEpgProgram.getStartTimeDifferenceInSeconds(Calendar.getInstance().getTime()));
        } else {
            holder.liveEpgViewGroup.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private static class ViewHolder {
        ImageView logo;

        TextView programTitle;

        TextView startTime;

        TextView endTime;

        ProgressBar progressBar;

        ViewGroup liveEpgViewGroup;
    }
}
