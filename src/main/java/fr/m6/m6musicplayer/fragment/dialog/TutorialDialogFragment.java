/*
 * Shows the tutorial images one per page in a ViewPager, with a circle indicator, a close button
 * and a page counter such as "1/2" with the total in bold. The adapter is built once in onCreate
 * from the fixed image array and is reused whenever the view is rebuilt. The page listener is
 * attached to the indicator, which is bound to the pager, and is called once by hand for the first
 * page.
 */
package fr.m6.m6musicplayer.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import fr.m6.m6musicplayer.R;

/**
 * Tutorial dialog
 */
public class TutorialDialogFragment extends DialogFragment {

    /* TAG */
    public static final String TAG = "TutorialDialogFragment";

    /* Constants */
    private static final String PAGE_INDEX_FORMAT = "%d/<b>%d</b>";

    /* Tutorial images resource ids */
    private static final int[] TUTORIAL_IMAGES_RESOURCE_ID = new int[] {
        R.drawable.tutorial_1,
        R.drawable.tutorial_2
    };

    public static TutorialDialogFragment newInstance() {
        TutorialDialogFragment f = new TutorialDialogFragment();
        return f;
    }

    /* Member fragment */
    private TutorialAdapter mAdapter;

    /* View holder */
    private ViewHolder mViewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle must be called before the dialog is created, and onCreate runs before
        // onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TutorialDialogStyle);

        // Create the adapter
        mAdapter = new TutorialAdapter(getActivity(), TUTORIAL_IMAGES_RESOURCE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tutorial_dialog_fragment, container, false);

        // View holder
        mViewHolder = new ViewHolder();
        mViewHolder.pager = (ViewPager)v.findViewById(R.id.pager);
        mViewHolder.indicator = (CirclePageIndicator)v.findViewById(R.id.indicator);
        mViewHolder.close = v.findViewById(R.id.close_tutorial);
        mViewHolder.close.setOnClickListener(mOnCloseClick);
        mViewHolder.pageIndexTextView = (TextView)v.findViewById(R.id.page_index_indicator);

        // Setup the view
        mViewHolder.indicator.setOnPageChangeListener(mOnPageChangeListener);
        mViewHolder.pager.setAdapter(mAdapter);
        mViewHolder.indicator.setViewPager(mViewHolder.pager);
        // The counter is set here for the first page, since only changes of page call
        // onPageSelected. With two images the text reads "1/<b>2</b>". mViewHolder is already
        // filled at this point.
        mOnPageChangeListener.onPageSelected(0);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewHolder = null;
    }

    /**
     * Each page is a new ImageView showing one entry of the image array. The view itself serves as
     * the page key.
     */
    private class TutorialAdapter extends PagerAdapter {

        /* Member variables */
        private Context mContext;
        private int[] mImageResources;
        private RelativeLayout.LayoutParams mLayoutParams;

        public TutorialAdapter(Context context, int[] imageResources) {
            mContext = context;
            mImageResources = imageResources;
            // One LayoutParams instance is shared by every page's ImageView.
            mLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public int getCount() {
            // With the two images above, the pager has 2 pages.
            return mImageResources.length;
        }

        /**
         * The object removed is the ImageView that instantiateItem returned for the page.
         */
        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager)collection).removeView((ImageView)view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so an identity check matches a page to its
            // view.
            return view == object;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            ImageView imageView = new ImageView(mContext);

            imageView.setLayoutParams(mLayoutParams);
            // position runs from 0 to getCount() - 1, so it indexes the array directly.
            imageView.setImageResource(mImageResources[position]);

            ((ViewPager)collection).addView(imageView, 0);

            return imageView;
        }
    }

    private View.OnClickListener mOnCloseClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closing the tutorial only dismisses the dialog; nothing else is called.
            dismiss();
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Nothing
        }

        // Reads mViewHolder, so this only works while the view exists. For example, position 1 of
        // 2 pages gives "2/<b>2</b>", and Html.fromHtml shows the total in bold.
        @Override
        public void onPageSelected(int position) {
            // Update the page index textview
            mViewHolder.pageIndexTextView.setText(Html.fromHtml(String.format(PAGE_INDEX_FORMAT, position + 1, mAdapter.getCount())));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Nothing
        }
    };

    /* Private class to hold view references */
    private static class ViewHolder {
        ViewPager pager;
        CirclePageIndicator indicator;
        View close;
        TextView pageIndexTextView;
    }
}
