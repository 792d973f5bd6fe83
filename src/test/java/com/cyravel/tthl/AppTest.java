package com.cyravel.tthl;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.android.vending.billing.PlayStoreBillingService;
import com.cyravel.fysdk_u3d.UnityFYPlatform;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts the app as its user does: a device of its own (its own IMEI, so its own guest
 * account on the shared game server), the device's services, then the launcher's screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static int devices;

    protected GameServer server;
    protected U3DGameActivity game;

    @Before
    public void launchApp() {
        // A free port, so that runs on one machine do not clash: the manifest's server URLs point there.
        server = AppHost.server(0);
        AppHost.setMetaData("SERVER_URL_DEV", server.baseUrl());
        AppHost.setMetaData("SERVER_URL_DIS", server.baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device" + (++devices));
        if (channel() != null) {
            AppHost.setMetaData("CHANNEL_ID", channel());
        }
        AppHost.registerDeviceServices(billingService());
        game = AppHost.launch(grantPermissions(), false);
    }

    /** The Play Store's billing service on this device (null: none). */
    protected IBinder billingService() {
        return new PlayStoreBillingService();
    }

    /** The store build this test runs (CHANNEL_ID), or null for the manifest's. */
    protected String channel() {
        return null;
    }

    protected boolean grantPermissions() {
        return true;
    }

    /** Logs in as this device's guest and returns the pid. */
    protected static String login() {
        UnityFYPlatform.touristLogin();
        AppHost.settle();
        return UnityFYPlatform.getUserPid();
    }

    /** The last message the game received for that method, or null. */
    protected static String received(String method) {
        String found = null;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        for (ShadowLog.LogItem item : logs) {
            String prefix = "UnitySendMessage TGameCore." + method + " ";
            if (item.msg.startsWith(prefix)) {
                found = item.msg.substring(prefix.length());
            }
        }
        return found;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog lastAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The requests the shared game server received on that path in this run. */
    protected List<Map<String, String>> sent(String path) {
        return server.requests(path);
    }

    /** The requests on that path that carried the logged-in user's pid. */
    protected List<Map<String, String>> mine(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> request : sent(path)) {
            if (UnityFYPlatform.getUserPid().equals(request.get("pid"))) {
                out.add(request);
            }
        }
        return out;
    }

    /** A field of the last message the game received for that method. */
    protected static String field(String method, String key) throws Exception {
        String json = received(method);
        assertNotNull(method + " not received", json);
        return new JSONObject(json).getString(key);
    }

    protected static String code(String method) throws Exception {
        return field(method, "code");
    }
}
