package fr.m6.m6musicplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollevia.m6.data.rating.CsaContentRating;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.helper.UniversalImageLoaderHelper;

/**
 * Image view that display 2 text on the bottom 1 image (Specific design for this App)
 */

public class M6MusicImageView extends FrameLayout {

    /**
     * Assigned once in init, which every constructor calls.
     */
    private ImageView mImageView;
    private ImageView mCsaImageView;
    private TextView mCopyrightTextView;

    public M6MusicImageView(Context context) {
        super(context);
        init(context);
    }

    public M6MusicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public M6MusicImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Passing this as root attaches the inflated children to this FrameLayout, so v is this
        // view and the lookups below search those children.
        View v = LayoutInflater.from(context).inflate(R.layout.m6_music_image_view, this);

        mImageView = (ImageView) v.findViewById(R.id.internal_image_view);
        mCsaImageView = (ImageView) v.findViewById(R.id.internal_csa_rating);
        mCopyrightTextView = (TextView) v.findViewById(R.id.internal_copyright_text);
    }

    /**
     * Set the program CSA icon
     */
    public void setCsa(CsaContentRating csa) {
        // A null rating clears any icon shown before, rather than leaving it in place.
        if (csa != null) {
            mCsaImageView.setImageResource(csa.getIconResId());
        } else {
            mCsaImageView.setImageBitmap(null);
        }
    }

    /**
     * Set the copyright text
     */
    public void setCopyRightText(String copyrightText) {
        mCopyrightTextView.setText(copyrightText);
    }

    /**
     * load the image with UIL after the layout is settled
     */
    public void loadImageAfterLayout(String imageUri, int defaultImageResId) {
        // The load is handed to the helper, which waits for layout before loading the image.
        UniversalImageLoaderHelper.loadImageAfterLayout(imageUri, mImageView, defaultImageResId);
    }

    /**
     * load the image with UIL after the layout is settled
     */
    public void loadImageAfterLayout(String imageUri, DisplayImageOptions options) {
        UniversalImageLoaderHelper.loadImageAfterLayout(imageUri, mImageView, options);
    }

    /**
     * load the image with UIL when you have specific options
     */
    public void loadImage(String imageUri, DisplayImageOptions options) {
        // Unlike the two methods above, this starts loading immediately and does not wait for
        // layout.
        ImageLoader.getInstance().displayImage(imageUri, mImageView, options);
    }
}
