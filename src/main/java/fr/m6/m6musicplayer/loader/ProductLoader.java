/*
 * Loads the product for one clip info id. The parser also gets the chapter start offset from the
 * app launch data held by AppLaunchManager, so that data is read before parsing. Any exception,
 * including one raised while reading it, is printed and gives null.
 */
package fr.m6.m6musicplayer.loader;

import android.content.Context;

import com.sollevia.common.loader.AbstractAsyncTaskLoader;

import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.model.Product;
import fr.m6.m6musicplayer.parser.ProductParser;
import fr.m6.m6musicplayer.webservice.DataProvider;
import fr.m6.m6musicplayer.webservice.WebService;

public class ProductLoader extends AbstractAsyncTaskLoader<Product> {

    private long mClipInfoId;

    public ProductLoader(Context context, long clipInfoId) {
        super(context);
        mClipInfoId = clipInfoId;
    }

    @Override
    public Product loadInBackground() {
        final String url = WebService.getClipInfoUrl(getContext(), mClipInfoId);

        Product product = null;
        try {
            product = DataProvider.downloadAndParse(url, new ProductParser(getContext(), AppLaunchManager.getInstance().getAppLaunch(getContext()).getChapterStartOffset()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }
}
