package fr.m6.m6musicplayer.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fr.m6.m6musicplayer.AppTestCase;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.manager.UserSessionManager;
import fr.m6.m6musicplayer.model.AppLaunch;
import fr.m6.m6musicplayer.model.ArtistOfTheMonth;
import fr.m6.m6musicplayer.model.Catalog;
import fr.m6.m6musicplayer.model.Chapter;
import fr.m6.m6musicplayer.model.HomeItem;
import fr.m6.m6musicplayer.model.LiveChannel;
import fr.m6.m6musicplayer.model.LiveEpgProgram;
import fr.m6.m6musicplayer.model.LivefeedItem;
import fr.m6.m6musicplayer.model.Product;
import fr.m6.m6musicplayer.model.SsoResponseStatus;
import stubserver.StubServer;

/** Each loader against the stub server, parsed by the app's own parsers. */
public class LoadersTest extends AppTestCase {

    @Before
    public void storeAppLaunch() {
        AppLaunch appLaunch = new AppLaunchLoader(app()).loadInBackground();
        assertNotNull(appLaunch);
        AppLaunchManager.getInstance().setAppLaunch(app(), appLaunch);
    }

    @Test
    public void appLaunchNamesTheServerAndItsChannels() {
        AppLaunch appLaunch = AppLaunchManager.getInstance().getAppLaunch(app());
        assertTrue(appLaunch.getCatalogBaseUrl().startsWith("http://localhost:8765/"));
        assertTrue(appLaunch.getGraphiteUrl().startsWith("http://localhost:8765/"));
        assertEquals("stub-capptain-app", appLaunch.getCapptainAppId());
        assertEquals(3, appLaunch.getLiveChannels().size());
        assertNotNull(appLaunch.getDefaultLiveChannel());
    }

    @Test
    public void authorizedAreasAndCatalog() {
        assertEquals(Arrays.asList(10, 20), new AuthorizedAreasLoader(app()).loadInBackground());
        Catalog catalog = new CatalogLoader(app()).loadInBackground();
        assertTrue(catalog.getGenres().size() >= 3);
        assertNotNull(catalog.getLastUpdateDate());
        assertEquals(1001, catalog.getProgram(1001).getClipId());
    }

    @Test
    public void signInWithCredentialsThenWithTheToken() {
        assertEquals(SsoResponseStatus.SUCCESS, new UserSessionLoader(app(), "demo@example.com", "demo1234").loadInBackground());
        String token = UserSessionManager.getInstance().getUserSession(app()).getAuthToken();
        assertNotNull(token);
        assertEquals(SsoResponseStatus.SUCCESS, new UserSessionLoader(app(), token).loadInBackground());

        assertEquals(SsoResponseStatus.ERROR_WRONG_CREDENTIALS, new UserSessionLoader(app(), "demo@example.com", "wrong").loadInBackground());
        assertEquals(SsoResponseStatus.ERROR_INVALID_TOKEN, new UserSessionLoader(app(), "no-such-token").loadInBackground());
        // A failed sign-in keeps the session stored before.
        assertEquals(token, UserSessionManager.getInstance().getUserSession(app()).getAuthToken());
    }

    @Test
    public void homeItemsAndClipInfo() {
        Map<HomeItem.Type, List<HomeItem>> home = new HomeLoader(app()).loadInBackground();
        assertFalse(home.get(HomeItem.Type.VIDEO).isEmpty());

        Product product = new ProductLoader(app(), 1001).loadInBackground();
        List<Chapter> chapters = product.getChapters();
        assertTrue(chapters.size() > 1);
        assertNotNull(product.getVideoUrl());
    }

    @Test
    public void liveEpgGivesTheProgramOnAirNow() {
        List<LiveChannel> channels = AppLaunchManager.getInstance().getAppLaunch(app()).getLiveChannels();
        HashMap<LiveChannel, LiveEpgProgram> onAir = new LiveEpgLoader(app(), channels).loadInBackground();
        assertEquals(channels.size(), onAir.size());
        for (LiveEpgProgram program : onAir.values()) {
            assertTrue(program.isPlayingAtDate(new java.util.Date()));
        }
    }

    @Test
    public void livefeedAndArtistOfTheMonth() {
        ArtistOfTheMonth artist = new ArtistOfTheMonthLoader(app()).loadInBackground();
        assertEquals("Lina Marel", artist.getName());
        assertNotNull(artist.getImageUrl());

        List<LivefeedItem> items = new LivefeedLoader(app(), Arrays.asList(artist.getTwitterUsername())).loadInBackground();
        assertFalse(items.isEmpty());
        for (LivefeedItem item : items) {
            assertTrue(item.getText(), item.getText().contains("LinaMarel") || item.getAuthorScreenName().contains("LinaMarel"));
        }
    }

    @Test
    public void serverDownGivesNoDataAndAnUnknownSsoError() {
        StubServer.stop();
        try {
            assertNull(new AppLaunchLoader(app()).loadInBackground());
            assertNull(new CatalogLoader(app()).loadInBackground());
            assertEquals(SsoResponseStatus.ERROR_UNKNOWN, new UserSessionLoader(app(), "demo@example.com", "demo1234").loadInBackground());
        } finally {
            try {
                StubServer.start(StubServer.DEFAULT_PORT);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
