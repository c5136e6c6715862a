/*
 * Refreshes the catalog every thirty minutes. On the background thread it downloads and parses the
 * catalog, but only when connectivity is available. If the parsed last-update timestamp passes
 * CatalogUpdateHelper's check, it hands the catalog to a main-thread handler, which stores it in
 * CatalogManager. Download or parse errors are printed, and the next cycle tries again.
 */
package fr.m6.m6musicplayer.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.sollevia.common.util.ConnectivityUtils;

import fr.m6.m6musicplayer.helper.CatalogUpdateHelper;
import fr.m6.m6musicplayer.manager.CatalogManager;
import fr.m6.m6musicplayer.model.Catalog;
import fr.m6.m6musicplayer.parser.CatalogParser;
import fr.m6.m6musicplayer.util.LogUtil;
import fr.m6.m6musicplayer.webservice.DataProvider;
import fr.m6.m6musicplayer.webservice.WebService;

@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class CatalogRefreshService extends AbstractRefreshService {
	
	private static final int MSG_DATA_LOADED = 11;
	
	private static final long REFRESH_DELAY = 30 * 60 * 1000;
	
	// Built with no Looper argument while the service is constructed, which the system does on the
	// main thread, so handleMessage runs there.
	private CustomHandler mUiThreadHandler = new CustomHandler();
	
	public CatalogRefreshService() {
		super(REFRESH_DELAY);
	}
	
	@Override
	protected void loadInBackground() {
		LogUtil.debugLog("loading catalog");
		if(ConnectivityUtils.checkConnectivity(getApplicationContext())) {
			Catalog catalog;
			try {
				catalog = DataProvider.downloadAndParse(WebService.getCatalogUrl(getApplicationContext()), new CatalogParser(getApplicationContext()));
				if(catalog != null && catalog.getLastUpdateDate() != null) {
					long lastUpdateTimestamp = catalog.getLastUpdateDate().getTime();
					// The catalog is forwarded only when this helper returns true for the new
					// timestamp; a false result leaves the stored catalog untouched.
					if(CatalogUpdateHelper.checkAndSetUpdateTimeStamp(getApplicationContext(), lastUpdateTimestamp)) {
						mUiThreadHandler.sendResult(catalog);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class CustomHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case MSG_DATA_LOADED:
					Catalog catalog = (Catalog) msg.obj;
					CatalogManager.getInstance().setCatalog(getApplicationContext(), catalog);
					LogUtil.debugLog("data refreshed");
					break;
			}
		}
		
		public void sendResult(Catalog catalog) {
			Message msg = mUiThreadHandler.obtainMessage();
			msg.what = MSG_DATA_LOADED;
			msg.obj = catalog;
			mUiThreadHandler.sendMessage(msg);
		}
	}
}
