/*
 * Checks the catalog refresh service against the stub server. A reload whose catalog has the same
 * generation date keeps the stored catalog object, while a reload after the server's date moves
 * forward replaces it. The stub server's request log counts catalog downloads, and the main looper
 * clock is moved forward to bring on the next scheduled reload. A second test checks that the
 * static start helper starts the service class it is given.
 */
package fr.m6.m6musicplayer.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import fr.m6.m6musicplayer.AppTestCase;
import fr.m6.m6musicplayer.manager.CatalogManager;
import fr.m6.m6musicplayer.model.Catalog;
import fr.m6.m6musicplayer.service.AbstractRefreshService;
import fr.m6.m6musicplayer.service.CatalogRefreshService;
import stubserver.StubServer;

public class CatalogRefreshServiceTest extends AppTestCase {

    @Test
    public void theServiceStartedByTheLaunchReplacesTheCatalogOnlyWithANewerOne() throws Exception {
        Intent started = launchedService(CatalogRefreshService.class);
        // Kept to compare by identity: the same object means the stored catalog was left in place.
        final Catalog launched = CatalogManager.getInstance().getCatalog(app());

        // Started as the system does: its first load finds the same catalog date and keeps the stored one.
        Robolectric.buildService(CatalogRefreshService.class, started).create().startCommand(0, 1);
        // Two downloads so far: the launch's and the service's first load.
        waitFor(() -> count("GET /catalog/catalog.xml") == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertSame(launched, CatalogManager.getInstance().getCatalog(app()));

        StubServer.setSetting("catalog.generatedDate", "2024-06-01 08:00:00");
        // By the end of this step 29 minutes have passed since the first load; the polling below
        // covers the rest of the interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(28));
        // The clock runs on in small steps: the service's thread queues its next load only once the
        // first one is over.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // A different object means the newer catalog replaced the stored one.
            return CatalogManager.getInstance().getCatalog(app()) != launched;
        });
        Catalog refreshed = CatalogManager.getInstance().getCatalog(app());
        // Formatted in the default time zone, so only the day of the server's new date is
        // compared.
        assertEquals("2024-06-01", new java.text.SimpleDateFormat("yyyy-MM-dd").format(refreshed.getLastUpdateDate()));
        assertFalse(refreshed.getGenres().isEmpty());
        // Exactly three downloads: no extra reload ran between the first load and the refresh.
        assertEquals(3, count("GET /catalog/catalog.xml"));
    }

    @Test
    public void theStartHelperStartsTheServiceItIsGiven() {
        AbstractRefreshService.startService(app(), CatalogRefreshService.class);
        // The helper's effect is read from the next started-service intent Robolectric recorded
        // for the app.
        assertEquals(CatalogRefreshService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Counts exact matches in the stub server's request log, such as the "GET
     * /catalog/catalog.xml" form used above.
     */
    private static int count(String request) {
        int count = 0;
        for (String r : StubServer.requests()) {
            count += r.equals(request) ? 1 : 0;
        }
        return count;
    }
}
