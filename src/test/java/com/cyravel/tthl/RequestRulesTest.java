/*
 * Exercises the rules that UnityFYPlatform requests to the test server follow. A server error
 * reaches the game job as a code field in the fail notification. Locked requests such as login and
 * checkUpdate are dropped, not queued, while another locked one runs; notice and server-add
 * requests are not dropped. The beat's answer can end the game through an exit alert, and a failed
 * login offers Retry.
 */
package com.cyravel.tthl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cyravel.fysdk_api.FySDK;
import com.cyravel.fysdk_api.model.User;
import com.cyravel.fysdk_api.utils.GlobalVarHelper;
import com.cyravel.fysdk_u3d.UnityFYPlatform;

import java.net.ServerSocket;
import java.security.Permission;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** What every request to the game server rests on: its sign, the request lock and the server's error codes. */
public class RequestRulesTest extends AppTest {

    /**
     * Fails the test instead of returning null, so callers can use the alert directly.
     */
    private static AlertDialog shownAlert() {
        AlertDialog alert = lastAlert();
        assertNotNull("no alert shown", alert);
        return alert;
    }

    @Test
    public void aWronglySignedRequestIsRefusedAndTheCodeReachesTheJob() throws Exception {
        GlobalVarHelper.setCpKey("wrong");
        UnityFYPlatform.checkUpdate();
        AppHost.settle();
        // A wrong cp key makes the server reject the sign with 401, which reaches the job in the
        // fail notification's code field.
        assertEquals("401", field("OnCheckUpdateFailNotify", "code"));

        // With the key the server accepts, the same call succeeds and reports status 0.
        GlobalVarHelper.setCpKey("YOUR_DEBUG_APP_KEY");
        UnityFYPlatform.checkUpdate();
        AppHost.settle();
        assertEquals("0", field("OnCheckUpdateSuccessNotify", "status"));
    }

    @Test
    public void aLockedRequestIsDroppedWhileAnotherRuns() throws Exception {
        int checks = sent("/version/v1/check/").size();
        try (ServerSocket silent = new ServerSocket(0)) {
            // The login waits on a server that never answers, so its lock stays held.
            AppHost.setMetaData("SERVER_URL_DEV", "http://127.0.0.1:" + silent.getLocalPort());
            UnityFYPlatform.touristLogin();
            AppHost.setMetaData("SERVER_URL_DEV", server.baseUrl());
            UnityFYPlatform.checkUpdate();
            AppHost.settle();
            // The check was dropped, not delayed: once the lock frees, one more call raises the
            // count by exactly one, where a queued check would make it two.
            assertEquals(checks, sent("/version/v1/check/").size());
        }
        AppHost.settle();
        UnityFYPlatform.checkUpdate();
        AppHost.settle();
        assertEquals(checks + 1, sent("/version/v1/check/").size());
        // The hung login failed when its socket closed, so no success reached the game.
        assertNull(received("OnTouristLoginSuccessNotify"));
    }

    @Test
    public void requestsSentTogetherEachReachTheirOwnEndpoint() throws Exception {
        login();
        // Twenty server additions on a second thread race twenty notice requests on this one; all
        // twenty additions must arrive and no notice may carry a serverId, so the parameters of
        // requests built at once stay with their own endpoint.
        Thread servers = new Thread(() -> {
            for (int i = 0; i < 20; i++) {
                UnityFYPlatform.addLoginServerId("7");
            }
        });
        servers.start();
        for (int i = 0; i < 20; i++) {
            UnityFYPlatform.getNoticeMsg();
        }
        servers.join();
        AppHost.settle();
        assertEquals(20, mine("/server/v1/add/").size());
        for (Map<String, String> notice : sent("/notification/v1/list/")) {
            assertNull(notice.get("serverId"));
        }
    }

