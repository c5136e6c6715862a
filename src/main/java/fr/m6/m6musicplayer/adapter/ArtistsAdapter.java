/*
 * Shows each List<Program> entry as one column of mProgramsCountPerColumn program views, with a
 * title shown above the first column of each section. Sections are the highlighted programs first,
 * then one per first letter of the name, with every name starting with a digit kept together.
 * Section boundaries are found by comparing the first program of a column with the first program
 * of the previous column, so each group must hold at least one program and each name at least one
 * character. A tap on a program goes to the program click listener if one is set.
 */
package fr.m6.m6musicplayer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollevia.common.adapter.AbstractAdapter;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.model.Program;
import fr.m6.m6musicplayer.widget.M6MusicProgramView;

import java.util.List;

public class ArtistsAdapter extends AbstractAdapter<List<Program>> {
    public interface OnProgramClickListener {
        void onProgramClick(Program program);
    }

    private int mProgramsCountPerColumn;

    private int mMargin;

    private int mRowWidth;

    private OnProgramClickListener mOnProgramClickListener;

    public ArtistsAdapter(Context context) {
        super(context);
        mProgramsCountPerColumn = context.getResources().getInteger(R.integer.artists_count_per_column);
        // Half the spacing is applied on each side between neighbours, so two adjacent slots are
        // separated by the full spacing.
        mMargin = context.getResources().getDimensionPixelSize(R.dimen.programs_vertical_spacing) / 2;
        mRowWidth = context.getResources().getDimensionPixelSize(R.dimen.artist_row_width);
    }

    public void setOnProgramClickListener(OnProgramClickListener onProgramClickListener) {
        mOnProgramClickListener = onProgramClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.artists_row, parent, false);
        }

        List<Program> group = getItem(position);
        final TextView groupTitle = (TextView) convertView.findViewById(R.id.group_title);
        LinearLayout programsContainer = (LinearLayout) convertView.findViewById(R.id.programs_container);
        View space = convertView.findViewById(R.id.space);

        // Non-starting columns hide the title with INVISIBLE so program slots line up across
        // columns; the extra space appears before every section except the first.
        if (isNewGroup(position)) {
            groupTitle.setText(getGroupTitle(group.get(0)));
            groupTitle.setVisibility(View.VISIBLE);
            space.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        } else {
            groupTitle.setVisibility(View.INVISIBLE);
            space.setVisibility(View.GONE);
        }

        // Program views are recreated at every bind, so a recycled row never keeps the views or
        // click listeners of its previous group.
        programsContainer.removeAllViews();
        for (int i = 0; i < mProgramsCountPerColumn; ++i) {
            M6MusicProgramView programView = (M6MusicProgramView) getLayoutInflater().inflate(R.layout.program_item, programsContainer, false);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) programView.getLayoutParams();
            params.height = 0;
            params.width = mRowWidth;
            params.weight = 1;
            // The first slot gets no top margin and the last no bottom margin.
            params.setMargins(0, i > 0 ? mMargin : 0, 0, i < mProgramsCountPerColumn - 1 ? mMargin : 0);

            programView.setLayoutParams(params);
            programsContainer.addView(programView);

            // A group shorter than the column leaves INVISIBLE slots; programs beyond the column
            // size are not shown.
            if (group.size() > i) {
                final Program program = group.get(i);
                programView.setProgram(program);
                programView.setVisibility(View.VISIBLE);
                programView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnProgramClickListener != null) {
                            mOnProgramClickListener.onProgramClick(program);
                        }
                    }
                });
            } else {
                programView.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Both highlighted means the same section, and highlighted then not means a new one;
     * everything else compares the first characters. Examples: "Adele" then "Bono" is new; "1D"
     * then "50 Cent" is not, since digits share a section; "9" then "Abba" is new; "Abba" then "9"
     * is not. The comparison is case-sensitive, so 'a' and 'A' differ.
     */
    private boolean isNewGroup(int groupPosition) {
        boolean isNewGroup;
        if (groupPosition == 0) {
            isNewGroup = true;
        } else {
            Program previousProgram = getItem(groupPosition - 1).get(0);
            Program currentProgram = getItem(groupPosition).get(0);
            if (previousProgram.isHighlight() && currentProgram.isHighlight()) {
                isNewGroup = false;
            } else if (previousProgram.isHighlight() && !currentProgram.isHighlight()) {
                isNewGroup = true;
            } else {
                char previousChar = previousProgram.getName().charAt(0);
                char currentChar = currentProgram.getName().charAt(0);
                isNewGroup = (previousChar != currentChar && !Character.isDigit(previousChar) && !Character.isDigit(currentChar))
                        || (Character.isDigit(previousChar) && !Character.isDigit(currentChar));
            }
        }
        return isNewGroup;
    }

    /**
     * Highlighted programs use the artists-of-the-week string, names starting with a digit use the
     * digits string, and others use their first character.
     */
    private String getGroupTitle(Program program) {
        return program.isHighlight()
                ? getContext().getString(R.string.artists_of_the_week)
                : Character.isDigit(program.getName().charAt(0)) ? getContext().getString(R.string.digits) : String.valueOf(program.getName().charAt(0));
    }
}
