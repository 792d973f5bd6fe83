/*
 * Checks what the launch sets up and what the game's calls do on the device: SDK globals,
 * AppsFlyer and push logging, scheduled notifications, started intents, the advertising id, the
 * rate dialog and the game activity's own methods. Results are read through Robolectric shadows:
 * started intents, the notification manager, log lines and the content view's children. Most calls
 * are followed by AppHost.settle so that posted work and server traffic finish before the
 * assertions.
 */
package com.cyravel.tthl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.cyravel.fysdk_api.FySDK;
import com.cyravel.fysdk_api.utils.GlobalVarHelper;
import com.cyravel.fysdk_u3d.GameConfig;
import com.cyravel.fysdk_u3d.UnityFYPlatform;
import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The launch, the game screen's hooks and the jobs that reach the device's services. */
public class DeviceJobsTest extends AppTest {

    /**
     * Takes the intent off the queue, so each call returns the next one started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void launchInitialisesTheBridgeAndSdkFromTheManifest() {
        // The bridge and the SDK both hold the launched game activity itself.
        assertSame(game, UnityPlayer.currentActivity);
        assertSame(game, GlobalVarHelper.getMainActivityObject());
        // Values from the manifest as built, since this class sets no CHANNEL_ID.
        assertEquals("ANDROID-GOOGLE", GlobalVarHelper.getChannelId());
        assertEquals("GOOGLE", GlobalVarHelper.getPayPluginType());
        assertEquals("YOUR_APP_ID", GlobalVarHelper.getCpId());
        assertEquals("YOUR_DEBUG_APP_KEY", GlobalVarHelper.getCpKey());
        assertTrue(GlobalVarHelper.getDevelopMode());
    }

    @Test
    public void customEventIsTrackedByAppsFlyer() throws Exception {
        // Debug logging is switched on so the tracking call writes the log line checked below.
        AppsFlyerLib.getInstance().setDebugLog(true);
        FySDK.initAppsFlayerSDK(GameConfig.appsFlayerKey, "");
        UnityFYPlatform.trackCustomEvent("level_up", "{\"lv\":3}");
        AppHost.settle();
        assertTrue(AccountJobsTest.logged("AppsFlyer_4.8.13", "sendTrackingWithEvent: level_up"));
    }

    @Test
    public void pushAliasAndTagsAreAnswered() {
        UnityFYPlatform.setPushAlias("hero");
        FySDK.setPushTags(new HashSet<>(Arrays.asList("jp")));
        FySDK.setPushAliasAndTags("hero2", new HashSet<>(Arrays.asList("vip")));
        AppHost.settle();
        // setPushAlias leaves the tags empty, setPushTags keeps the alias hero, and the combined
        // call replaces both; each answer logs status 0.
        assertTrue(AccountJobsTest.logged("FySDK", "状态码：0， 别名：hero， 标签：[]"));
        assertTrue(AccountJobsTest.logged("FySDK", "状态码：0， 别名：hero， 标签：[jp, ]"));
        assertTrue(AccountJobsTest.logged("FySDK", "状态码：0， 别名：hero2， 标签：[vip, ]"));
    }

    @Test
    public void localNotificationsAreScheduledAndCleared() {
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        UnityFYPlatform.addLocalNotificationByType("3", "Your stamina is full", "Stamina", "0", "0", "20:00:00");
        AppHost.settle();
        // Nothing is posted at once: the notification waits for its 20:00:00 time.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // Advancing the main looper's clock a full day passes the next 20:00 whatever the current
        // time, so the scheduled post runs; it is then found under id 3, the type passed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        Notification notification = shadowOf(manager).getNotification(3);
        assertEquals("Stamina", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your stamina is full", shadowOf(notification).getContentText().toString());
        UnityFYPlatform.removeAllLocalNotification();
        // No settle needed: the notifications are gone right after the call.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void officialCommunityOpensTheLobiAppWhenInstalledElseTheWebPage() {
        UnityFYPlatform.openOfficialCommunity_android();
        // With nothing resolving the community app's launcher intent, the web page is opened.
        assertEquals("https://web.lobi.co/special/community-lp/bakusan_genryo", nextStarted().getDataString());
        ResolveInfo lobi = new ResolveInfo();
        lobi.activityInfo = new ActivityInfo();
        lobi.activityInfo.packageName = GameConfig.LOBI_PACKAGE_NAME;
        lobi.activityInfo.name = "Main";
        // Registering a launcher activity for that package makes the same call open the app's own
        // link instead.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GameConfig.LOBI_PACKAGE_NAME), lobi);
        UnityFYPlatform.openOfficialCommunity_android();
        assertEquals("lobi://game_community?gameId=bakusan_genryo", nextStarted().getDataString());
    }

    @Test
    public void advertisingIdIsTheDevicesOne() throws Exception {
        UnityFYPlatform.asyncGetPlatformIdfa();
        AppHost.settle();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Asks a new service instance for its id over the binder protocol (transaction 1,
        // interface token first), so the test expects every instance to report the same id.
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        new AdvertisingIdService().transact(1, data, reply, 0);
        reply.readException();
        assertEquals(reply.readString(), received("OnGetPlatformIdfaSuccess"));
    }

    @Test
    public void rateBoxLikeOpensTheStorePage() {
        UnityFYPlatform.openAppRateBox("Enjoying the game?", "Please rate us", "Rate", "Later");
        AppHost.settle();
        AlertDialog dialog = lastAlert();
        assertEquals("Please rate us", message(dialog));
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button must start a view intent for the store page of this app's package.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.cyravel.tthl", intent.getDataString());
    }

    @Test
    public void openUrlStartsAViewIntent() {
        FySDK.openURL("https://example.jp/news");
        // No settle: openURL starts the activity during the call.
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.jp/news", intent.getDataString());
    }

    @Test
    public void gameScreenHooks() throws Exception {
        assertEquals("YOUR_APP_ID", game.GetAppId());
        assertEquals("YOUR_DEBUG_APP_KEY", game.GetAppKey());
        ViewGroup content = game.findViewById(android.R.id.content);
        // Counted before the mask, so the check does not depend on what the game screen already
        // put in content.
        int views = content.getChildCount();
        game.startWaiting();
        AppHost.settle();
        // startWaiting adds exactly one view and stopWaiting removes it.
        assertEquals(views + 1, content.getChildCount());
        game.stopWaiting();
        AppHost.settle();
        assertEquals(views, content.getChildCount());
        game.SetEnv(false);
        assertFalse(GlobalVarHelper.getDevelopMode());
        InputStream in = game.getAssets().open("images/clock_font.png");
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Copies the asset byte by byte as the expected content.
        for (int b; (b = in.read()) != -1; ) {
            expected.write(b);
        }
        // ReadFile must return the same bytes for the same asset path.
        assertArrayEquals(expected.toByteArray(), U3DGameActivity.ReadFile("images/clock_font.png", 7));
    }
}
