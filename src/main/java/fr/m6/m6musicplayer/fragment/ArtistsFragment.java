/*
 * Shows one genre's programs as a horizontal list of columns, with an alphabet keyboard that both
 * jumps to sections and tracks them. On each resume the programs, optionally parentally filtered,
 * are ordered with highlights first and split into columns. The first column of each section is
 * recorded in mGroupPositions, and the keyboard is then built from that map, so grouping must run
 * first. Clicking a keyboard button scrolls the list to the column in the button's tag, and
 * scrolling selects the button that matches the first visible column. A program plays only where
 * ProgramHelper allows the user's area; otherwise an error dialog is shown.
 */
package fr.m6.m6musicplayer.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.activity.MainActivity;
import fr.m6.m6musicplayer.adapter.ArtistsAdapter;
import fr.m6.m6musicplayer.fragment.dialog.ErrorDialogFragment;
import fr.m6.m6musicplayer.fragment.player.VideoPlayerFragment;
import fr.m6.m6musicplayer.helper.AnalyticsHelper;
import fr.m6.m6musicplayer.helper.EStatHelper;
import fr.m6.m6musicplayer.helper.ProgramHelper;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.manager.PreferencesManager;
import fr.m6.m6musicplayer.model.Genre;
import fr.m6.m6musicplayer.model.GenreType;
import fr.m6.m6musicplayer.model.Program;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ArtistsFragment extends Fragment {

    private static final String ARG_GENRE = "ARG_GENRE";

    /**
     * Child indices of the switcher: the list layout and the empty state.
     */
    private static final int VIEW_CONTENT = 0;
    private static final int VIEW_EMPTY   = 1;

    /**
     * Upper bound on the programs flagged as highlights in setHighlightedPrograms.
     */
    private static final int MAX_ARTIST_OF_THE_MONTHS = 6;

    /**
     * Keys into mGroupPositions for the highlight section and the digit section. Letter sections
     * use their one-character string as the key, so these longer keys cannot collide with them.
     */
    private static final String ARTISTS_OF_THE_WEEK_KEY = "ARTISTS_OF_THE_WEEK_KEY";
    private static final String DIGITS_KEY = "DIGITS_KEY";

    private ViewHolder           mViewHolder;
    private Genre                mGenre;
    private List<Program>        mPrograms;
    /**
     * Maps a section key to the adapter column where that section starts. getGroupedPrograms
     * rebuilds it and fillCharactersContainer reads it.
     */
    private HashMap<String, Integer> mGroupPositions;

    private ArtistsAdapter       mAdapter;

    /**
     * Each button wired to this listener carries its column index as its tag. The header margin
     * view shifts list positions, so the header count is added to the index.
     */
    private View.OnClickListener mOnKeyboardButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setCurrentSelectedButton((Button) v);
            mViewHolder.artistsList.setSelection(((Integer) v.getTag()).intValue() + mViewHolder.artistsList.getHeaderViewsCount());
        }
    };

    /**
     * If the user's area is not allowed, the geolocation error message from the app launch data is
     * shown in a child dialog instead of playing the program.
     */
    private ArtistsAdapter.OnProgramClickListener mOnProgramClickListener
            = new ArtistsAdapter.OnProgramClickListener() {
        @Override
        public void onProgramClick(Program program) {
            if (ProgramHelper.isUserAreaAllowedToWatch(getActivity(), program)) {
                VideoPlayerFragment.playProgram(getActivity(), program);
            } else {
                ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstance(
                        AppLaunchManager.getInstance().getAppLaunch(getActivity())
                                .getGeolocErrorMessage());
                errorDialog.show(getChildFragmentManager(), ErrorDialogFragment.TAG);
            }
        }
    };

    /**
     * The genre is passed in the arguments bundle so it survives re-creation of the fragment;
     * onCreate reads it back, so the fragment must be built through this factory.
     */
    public static ArtistsFragment newInstance(Genre genre) {
        ArtistsFragment f = new ArtistsFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_GENRE, genre);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGenre = (Genre) getArguments().getSerializable(ARG_GENRE);

        mAdapter = new ArtistsAdapter(getActivity());
        mAdapter.setOnProgramClickListener(mOnProgramClickListener);

        // The genre type sets the host activity's theme, and the cast requires the host to be a
        // MainActivity.
        getActivity().setTheme(mGenre.getGenreType().getTheme());
        ((MainActivity) getActivity()).updateGenreTheme(mGenre.getGenreType());

        // E-STAT
        EStatHelper.sendHit(mGenre.getGenreType().getEStatTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.artists_fragment, container, false);
        mViewHolder = new ViewHolder();

        mViewHolder.switcher               = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.artistsList            = (HListView) v.findViewById(R.id.artists_list);
        mViewHolder.charactersContainer    = (LinearLayout) v.findViewById(R.id.characters_container);
        mViewHolder.buttonsContainer    = (LinearLayout) v.findViewById(R.id.buttons_container);
        mViewHolder.artistsOfTheMonthButton = (Button) v.findViewById(R.id.artists_of_the_month_button);
        mViewHolder.digitsButtons          = (Button) v.findViewById(R.id.digits_button);

        // Fake padding trick : we add margin before and after list items then we can handle properly
        // the column measure and don't care about the padding
        AbsHListView.LayoutParams layoutParams = new AbsHListView.LayoutParams(getResources().getDimensionPixelSize(
                                                                        R.dimen.activity_vertical_margin),
                                                     AbsHListView.LayoutParams.MATCH_PARENT);
        View footerMarginView = new View(getActivity());
        footerMarginView.setLayoutParams(layoutParams);
        // Both margin views are added as non-selectable. The header also shifts every column's
        // list position by one, which the click listener and scroll listener both correct for.
        mViewHolder.artistsList.addFooterView(footerMarginView, null, false);

        View headerMarginView = new View(getActivity());
        // The header gets its own copy of the layout params rather than sharing the footer's
        // object.
        headerMarginView.setLayoutParams(new AbsHListView.LayoutParams(layoutParams));
        mViewHolder.artistsList.addHeaderView(headerMarginView, null, false);

        mViewHolder.artistsList.setOnScrollListener(new AbsHListView.OnScrollListener() {

            @Override
            public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Returns early on an empty adapter, or after onDestroyView has cleared the view
                // holder.
                if (mAdapter.getCount() <= 0 || mViewHolder == null) {
                    return;
                }
                // Positions count the header margin view first: make it a column index.
                firstVisibleItem = Math.max(0, firstVisibleItem - mViewHolder.artistsList.getHeaderViewsCount());

                // Each adapter item is one column of programs, and the first program in it decides
                // which keyboard button lights up.
                List<Program> programs = mAdapter.getItem(firstVisibleItem);
                Program firstProgram = programs.get(0);

                // If the button the user last picked still has its column on screen, that column
                // decides instead of the leftmost one. For example, with the first visible column
                // at 3, four visible items and a selected tag of 5, column 5 is used.
                if (mViewHolder.mCurrentSelectedChar != null) {
                    int selectedPosition =(Integer) mViewHolder.mCurrentSelectedChar.getTag();
                    if ( selectedPosition >= firstVisibleItem
                            && selectedPosition < (firstVisibleItem + visibleItemCount)) {
                        List<Program> selectedPrograms = mAdapter.getItem(selectedPosition);
                        firstProgram = selectedPrograms.get(0);
                    }
                }

                // Highlights are tested first because they are not in name order. Any leading
                // digit maps to the single digits button.
                if (firstProgram.isHighlight()) {
                    setCurrentSelectedButton(mViewHolder.artistsOfTheMonthButton);
                } else if (Character.isDigit(firstProgram.getName().charAt(0))) {
                    setCurrentSelectedButton(mViewHolder.digitsButtons);
                } else {

                    char firstChar = firstProgram.getName().charAt(0);

                    // Scans every button in every keyboard row. A first character that matches no
                    // button text leaves the selection unchanged.
                    for (int i = 0; i < mViewHolder.charactersContainer.getChildCount(); i++) {
                        ViewGroup viewGroup = (ViewGroup) mViewHolder.charactersContainer.getChildAt(i);
                        for (int j = 0; j < viewGroup.getChildCount(); j++) {
                            Button characterButton = (Button) viewGroup.getChildAt(j);
                            if (characterButton.getText().charAt(0) == firstChar) {
                                setCurrentSelectedButton(characterButton);
                            }
                        }
                    }
                }

            }

            @Override
            public void onScrollStateChanged(AbsHListView view, int scrollState) {
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is attached as soon as the view exists, and onResume fills it later.
        mViewHolder.artistsList.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsHelper.startActivity(getActivity(), GenreType.ARTISTS.getCapptainActivityTag());

        // With the filter off, the genre's own list is used, and setHighlightedPrograms later
        // sorts that list in place.
        if (PreferencesManager.isParentalFilterEnabled(getActivity())) {
            mPrograms = ProgramHelper.getCsaFilteredPrograms(mGenre.getPrograms());
        } else {
            mPrograms = mGenre.getPrograms();
        }

        if (mPrograms != null && !mPrograms.isEmpty()) {
            // Must run before fillCharactersContainer, because it rebuilds mGroupPositions, which
            // the keyboard reads to enable buttons and set their tags.
            final List<List<Program>> groupPrograms = getGroupedPrograms(mPrograms);
            fillCharactersContainer(LayoutInflater.from(getActivity()));

            mAdapter.setItems(groupPrograms);

            //build and start the combined animations when the layout is ready
            mViewHolder.charactersContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // getView() is null if the view was torn down before layout. The
                            // listener removes itself so the animation runs once per registration.
                            if (getView() != null) {
                                getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                // Container heights are only known after layout, which is why this
                                // waits for it. These zero-duration moves shift each container's
                                // content by its full height, out of its bounds; the 300 ms moves
                                // below bring scrollY back to 0, so the content slides into place.
                                ObjectAnimator hideCharactersAnimation = ObjectAnimator.ofInt(mViewHolder.charactersContainer,
                                        "scrollY", -mViewHolder.charactersContainer.getHeight());
                                hideCharactersAnimation.setDuration(0);

                                ObjectAnimator hideButtonsAnimation = ObjectAnimator.ofInt(mViewHolder.buttonsContainer,
                                        "scrollY", -mViewHolder.buttonsContainer.getHeight());
                                hideButtonsAnimation.setDuration(0);


                                ObjectAnimator showButtonsAnimation = ObjectAnimator.ofInt(mViewHolder.buttonsContainer,
                                        "scrollY", 0);
                                showButtonsAnimation.setDuration(300);
                                ObjectAnimator showCharactersAnimation = ObjectAnimator.ofInt(mViewHolder.charactersContainer,
                                        "scrollY", 0);
                                showCharactersAnimation.setDuration(300);

                                AnimatorSet hideSet = new AnimatorSet();
                                hideSet.playTogether(hideCharactersAnimation, hideButtonsAnimation);

                                AnimatorSet showSet = new AnimatorSet();
                                showSet.playTogether(showCharactersAnimation, showButtonsAnimation);

                                AnimatorSet animatorSet = new AnimatorSet();
                                // Played in sequence, so the show set always starts from the
                                // hidden offset.
                                animatorSet.playSequentially(hideSet, showSet);

                                animatorSet.start();
                            }
                        }
                    });

            mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);

            // Moves the video player to this layout's anchor view.
            VideoPlayerFragment.changePlayerPosition(getActivity(), R.id.artists_video_anchor);
        } else {
            mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        AnalyticsHelper.endActivity(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that later callbacks find no stale views; the scroll listener checks for this
        // null.
        mViewHolder = null;
    }

    /**
     * Builds linesCount rows of equal-weight letter buttons from A to Z, enabling only the letters
     * that start a section, which requires mGroupPositions to be built first. For example, 3 lines
     * give ceil(26 / 3) = 9 buttons per row, which is 27 slots, and the last slot is made
     * invisible.
     */
    private void fillCharactersContainer(LayoutInflater inflater) {

        // Clears the previous keyboard, since onResume rebuilds it on every resume.
        mViewHolder.charactersContainer.removeAllViews();
        final char[] characters = getCharacters();

        int linesCount = getResources().getInteger(R.integer.artists_characters_lines_count);
        int charactersPerLine = (int) Math.ceil(26.0 / linesCount);

        for (int i = 0; i < linesCount; i++) {

            LinearLayout line = new LinearLayout(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            line.setLayoutParams(params);

            for (int j = 0; j < charactersPerLine; j++) {
                Button charButton = (Button) inflater.inflate(R.layout.artist_character_button, line, false);
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonParams.weight = 1;
                charButton.setLayoutParams(buttonParams);

                int charPosition = i * charactersPerLine + j;
                // Slots past the 26th stay in the row but are invisible, so the button widths
                // still match across rows.
                if (charPosition < 26){
                    String character = String.valueOf(characters[charPosition]);
                    // A letter with no programs gets a disabled button with no tag and no
                    // listener.
                    Integer position = mGroupPositions.get(character);

                    charButton.setText(character);

                    if (position != null) {
                        charButton.setTag(position);
                        charButton.setOnClickListener(mOnKeyboardButtonClick);
                    } else {
                        charButton.setEnabled(false);
                    }
                } else {
                    charButton.setVisibility(View.INVISIBLE);
                }

                line.addView(charButton);
            }

            mViewHolder.charactersContainer.addView(line);
        }

        // The two side buttons are enabled and tagged only when their section exists. They are set
        // either way because a previous resume may have disabled them.
        Integer artistsOfTheMonthPosition = mGroupPositions.get(ARTISTS_OF_THE_WEEK_KEY);
        Integer digitsPosition = mGroupPositions.get(DIGITS_KEY);

        if (artistsOfTheMonthPosition != null) {
            mViewHolder.artistsOfTheMonthButton.setTag(artistsOfTheMonthPosition);
            mViewHolder.artistsOfTheMonthButton.setEnabled(true);
            mViewHolder.artistsOfTheMonthButton.setOnClickListener(mOnKeyboardButtonClick);
        } else {
            mViewHolder.artistsOfTheMonthButton.setEnabled(false);
        }
        if (digitsPosition != null) {
            mViewHolder.digitsButtons.setTag(digitsPosition);
            mViewHolder.digitsButtons.setEnabled(true);
            mViewHolder.digitsButtons.setOnClickListener(mOnKeyboardButtonClick);
        } else {
            mViewHolder.digitsButtons.setEnabled(false);
        }
    }

    /**
     * Fills codes 65 to 90, the chars 'A' to 'Z', which are the 26 letters the keyboard expects.
     */
    private char[] getCharacters() {
        char[] characters = new char[26];

        for (int i = 65; i <= 90; i++) {
            characters[i - 65] = ((char)i);
        }
        return characters;
    }


    /**
     * Orders the programs by OrderDateComparator and flags up to MAX_ARTIST_OF_THE_MONTHS of them
     * as highlights: those whose order is non-zero and below 999. It returns the highlights first,
     * then every other program sorted by NameDateComparator.
     */
    private List<Program> setHighlightedPrograms(List<Program> programs) {
        List<Program> highlightedPrograms = new ArrayList<Program>();
        List<Program> otherPrograms = new ArrayList<Program>();
        List<Program> allPrograms = new ArrayList<Program>();

        // This sorts the list passed in, in place, which can be the genre's own list.
        // setHighlight below also changes the Program objects themselves.
        Collections.sort(programs, new Program.OrderDateComparator());

        for (int i = 0; i < programs.size(); i++) {
            Program program = programs.get(i);
            // Because the list is already in comparator order, the earliest qualifying programs
            // take the slots, and any later qualifying ones are flagged false.
            if (program.getOrder() < 999
                    && highlightedPrograms.size() < MAX_ARTIST_OF_THE_MONTHS
                    && program.getOrder() != 0) {
                program.setHighlight(true);
                highlightedPrograms.add(program);
            } else {
                program.setHighlight(false);
                otherPrograms.add(program);
            }
        }

        int maxProgramPerGroup = getResources().getInteger(R.integer.artists_count_per_column);

        // With two rows, highlights are laid out column by column: first half on the top row, rest below
        if (maxProgramPerGroup == 2 && highlightedPrograms.size() > 2) {
            // With 5 highlights, half = (5 + 1) / 2 = 3. Items 0, 1 and 2 go to indices 0, 2 and
            // 4, and items 3 and 4 go to indices 1 and 3. This gives [h0, h3, h1, h4, h2], so the
            // columns become [h0, h3], [h1, h4], [h2], with h0, h1 and h2 on the top row.
            Program[] reOrderedHighlights = new Program[highlightedPrograms.size()];
            int totalSpacesCount = highlightedPrograms.size();

            for (int i = 0; i < highlightedPrograms.size(); i++ ) {
                int index;
                if (i < (((totalSpacesCount + 1) / 2))) {
                    index = i * maxProgramPerGroup;
                } else {
                    index = (i - (totalSpacesCount + 1) / 2) * maxProgramPerGroup + 1;
                }

                if (index > -1) {
                    reOrderedHighlights[index] = highlightedPrograms.get(i);
                }
            }

            // Arrays.asList gives a fixed-size list backed by the array; it is only read after
            // this point.
            highlightedPrograms = Arrays.asList(reOrderedHighlights);

        }

        allPrograms.addAll(highlightedPrograms);

        // getGroupedPrograms starts a new section whenever the first character changes. A letter
        // appearing in two separate runs would therefore get two sections, and mGroupPositions
        // would keep the later one.
        Collections.sort(otherPrograms, new Program.NameDateComparator());

        allPrograms.addAll(otherPrograms);

        return allPrograms;

    }

    /**
     * Splits the ordered list into adapter columns. A new column starts when the current one is
     * full or when shouldStartNewGroup reports a new section, and only a new section records its
     * column in mGroupPositions. For example, with 2 per column, the names Ada, Alan, Amy and Bob
     * give [Ada, Alan], [Amy], [Bob], with A mapped to 0 and B to 2.
     */
    private List<List<Program>> getGroupedPrograms(List<Program> programs) {

        mGroupPositions = new HashMap<String, Integer>();
        List<List<Program>> groupedPrograms = new ArrayList<List<Program>>();

        List<Program> list = setHighlightedPrograms(programs);

        // Starts at -1 because the first program always opens a section, since its previousProgram
        // is null, which makes its column 0.
        int currentGroupIndex = -1;
        int currentProgramIndex = 0;

        int maxProgramPerGroup = getResources().getInteger(R.integer.artists_count_per_column);

        for (int i = 0; i < list.size(); i++) {
            Program currentProgram = list.get(i);

            GroupType groupType;
            Program previousProgram = null;

            if ((i - 1) >= 0) {
                previousProgram = list.get(i - 1);
            }

            groupType = shouldStartNewGroup(currentProgram, previousProgram);

            // A break made only because a column is full adds a column but records no key, so
            // keyboard jumps land on the first column of a section.
            boolean isMaxProgramsReached = false;
            if (currentProgramIndex == maxProgramPerGroup) {
                isMaxProgramsReached = true;
            }

            if (isMaxProgramsReached || groupType != null) {
                currentProgramIndex = 0;
                currentGroupIndex++;
                groupedPrograms.add(new ArrayList<Program>());

                if (groupType != null) {
                    switch (groupType) {
                        case ARTIST_OF_THE_WEEK:
                            mGroupPositions.put(ARTISTS_OF_THE_WEEK_KEY,
                                    currentGroupIndex);
                            break;
                        case DIGIT:
                            // The digit itself is stored as a key too, but the keyboard reads only
                            // DIGITS_KEY for digits.
                            mGroupPositions.put(DIGITS_KEY, currentGroupIndex);
                            mGroupPositions.put(String.valueOf(currentProgram.getName().charAt(0)),
                                    currentGroupIndex);
                            break;
                        case CHARACTER:
                            mGroupPositions.put(String.valueOf(currentProgram.getName().charAt(0)),
                                    currentGroupIndex);
                            break;
                    }
                }
            }
            currentProgramIndex++;
            groupedPrograms.get(currentGroupIndex).add(currentProgram);

        }

        return groupedPrograms;

    }

    /**
     * Returns the kind of section the current program opens, or null when it continues the
     * previous one. The first program always opens one, and a highlight following a highlight
     * never does. Leaving the highlights opens DIGIT or CHARACTER; after that, a new first
     * character opens CHARACTER unless it is a digit. For example, highlights followed by 2Pac, 50
     * Cent and Adele give DIGIT, then null, then CHARACTER.
     */
    private GroupType shouldStartNewGroup(Program currentProgram, Program previousProgram) {

        GroupType type = null;

        if (previousProgram == null) {
            type = currentProgram.isHighlight() ? GroupType.ARTIST_OF_THE_WEEK :
                    (Character.isDigit(currentProgram.getName().charAt(0)) ? GroupType.DIGIT :
                            GroupType.CHARACTER);
        } else {
            if (previousProgram.isHighlight() && currentProgram.isHighlight()) {
                //nothing to do as the previous text already been set
            } else if (previousProgram.isHighlight() && !currentProgram.isHighlight()) {
                type = (Character.isDigit(currentProgram.getName().charAt(0)) ? GroupType.DIGIT :
                        GroupType.CHARACTER);
            } else {
                char previousChar = previousProgram.getName().charAt(0);
                char currentChar = currentProgram.getName().charAt(0);

                if (previousChar != currentChar) {

                    if ((Character.isDigit(previousChar) || Character.isDigit(currentChar))) {
                        if (Character.isDigit(previousChar) && !Character.isDigit(currentChar)) {
                            type = GroupType.CHARACTER;
                        }
                    } else {
                        type = GroupType.CHARACTER;
                    }
                }

            }
        }

        return type;
    }

    /**
     * Section kinds; getGroupedPrograms records each one under its own key in mGroupPositions.
     */
    private enum GroupType {
        ARTIST_OF_THE_WEEK, DIGIT, CHARACTER
    }


    /**
     * Keeps a single keyboard button selected by clearing the previous one. It needs a non-null
     * view holder, which the scroll listener checks before calling it.
     */
    private void setCurrentSelectedButton(Button newSelectedButton) {
        if (mViewHolder.mCurrentSelectedChar != null) {
            mViewHolder.mCurrentSelectedChar.setSelected(false);
        }

        mViewHolder.mCurrentSelectedChar = newSelectedButton;
        mViewHolder.mCurrentSelectedChar.setSelected(true);
    }

    /**
     * Holds the inflated views plus the keyboard button currently selected. The whole holder is
     * dropped in onDestroyView and recreated in onCreateView, so the selection is lost along with
     * it.
     */
    private static class ViewHolder {
        ViewAnimator switcher;
        HListView    artistsList;
        LinearLayout charactersContainer;
        LinearLayout buttonsContainer;
        Button artistsOfTheMonthButton;
        Button digitsButtons;
        Button mCurrentSelectedChar;
    }
}
