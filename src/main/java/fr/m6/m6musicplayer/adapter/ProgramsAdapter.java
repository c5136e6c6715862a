/*
 * Column adapter that shows programs three per column, each slot an M6MusicProgramView inflated
 * from program_item, with the vertical spacing read from a dimension resource.
 */
package fr.m6.m6musicplayer.adapter;

import android.content.Context;
import android.view.View;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.model.Program;
import fr.m6.m6musicplayer.widget.M6MusicProgramView;

public class ProgramsAdapter extends AbstractHorizontalListColumnAdapter<Program> {
    /**
     * Sets how many programs go in each column, and with it the chunking and flat-index arithmetic
     * in the parent class.
     */
    private static final int LINE_COUNT = 3;

    private Context mContext;

    public ProgramsAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    protected void updateView(int absolutePosition, View view, Program program, Object tag) {
        // The tag is the holder that createViewHolder returned for this same view.
        ViewHolder holder = (ViewHolder) tag;
        holder.programView.setProgram(program);
    }

    @Override
    protected Object createViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        // The cast requires the root view of program_item to be an M6MusicProgramView.
        viewHolder.programView = (M6MusicProgramView) v;
        return viewHolder;
    }

    @Override
    protected int getItemLayoutResourceId() {
        return R.layout.program_item;
    }

    @Override
    public int getLineCount() {
        return LINE_COUNT;
    }

    @Override
    protected int getVerticalSpacing() {
        // Read from resources at each call, which happens once per slot when a column view is
        // built.
        return mContext.getResources().getDimensionPixelSize(R.dimen.programs_vertical_spacing);
    }

    private static class ViewHolder {
        M6MusicProgramView programView;
    }
}
