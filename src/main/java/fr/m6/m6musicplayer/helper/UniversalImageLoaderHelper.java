/*
 * Displays an image through the Universal Image Loader singleton, waiting for the ImageView's
 * first layout when the view has no size yet. The plain and resource-id overloads both pass to the
 * DisplayImageOptions version; the resource-id version uses one drawable as stub, empty-URI and
 * failure image.
 */
package fr.m6.m6musicplayer.helper;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UniversalImageLoaderHelper {

    private UniversalImageLoaderHelper() {
    }

    public static void loadImageAfterLayout(final String uri, final ImageView imageView) {
        // A literal null cannot be an int, so this selects the DisplayImageOptions overload.
        loadImageAfterLayout(uri, imageView, null);
    }

    public static void loadImageAfterLayout(final String uri, final ImageView imageView, int defaultRes) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .build();
        loadImageAfterLayout(uri, imageView, options);
    }

    public static void loadImageAfterLayout(final String uri, final ImageView imageView, final DisplayImageOptions options) {
        // Wait for the layout pass when the view has no size yet
        if (imageView.getWidth() <= 0 && imageView.getHeight() <= 0) {
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed before loading so the load runs once, on the first layout pass only.
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    ImageLoader.getInstance().displayImage(uri, imageView, options);
                }
            });
        } else {
            ImageLoader.getInstance().displayImage(uri, imageView, options);
        }
    }
}
