/*
 * Checks when FySDK.onResume sends a beat to /user/v1/beat/ and what it carries, by counting what
 * sent() records for that path before and after each step. A beat needs a login in the running
 * session and no locked request in flight. Each beat copies pid, token and accountV from the
 * stored user, and onStop cancels the scheduled tick.
 */
package com.cyravel.tthl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.cyravel.fysdk_api.FySDK;
import com.cyravel.fysdk_api.model.User;
import com.cyravel.fysdk_api.utils.HeartbeatHelper;
import com.cyravel.fysdk_u3d.UnityFYPlatform;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The heartbeat that tells the server this device still plays (FySDK.onResume ticks at once). */
public class HeartbeatTest extends AppTest {

    private int beats() {
        return sent("/user/v1/beat/").size();
    }

    @Test
    public void noBeatBeforeTheGameLogsIn() {
        login();
        AppHost.launch();
        // A stored user survives the relaunch, so the missing beat comes from there being no login
        // in this session, not from an empty pid.
        assertNotEquals("", UnityFYPlatform.getUserPid());
        int before = beats();
        FySDK.onResume();
        AppHost.settle();
        assertEquals(before, beats());
    }

    @Test
    public void noBeatWhileALockedRequestRuns() throws Exception {
        login();
        String url = "http://127.0.0.1:" + server.port();
        int before = beats();
        // Port 0 binds a free port that accepts connections but never replies, so checkUpdate
        // hangs and holds the request lock until this socket closes.
        try (ServerSocket silent = new ServerSocket(0)) {
            AppHost.setMetaData("SERVER_URL_DEV", "http://127.0.0.1:" + silent.getLocalPort());
            UnityFYPlatform.checkUpdate();
            AppHost.setMetaData("SERVER_URL_DEV", url);
            FySDK.onResume();
            AppHost.settle();
            assertEquals(before, beats());
        }
        // Closing the socket fails the hung check and frees the lock, so one onResume now gives
        // exactly one beat.
        AppHost.settle();
        FySDK.onResume();
        AppHost.settle();
        assertEquals(before + 1, beats());
    }

    @Test
    public void aBeatCarriesTheStoredUser() {
        login();
        FySDK.onResume();
        AppHost.settle();
        List<Map<String, String>> beats = sent("/user/v1/beat/");
        Map<String, String> beat = beats.get(beats.size() - 1);
        JSONObject stored = User.sharedInstance().getUserInfo();
        for (String field : new String[]{"pid", "token", "accountV"}) {
            assertEquals(field, stored.optString(field), beat.get(field));
        }
        assertEquals("0", beat.get("accountV"));
    }

    @Test
    public void onStopEndsTheBeat() {
        FySDK.onResume();
        TimerTask ticking = ReflectionHelpers.getStaticField(HeartbeatHelper.class, "task");
        FySDK.onStop();
        // TimerTask.cancel returns false when the task was already cancelled, so false here proves
        // onStop cancelled it.
        assertFalse("the tick was still scheduled", ticking.cancel());
    }
}
