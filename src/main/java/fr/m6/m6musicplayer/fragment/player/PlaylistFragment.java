/*
 * Lists a product's chapters under its title, themed by the product's genre, and highlights the
 * chapter being played. The product and starting chapter come from the arguments; later the
 * highlight is moved through the static setCurrentChapter, which sends a local broadcast that the
 * fragment receives only while resumed. Clicking a chapter hands it to the parent fragment's
 * playChapter, so the fragment must be the child of a ProgramControllerFragment.
 */
package fr.m6.m6musicplayer.fragment.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.adapter.ChapterAdapter;
import fr.m6.m6musicplayer.model.Chapter;
import fr.m6.m6musicplayer.model.Product;

public class PlaylistFragment extends ListFragment {
    private static final String ARG_PROGRAM = "ARG_PROGRAM";
    private static final String ARG_CHAPTER = "ARG_CHAPTER";

    /**
     * Local broadcast action whose intent carries the new chapter under ARG_CHAPTER.
     */
    private static final String ACTION_SET_CHAPTER = "ACTION_SET_CHAPTER";

    private Product mProduct;
    private Chapter mChapter;

    private ChapterAdapter mChapterAdapter;

    /**
     * Callable from anywhere with a context; only a resumed PlaylistFragment receives it, and if
     * none is resumed the update is lost.
     */
    public static void setCurrentChapter(Context context,
            Chapter chapter) {
        Intent intent = new Intent(ACTION_SET_CHAPTER);
        intent.putExtra(ARG_CHAPTER, chapter);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static PlaylistFragment newInstance(Product product, Chapter chapter) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROGRAM, product);
        args.putSerializable(ARG_CHAPTER, chapter);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values come from the arguments on every creation; the highlight moved by broadcasts
        // is not saved, so recreation returns to the starting chapter.
        mProduct = (Product) getArguments().getSerializable(ARG_PROGRAM);
        mChapter = (Chapter) getArguments().getSerializable(ARG_CHAPTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme follows the product's genre, so the title, list and footer all inflate under
        // it.
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), mProduct.getGenreType().getTheme());

        LayoutInflater themedInflater = LayoutInflater.from(contextWrapper);
        View view = themedInflater.inflate(R.layout.playlist_fragment, container, false);

        TextView productTitleTextView = (TextView) view.findViewById(R.id.product_title);
        productTitleTextView.setText(mProduct.getName());

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        View playlistFooter = themedInflater.inflate(R.layout.playlist_footer, listView, false);
        // Passing false for isSelectable keeps the footer from being clicked, and adding it before
        // setListAdapter in onActivityCreated respects the old ListView rule that footers precede
        // the adapter.
        listView.addFooterView(playlistFooter, null, false);

        // The themed context makes the adapter's rows match the layout; its items are filled in
        // onActivityCreated.
        mChapterAdapter = new ChapterAdapter(contextWrapper);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mChapterAdapter.setItems(mProduct.getChapters());
        mChapterAdapter.setCurrentChapter(mChapter);
        setListAdapter(mChapterAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter(ACTION_SET_CHAPTER);
        // Registration from onResume to onPause means chapter updates sent while the fragment is
        // paused are missed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SET_CHAPTER.equals(intent.getAction())) {
                Chapter chapter = (Chapter) intent.getSerializableExtra(ARG_CHAPTER);
                mChapterAdapter.setCurrentChapter(chapter);
            }
        }
    };

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // getItemAtPosition accounts for the footer in the list's positions, and the footer itself
        // is not selectable.
        Chapter chapter = (Chapter) l.getItemAtPosition(position);
        ((ProgramControllerFragment) getParentFragment()).playChapter(chapter);
    }
}
