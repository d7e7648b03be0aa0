/*
 * Checks the application class's start-up under Robolectric. When the manifest names a known
 * ad-statistics SDK, its config reaches AppLog and the CommonMrAdSdk facade forwards the user id.
 * When the name is unknown, the facade forwards nothing.
 */
package com.callaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.bytedance.applog.AppLog;
import com.callaren.common.plugin.adstatistics.CommonMrAdSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the application starts the ad-statistics SDK that the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class MrAdApplicationTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void applicationStartsTheAdSdkNamedInTheManifest() {
        assertTrue(app instanceof MrAdApplication);
        // String.valueOf turns a null config into the text "null", so the next assertion fails
        // with the config's text as its message instead of throwing.
        String config = String.valueOf(AppLog.initConfig);
        assertTrue(config, config.contains("300001") && config.contains("mrgame"));

        // The id is cleared first, so a later "u42" can only come from the facade forwarding it.
        AppLog.userUniqueID = null;
        CommonMrAdSdk.getInstance().setUserUniqueID("u42");
        assertEquals("u42", AppLog.userUniqueID);
    }

    @Test
    public void unknownAdSdkNameLeavesTheFacadeOff() {
        // Changes the installed package's manifest meta-data in place before calling init again,
        // so init reads the unknown name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("Mr_ADSDK_NAME", "_NoSuchActionSDK");
        CommonMrAdSdk.getInstance().init(app);

        AppLog.userUniqueID = null;
        CommonMrAdSdk.getInstance().setUserUniqueID("u42");
        // Null shows that the facade, left off by the unknown name, forwarded nothing.
        assertNull(AppLog.userUniqueID);
    }
}
