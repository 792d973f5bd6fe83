/*
 * Drives the SDK's account features the way the game's Unity scripts would, through
 * UnityFYPlatform's static calls. Each test checks both the requests sent to the test server and
 * the messages sent back to the game. Every call is followed by AppHost.settle() before the
 * asserts. Many tests start with login(), which returns the player's pid. bindNewEmail gives each
 * binding a fresh address, so tests that share the server's accounts do not collide.
 */
package com.cyravel.tthl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cyravel.fysdk_api.FySDK;
import com.cyravel.fysdk_api.listener.OnCreateChannelOrderListener;
import com.cyravel.fysdk_api.listener.OnLoginListener;
import com.cyravel.fysdk_api.pay.google_play.GoogleBillingHelper;
import com.cyravel.fysdk_api.utils.GlobalVarHelper;
import com.cyravel.fysdk_u3d.UnityFYPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The account jobs as the game's Unity scripts call them through the bridge. */
public class AccountJobsTest extends AppTest {

    /**
     * The nanoTime suffix makes each address unique across tests; the password and its
     * confirmation match, and settle lets the answer arrive before the caller checks it.
     */
    private String bindNewEmail() {
        String email = "player" + System.nanoTime() + "@example.jp";
        UnityFYPlatform.bindingEmail(email, "pw1", "pw1");
        AppHost.settle();
        return email;
    }

    @Test
    public void checkUpdateAnswersWhetherANewerVersionIsOut() {
        // The first check runs against the server's default version and expects status 0; after
        // the latest version is raised to 1.2.0, the answer must carry status 1 and the download
        // URL.
        UnityFYPlatform.checkUpdate();
        AppHost.settle();
        assertTrue(received("OnCheckUpdateSuccessNotify").contains("'status':'0'"));
        server.setLatestVersion("1.2.0", "https://example.jp/tthl.apk");
        try {
            UnityFYPlatform.checkUpdate();
            AppHost.settle();
            String answer = received("OnCheckUpdateSuccessNotify");
            assertTrue(answer, answer.contains("'status':'1'") && answer.contains("'url':'https://example.jp/tthl.apk'"));
        } finally {
            // Restored in finally, so later tests see the default version even when the assertion
            // fails.
            server.setLatestVersion("1.0.0", "");
        }
    }

    @Test
    public void guestLoginSetsUpBillingAndPushAlias() {
        String pid = login();
        assertTrue(received("OnTouristLoginSuccessNotify").contains("'pid':'" + pid + "'"));
        List<Map<String, String>> logins = sent("/user/v1/local/login/");
        // The last login request's guest account is built from the device id plus the channel
        // suffix, here imei_device followed by digits and _ANDROID-GOOGLE.
        assertTrue(logins.get(logins.size() - 1).get("account").matches("imei_device\\d+_ANDROID-GOOGLE"));
        // Read by reflection: a guest login must leave the Google billing helper's static setup
        // flag true.
        assertEquals(true, ReflectionHelpers.getStaticField(GoogleBillingHelper.class, "mIsSetup"));
        // The push alias is checked through the FySDK log line, which must contain the pid.
        assertTrue(logged("FySDK", "别名：" + pid));
    }

    @Test
    public void aDeviceThatHidesItsImeiAndMacLogsInByItsSerial() {
        // With the phone-state permission removed and serial SN1 set, the login account must be
        // exactly serial_SN1 plus the channel suffix.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        ShadowBuild.setSerial("SN1");
        login();
        assertNotNull(received("OnTouristLoginSuccessNotify"));
        List<Map<String, String>> logins = sent("/user/v1/local/login/");
        assertEquals("serial_SN1_ANDROID-GOOGLE", logins.get(logins.size() - 1).get("account"));
    }

    @Test
    public void emailLoginInheritsTheBoundAccount() {
        String pid = login();
        String email = bindNewEmail();
        // Clearing local user info forces a real e-mail login: the wrong password is answered with
        // code 403, then the right one must restore the guest's pid.
        UnityFYPlatform.clearLocalUserInfo();
        UnityFYPlatform.login(email, "wrong");
        AppHost.settle();
        assertTrue(received("OnLoginFailNotify").contains("'code':'403'"));
        UnityFYPlatform.login(email, "pw1");
        AppHost.settle();
        assertTrue(received("OnLoginSuccessNotify").contains("'pid':'" + pid + "'"));
        assertEquals(pid, UnityFYPlatform.getUserPid());
    }

    @Test
    public void emptyEmailIsToastedAndNothingSent() {
        // Counting first means the final check shows only that this call added no request,
        // whatever earlier tests sent.
        int before = sent("/user/v1/inherit/").size();
        UnityFYPlatform.login("", "pw1");
        AppHost.settle();
        assertEquals("Please enter your e-mail address.", lastToast());
        assertEquals(before, sent("/user/v1/inherit/").size());
    }

    @Test
    public void bindingEmailIsStoredAndAnswered() {
        login();
        assertFalse(UnityFYPlatform.checkBindingState());
        String email = bindNewEmail();
        assertNotNull(received("OnBindSuccessNotify"));
        assertTrue(UnityFYPlatform.checkBindingState());
        assertEquals(email, UnityFYPlatform.getUserEmail());
    }