    @Test
    public void aFailedUnlockedRequestIsReportedAndLeavesTheLockOfAnother() throws Exception {
        int checks = sent("/version/v1/check/").size();
        try (ServerSocket login = new ServerSocket(0)) {
            try (ServerSocket notices = new ServerSocket(0)) {
                AppHost.setMetaData("SERVER_URL_DEV", "http://127.0.0.1:" + notices.getLocalPort());
                UnityFYPlatform.getNoticeMsg();
                AppHost.setMetaData("SERVER_URL_DEV", "http://127.0.0.1:" + login.getLocalPort());
                UnityFYPlatform.touristLogin();
                AppHost.setMetaData("SERVER_URL_DEV", server.baseUrl());
            }
            // Only the notice socket has closed so far, so the notice request fails with code 500
            // while the login still holds the lock and the next check is dropped.
            AppHost.settle();
            assertEquals("500", field("OnGetNoticeFailNotify", "code"));
            UnityFYPlatform.checkUpdate();
            AppHost.settle();
            assertEquals(checks, sent("/version/v1/check/").size());
        }
        // The login dropped with its socket ends here, not in the next test.
        for (int i = 0; i < 1000 && GlobalVarHelper.getRequestLock(); i++) {
            Thread.sleep(10);
        }
        // The poll above waits at most 1000 times 10 ms, ten seconds, for the failed login to free
        // the lock; its network alert is then the last one shown.
        AppHost.settle();
        assertEquals("Network error. Please check your connection and try again.", message(shownAlert()));
    }

    /** The alert that ends the game: the server's message and one button, "Exit game". */
    private static void assertExitAlert(String message) {
        AlertDialog alert = shownAlert();
        assertEquals(message, message(alert));
        assertEquals("Exit game", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void aLoginElsewhereEndsTheGame() {
        login();
        JSONObject firstDevice = User.sharedInstance().getUserInfo();
        login();
        // The second guest login reuses the stored account, so putting back the first login's user
        // makes the next beat send stale data, which the server answers with the login-elsewhere
        // message.
        User.sharedInstance().setUserInfo(firstDevice);
        FySDK.onResume();
        AppHost.settle();
        assertExitAlert("This account has logged in on another device.");
    }

    @Test
    public void aClosedAccountEndsTheGame() {
        server.closeAccount(login());
        FySDK.onResume();
        AppHost.settle();
        assertExitAlert("account closed");
    }

    @Test
    public void anInheritedAccountIsClearedFromTheOldDevice() {
        String email = "p" + login() + "@example.jp";
        UnityFYPlatform.bindingEmail(email, "pw1234", "pw1234");
        AppHost.settle();
        JSONObject firstDevice = User.sharedInstance().getUserInfo();
        UnityFYPlatform.login(email, "pw1234");
        AppHost.settle();
        // Logging in with the bound email raises accountV to 1; putting back the first device's
        // user, with accountV 0, makes its next beat report the move.
        assertEquals("1", User.sharedInstance().getUserInfo().optString("accountV"));
        User.sharedInstance().setUserInfo(firstDevice);
        FySDK.onResume();
        AppHost.settle();
        AlertDialog alert = shownAlert();
        assertEquals("This account has been moved to another device.\nPlease log in again.", message(alert));

        boolean exited = false;
        // System.exit becomes a SecurityException so the JVM keeps running; every other permission
        // check passes, and the finally block removes the manager whatever happens.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Work that the click posts to the main looper runs here, where the exit may be
            // reached.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            exited = true;
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(exited);
        assertEquals("", UnityFYPlatform.getUserPid());
    }

    @Test
    public void aLoginWithoutServerOffersRetryAndRetrySendsItAgain() throws Exception {
        String url = game.getPackageManager().getApplicationInfo(game.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("SERVER_URL_DEV");
        // Port 1 on the loopback, where the test expects no listener, makes the login fail at once
        // rather than hang.
        AppHost.setMetaData("SERVER_URL_DEV", "http://127.0.0.1:1");
        UnityFYPlatform.touristLogin();
        AppHost.settle();
        AlertDialog alert = shownAlert();
        assertEquals("Notice", shadowOf(alert).getTitle().toString());
        assertEquals(game.getString(R.string.network_error), message(alert));
        assertEquals("Retry", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertNull(received("OnTouristLoginSuccessNotify"));

        AppHost.setMetaData("SERVER_URL_DEV", url);
        // With the real URL back in place, Retry resends the login, whose account must match the
        // one the server holds for the new pid.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertNotNull(received("OnTouristLoginSuccessNotify"));
        assertEquals(server.user(UnityFYPlatform.getUserPid()).get("account"),
                sent("/user/v1/local/login/").get(sent("/user/v1/local/login/").size() - 1).get("account"));
    }
}
