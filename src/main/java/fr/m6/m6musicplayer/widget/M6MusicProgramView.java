package fr.m6.m6musicplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.helper.UniversalImageLoaderHelper;
import fr.m6.m6musicplayer.model.Chapter;
import fr.m6.m6musicplayer.model.Product;
import fr.m6.m6musicplayer.model.Program;

import java.util.List;

/**
 * Program view that display 2 text on the bottom 1 image (Specific design for this App)
 */

public class M6MusicProgramView extends FrameLayout {

    private ImageView mImageView;
    private ImageView mCsaImageView;
    private TextView mCopyrightTextView;
    private TextView mProgramTitleTextView;
    private TextView mProgramSubTitleTextView;

    public M6MusicProgramView(Context context) {
        super(context);
        init(context);
    }

    public M6MusicProgramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public M6MusicProgramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.program_custom_view, this);

        // Child views are looked up once here and reused by every setter.
        mImageView = (ImageView) view.findViewById(R.id.image);
        mCsaImageView = (ImageView) view.findViewById(R.id.csa_rating);
        mCopyrightTextView = (TextView) view.findViewById(R.id.copyright_text);
        mProgramTitleTextView = (TextView) view.findViewById(R.id.title);
        mProgramSubTitleTextView = (TextView) view.findViewById(R.id.subtitle);
    }

    /**
     * Set the copyright text
     */
    public void setCopyRightText(String copyrightText) {
        mCopyrightTextView.setText(copyrightText);
    }

    /**
     * set program with its small image
     */
    public void setProgram(Program item) {
        // The subtitle is not touched, so a view filled earlier by setProgramLarge keeps its
        // subtitle text and visibility.
        UniversalImageLoaderHelper.loadImageAfterLayout(item.getSmallImageUrl(), mImageView, R.drawable.placeholder_small);
        // item must be non-null and return a non-null rating, since the result is dereferenced
        // directly.
        mCsaImageView.setImageResource(item.getCsaContentRating().getIconResId());
        mProgramTitleTextView.setText(item.getName());
    }

    /**
     * set program with its big image and the first chapter titles of the product
     */
    public void setProgramLarge(Program item, Product product) {
        mCsaImageView.setImageResource(item.getCsaContentRating().getIconResId());
        mProgramTitleTextView.setText(item.getName());

        // With a null product the subtitle keeps whatever text and visibility it already had.
        if (product != null) {
            mProgramSubTitleTextView.setText(getFirstTitlesString(product));
            mProgramSubTitleTextView.setVisibility(View.VISIBLE);
        }

        UniversalImageLoaderHelper.loadImageAfterLayout(item.getBigImageUrl(), mImageView, R.drawable.placeholder_big);
    }

    /**
     * Helper to display the 2 first chapter titles in a text
     */
    private String getFirstTitlesString(Product item) {
        StringBuilder builder = new StringBuilder();

        List<Chapter> chapters = item.getChapters();

        // Stops at two titles or at the list end, whichever comes first; an empty chapter list
        // yields just " ...".
        for (int i = 0; i < chapters.size() && i < 2; i++) {
            builder.append(chapters.get(i).getTitle());
            builder.append(", ");
        }

        // Each title is followed by ", ", so chapters "A" and "B" give "A, B,  ..." with two
        // spaces before the dots.
        builder.append(" ...");

        return builder.toString();
    }

}
