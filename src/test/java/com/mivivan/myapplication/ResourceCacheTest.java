/*
 * Checks that the game page's web view client serves page resources from a local cache that the
 * page configures through the JS bridge. urlBase, md5Cfg and codeCfg say which URLs are cacheable
 * and under which versions. The first request for a listed resource returns null, so the WebView
 * fetches it from the network while a download fills the cache. Later requests are answered from
 * the cached file without another fetch, and clearLResCache deletes the cache and the stored code
 * version. data.ss files are versioned as well: a newer version bundled in the app replaces a
 * downloaded older one.
 */
package com.mivivan.myapplication;

import static com.mivivan.myapplication.GameStart.app;
import static com.mivivan.myapplication.GameStart.grantPermissions;
import static com.mivivan.myapplication.GameStart.server;
import static com.mivivan.myapplication.GameStart.startGame;
import static com.mivivan.myapplication.GameStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.brirobex.csjs1.R;
import com.mivivan.myapplication.KView.WebViewUrlProtocol;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;

import standin.RecordedRequest;
import standin.StandInServer;

/** J49, J50, J55: the page's cache configuration and the web view's resource cache. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {

    /**
     * MAIN's part after client/ is the value gameVer holds once it is cached, v1/main.js.
     */
    private static final String MAIN = "https://cdn.example/assets/client/v1/main.js";
    /**
     * logo-3.png is ui/logo.png with the version 3 that md5Cfg gives it; cache paths use the part
     * after res/, ui/logo-3.png.
     */
    private static final String LOGO = "https://cdn.example/assets/res/ui/logo-3.png";
    /**
     * Not named in any config yet still cached on first request, with proto2Ver set to the part
     * after proto/.
     */
    private static final String OLD_DATA = "https://cdn.example/assets/proto/csjs1/proto-0.9.0/data.ss";
    /**
     * Named in codeCfg, this version is served from the app's bundle and never fetched.
     */
    private static final String BUNDLED_DATA = "https://cdn.example/assets/proto/csjs1/proto-1.0.0/data.ss";

    private StandInServer server;
    private WebView web;
    private JSBridge bridge;

    @Before
    public void setUp() {
        server = server();
        grantPermissions();
        MainActivity game = startGame().get();
        // The game's web view is the first child of the content container.
        web = (WebView) ((ViewGroup) game.findViewById(R.id.gameX5WebViewContent)).getChildAt(0);
        bridge = GameStart.bridge(web);
    }

    @Test
    public void baseUrlAndConfigsMakeResourcesCacheableAndClearRemovesThem() throws Exception {
        bridge.urlBase("", "assets/");
        bridge.md5Cfg("", "{\"ui/logo.png\":\"3\"}");
        bridge.codeCfg("", codeCfg(MAIN, BUNDLED_DATA));
        shadowOf(Looper.getMainLooper()).idle();

        // A res/ file that md5Cfg does not list is left to the network and nothing is written
        // under its cache folder.
        assertNull(intercept("https://cdn.example/assets/res/img/bg-1.png"));
        assertFalse("not listed: left to the network", new File(WebViewUrlProtocol.getCachePath("img")).exists());

        // First requests return null and start downloads in the background, so the test waits for
        // the cached file and the gameVer value.
        assertNull(intercept(LOGO));
        assertNull(intercept(MAIN));
        waitUntil("downloads", new Callable<Boolean>() {
            public Boolean call() {
                return new File(WebViewUrlProtocol.getCachePath("ui/logo-3.png")).exists()
                        && "v1/main.js".equals(GameUtils.getCodeAndData(app(), "gameVer"));
            }
        });
        WebResourceResponse logo = intercept(LOGO);
        assertEquals("image/png", logo.getMimeType());
        assertTrue(read(logo).startsWith("\u0089PNG"));
        assertTrue(read(intercept(MAIN)).startsWith("var game"));
        // One fetch each: the download only, since the answers above came from the cache.
        assertEquals(1, fetchCount("/assets/res/ui/logo-3.png"));
        assertEquals(1, fetchCount("/assets/client/v1/main.js"));

        bridge.clearLResCache("");
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing removes the whole cache root and empties gameVer, so the logo is left to the
        // network again and downloaded a second time.
        assertFalse(new File(WebViewUrlProtocol.getCachePath("")).exists());
        assertEquals("", GameUtils.getCodeAndData(app(), "gameVer"));
        assertNull("no longer served from the cache", intercept(LOGO));
        waitUntil("download again", new Callable<Boolean>() {
            public Boolean call() {
                return fetchCount("/assets/res/ui/logo-3.png") == 2;
            }
        });
    }

    @Test
    public void dataSsIsDownloadedOnceAndTheNewerBundledVersionReplacesIt() throws Exception {
        // No config was set in this test, yet data.ss is cached from its first request.
        assertNull(intercept(OLD_DATA));
        waitUntil("data.ss download", new Callable<Boolean>() {
            public Boolean call() {
                return "csjs1/proto-0.9.0/data.ss".equals(GameUtils.getCodeAndData(app(), "proto2Ver"));
            }
        });
        assertEquals("proto /assets/proto/csjs1/proto-0.9.0/data.ss\n", read(intercept(OLD_DATA)));
        assertEquals(1, fetchCount("/assets/proto/csjs1/proto-0.9.0/data.ss"));

        // Naming the bundled 1.0.0 version deletes the 0.9.0 cache folder and clears proto2Ver.
        bridge.codeCfg("", codeCfg(MAIN, BUNDLED_DATA));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("proto bundled csjs1/proto-1.0.0\n", read(intercept(BUNDLED_DATA)));
        assertFalse(new File(WebViewUrlProtocol.getCachePath("csjs1/proto-0.9.0")).exists());
        assertEquals("", GameUtils.getCodeAndData(app(), "proto2Ver"));
        assertEquals(0, fetchCount("/assets/proto/csjs1/proto-1.0.0/data.ss"));
    }

    private static String codeCfg(String main, String data) throws Exception {
        // Keys come from Gloable, the same constants the code reading codeCfg uses.
        return new JSONObject().put(Gloable.JSVERSION, main).put(Gloable.PROTOVERSION, data).toString();
    }

    /** What the web view's client answers for a request of the page, as the WebView asks it. */
    private WebResourceResponse intercept(String url) {
        // GameStart.webRequest builds the request object the client expects for a page request.
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, GameStart.webRequest(url));
    }

    private static String read(WebResourceResponse response) throws Exception {
        InputStream in = response.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // ISO-8859-1 maps each byte to one char, so binary bodies compare byte for byte.
        return out.toString("ISO-8859-1");
    }

    private int fetchCount(String path) {
        int count = 0;
        // Counts only the requests recorded under "game" whose path matches exactly.
        for (RecordedRequest r : server.requests("game")) {
            if (path.equals(r.path)) {
                count++;
            }
        }
        return count;
    }
}
