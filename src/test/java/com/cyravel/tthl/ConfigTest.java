/*
 * Checks which store, app key, server and language the app takes from manifest meta-data, by
 * rewriting meta-data through AppHost, relaunching where the value is read at launch, and counting
 * version checks that reach the shared server. One of the two server URLs is pointed at DEAD, so a
 * counted request proves the other URL was used.
 */
package com.cyravel.tthl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.cyravel.fysdk_api.utils.GlobalVarHelper;
import com.cyravel.fysdk_u3d.UnityFYPlatform;
import com.reyun.sdk.ReYunGame;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** What the manifest's meta-data picks: the store, the key, the server and the language. */
public class ConfigTest extends AppTest {
    /**
     * Not the shared server's address, so requests sent here never show in sent().
     */
    private static final String DEAD = "http://127.0.0.1:1";

    /**
     * Counts the version checks the shared server got from one call, as the difference of the
     * counts before and after.
     */
    private int checkUpdate() {
        int before = sent("/version/v1/check/").size();
        UnityFYPlatform.checkUpdate();
        AppHost.settle();
        return sent("/version/v1/check/").size() - before;
    }

    /**
     * Throws if no check has been sent yet.
     */
    private Map<String, String> lastCheck() {
        List<Map<String, String>> checks = sent("/version/v1/check/");
        return checks.get(checks.size() - 1);
    }

    @Test
    public void theChannelPicksTheStore() {
        String[][] stores = {{"ANDROID-AMAZON", "AMAZON"}, {"ANDROID-AU", "AU"}, {"ANDROID-NEW", "GOOGLE"}};
        for (String[] store : stores) {
            AppHost.setMetaData("CHANNEL_ID", store[0]);
            AppHost.launch();
            // store[0] is only the failure message; each launch runs fresh(), which blanks the pay
            // plugin type, so a value left by the previous pass cannot pass.
            assertEquals(store[0], GlobalVarHelper.getPayPluginType(), store[1]);
        }
    }

    @Test
    public void aReleaseBuildSignsWithTheReleaseKeyOnTheReleaseServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // APP_DEBUG false and a dead dev URL, both read by the launch below; the one counted check
        // must then have gone to SERVER_URL_DIS, which launchApp points at the shared server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("APP_DEBUG", false);
        AppHost.setMetaData("SERVER_URL_DEV", DEAD);
        assertEquals("YOUR_RELEASE_APP_KEY", AppHost.launch().GetAppKey());
        // A release build also sets up ReYun with its release key.
        assertEquals("YOUR_RELEASE_REYUN_KEY", ReYunGame.appKey);
        assertEquals(1, checkUpdate());
        // The stand-in server knows only the debug key.
        assertEquals("401", RequestRulesTest.field("OnCheckUpdateFailNotify", "code"));
    }

    @Test
    public void aDebugBuildSignsWithTheDebugKeyOnTheDebugServer() throws Exception {
        AppHost.setMetaData("SERVER_URL_DIS", DEAD);
        // Uses the game from launchApp, since the manifest's own build is the debug one.
        assertEquals("YOUR_DEBUG_APP_KEY", game.GetAppKey());
        assertEquals(1, checkUpdate());
        assertEquals("0", RequestRulesTest.field("OnCheckUpdateSuccessNotify", "status"));
    }

    @Test
    public void theLanguageMetaDataOverridesTheDevice() {
        checkUpdate();
        assertEquals("en", lastCheck().get("lang"));
        // No relaunch in between, so the test expects LANGUAGE to be read at each check.
        AppHost.setMetaData("LANGUAGE", "ko");
        checkUpdate();
        assertEquals("ko", lastCheck().get("lang"));
    }
}