    @Test
    public void changePasswordSetsTheNewOne() {
        String pid = login();
        bindNewEmail();
        UnityFYPlatform.resetPassword("pw1", "pw2", "pw2");
        AppHost.settle();
        assertNotNull(received("OnResetPwSuccessNotify"));
        // The server's stored password for this pid is checked, not just the success message.
        assertEquals("pw2", server.user(pid).get("password"));
    }

    @Test
    public void changePasswordNeedsABoundEmailAndTheOldPassword() {
        login();
        // Two failures in order: first with no bound e-mail, then after binding with a wrong old
        // password; each is shown as a toast, and neither may produce a success message.
        UnityFYPlatform.resetPassword("pw1", "pw2", "pw2");
        AppHost.settle();
        assertEquals("Please bind an e-mail address first.", lastToast());
        bindNewEmail();
        UnityFYPlatform.resetPassword("nope", "pw2", "pw2");
        AppHost.settle();
        assertEquals("The old password is wrong.", lastToast());
        assertNull(received("OnResetPwSuccessNotify"));
    }

    @Test
    public void noticesComeFromTheServer() {
        // Both notices must reach the game's answer: one is matched by its title and the other by
        // its body.
        server.addNotice("Maintenance", "Tonight 2:00");
        server.addNotice("Event", "Double drops");
        UnityFYPlatform.getNoticeMsg();
        AppHost.settle();
        String notices = received("OnGetNoticeSuccessNotify");
        assertTrue(notices, notices.contains("Maintenance") && notices.contains("Double drops"));
    }

    @Test
    public void eventReportReachesTheServerOnlyWhenLoggedIn() {
        // Before login the report count must not grow; after login the last report must carry the
        // pid and both event fields unchanged.
        int before = sent("/report/v1/send/").size();
        UnityFYPlatform.eventReport("stage_clear", "stage 3");
        AppHost.settle();
        assertEquals(before, sent("/report/v1/send/").size());
        String pid = login();
        UnityFYPlatform.eventReport("stage_clear", "stage 3");
        AppHost.settle();
        List<Map<String, String>> reports = sent("/report/v1/send/");
        Map<String, String> report = reports.get(reports.size() - 1);
        assertEquals(pid, report.get("pid"));
        assertEquals("stage_clear", report.get("eventName"));
        assertEquals("stage 3", report.get("eventContent"));
    }

    @Test
    public void accountAndAppInfo() {
        String pid = login();
        String email = bindNewEmail();
        assertEquals(pid, UnityFYPlatform.getUserPid());
        assertEquals(email, UnityFYPlatform.getUserEmail());
        assertEquals("ANDROID-GOOGLE", UnityFYPlatform.getChannelIDStr());
        // These values come from the test build's configuration for the ANDROID-GOOGLE channel.
        assertTrue(UnityFYPlatform.getIsDebug());
        assertEquals("YOUR_APP_ID", UnityFYPlatform.getGameIDStr());
        assertEquals("1.0.0", UnityFYPlatform.getAppVersion());
        assertEquals("1", UnityFYPlatform.getAppVersionCode());
        assertEquals("en", UnityFYPlatform.getCurrentOSLanguage());
    }

    @Test
    public void observerNameReceivesLaterMessages() {
        // After the rename, the message goes to TitleScene, as the UnityPlayer log shows, and
        // received() no longer sees it.
        UnityFYPlatform.setObserverGameObject("TitleScene");
        UnityFYPlatform.getNoticeMsg();
        AppHost.settle();
        assertTrue(logged("UnityPlayer", "UnitySendMessage TitleScene.OnGetNoticeSuccessNotify "));
        assertNull(received("OnGetNoticeSuccessNotify"));
    }

    @Test
    public void channelLoginAndChannelOrder() {
        final List<HashMap<String, Object>> answers = new ArrayList<>();
        HashMap<String, Object> channelUser = new HashMap<>();
        // A nanoTime-based channel uid makes each run log in as a new channel user.
        channelUser.put("channelUid", "mob-" + System.nanoTime());
        FySDK.channelLogin(channelUser, new OnLoginListener() {
            @Override
            public void fySdkLoginSuccess(HashMap<String, Object> data) {
                answers.add(data);
            }

            @Override
            public void fySdkLoginFail(HashMap<String, Object> data) {
            }
        });
        AppHost.settle();
        // The login answer's pid must match the one UnityFYPlatform now reports.
        assertEquals(UnityFYPlatform.getUserPid(), answers.get(0).get("pid"));
        OnCreateChannelOrderListener orderListener = new OnCreateChannelOrderListener() {
            @Override
            public void fySdkCreateChannelOrderSuccess(HashMap<String, Object> msg) {
                answers.add(msg);
            }

            @Override
            public void fySdkCreateChannelOrderFail(HashMap<String, Object> msg) {
                answers.add(msg);
            }
        };
        HashMap<String, Object> order = new HashMap<>();
        order.put("productId", "gem_120");
        FySDK.createChannelOrder(order, orderListener);
        AppHost.settle();
        // answers fills in call order: index 0 is the login, 1 the first order, which needs a
        // non-empty order_id, and 2 the order made after the key change.
        assertTrue(((String) answers.get(1).get("order_id")).length() > 0);
        // With a different CP key, the next order must fail with code 401.
        GlobalVarHelper.setCpKey("not the game's key");
        FySDK.createChannelOrder(order, orderListener);
        AppHost.settle();
        assertEquals("401", answers.get(2).get("code"));
    }

    /**
     * Scans Robolectric's captured log for the tag and matches on a substring, so callers need to
     * pass only a distinctive part of the message.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
