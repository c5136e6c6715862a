/*
 * Fetches a clip document from the stub server with DebugParser. It checks that the whole response
 * body comes back as text. The text is also the assertion message, so a failure shows what came
 * back.
 */
package fr.m6.m6musicplayer.system;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import fr.m6.m6musicplayer.AppTestCase;
import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.parser.DebugParser;
import fr.m6.m6musicplayer.webservice.DataProvider;

public class DebugParserTest extends AppTestCase {

    @Test
    public void theWholeAnswerComesBackAsText() throws Exception {
        String clip = DataProvider.downloadAndParse(app().getString(R.string.server_base_url) + "catalog/clip/1003.xml", new DebugParser());
        assertTrue(clip, clip.contains("<title>Fièvre</title>") && clip.trim().endsWith("</catalog>"));
    }
}
