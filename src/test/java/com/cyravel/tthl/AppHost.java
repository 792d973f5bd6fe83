/*
 * Hosts the app under Robolectric for the tests. It registers billing and advertising-id binders
 * so the SDK's service lookups and binds succeed, rewrites manifest meta-data in place, and drives
 * the launcher start through each screen to the game activity. launch first wipes the SDK's static
 * state with fresh(), then builds U3DActivity, answers its permission request and follows the
 * started intents twice. One static game server is shared by every test in the JVM, and settle()
 * polls its request count together with the main looper to decide when the app has gone quiet;
 * while that server is null, settle watches the looper alone.
 */
package com.cyravel.tthl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import java.util.Timer;

import com.amazon.device.iap.PurchasingService;
import com.cyravel.fysdk_api.custom_controller.JAlert;
import com.cyravel.fysdk_api.custom_controller.JLoadingMask;
import com.cyravel.fysdk_api.model.User;
import com.cyravel.fysdk_api.pay.au.AuBillingHelper;
import com.cyravel.fysdk_api.pay.google_play.GoogleBillingHelper;
import com.cyravel.fysdk_api.utils.GlobalVarHelper;
import com.cyravel.fysdk_api.utils.HeartbeatHelper;
import com.cyravel.fysdk_u3d.UnityFYPlatform;
import com.google.android.gms.ads.identifier.AdvertisingIdService;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric as the app's host: registers the device's services, starts the game-server
 * stand-in, launches the app as the launcher does and lets the main thread and the network finish.
 * Shared by Launch and the tests.
 */
public class AppHost {
    /**
     * Intent actions the SDK binds with; GooglePayTest reuses BILLING_ACTION to remove the billing
     * service's registration again.
     */
    public static final String BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String AD_ID_ACTION = "com.google.android.gms.ads.identifier.service.START";

    /**
     * Set once by server(int) and never cleared, so it outlives each test; settle reads it without
     * the lock.
     */
    private static GameServer server;

    /** The game-server stand-in on the manifest's port, started once per run with the game's key. */
    public static GameServer server() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Takes the port from the manifest's dev URL, so the server listens where a debug
            // build sends its requests.
            String url = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("SERVER_URL_DEV");
            return server(Uri.parse(url).getPort());
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The game-server stand-in on that port (0: any free one), started once per run. */
    public static synchronized GameServer server(int port) {
        // The first call wins: later calls return the running server whatever port they ask for,
        // so server() after AppTest's server(0) gets that same instance.
        if (server == null) {
            server = GameServer.start(port, "YOUR_DEBUG_APP_KEY");
        }
        return server;
    }

    /** Registers the Play Store's billing service (null: the device has none) and the advertising-id service. */
    public static void registerDeviceServices(IBinder billingService) {
        // With no billing binder nothing is registered for BILLING_ACTION, so the SDK's lookup
        // finds no billing service; the advertising-id service is registered either way.
        if (billingService != null) {
            registerService(new Intent(BILLING_ACTION).setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billingService);
        }
        registerService(new Intent(AD_ID_ACTION).setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService"),
                new AdvertisingIdService());
    }

    /**
     * Both registrations are needed: the resolve info lets a package-manager query for the intent
     * find the service, and the bind mapping makes bindService hand back this binder.
     * GooglePayTest removes only the first, and the SDK then sees no billing service.
     */
    private static void registerService(Intent intent, ComponentName component, IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = component.getPackageName();
        info.serviceInfo.name = component.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
    }

    /** Sets the CHANNEL_ID meta-data, standing for that store's build of the app. */
    public static void setMetaData(String key, String value) {
        // Writes into the package info the app itself reads, for any key (CHANNEL_ID, the server
        // URLs, LANGUAGE); code that reads meta-data only at launch sees the value after the next
        // launch.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /**
     * Launches U3DActivity as the launcher would, answers its permission request (granted or
     * denied for good) and follows each screen it starts; returns the game screen.
     */
    public static U3DGameActivity launch(boolean grant, boolean print) {
        // Runs before the activity is built, so the launch sees the SDK's statics as a new process
        // would.
        fresh();
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, as the launcher's
        // MAIN/LAUNCHER intent would.
        ActivityController<U3DActivity> first = Robolectric.buildActivity(U3DActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        print(print, first.get());
        // Null when the screen asked for no permission; no answer is sent then.
        ShadowActivity.PermissionsRequest request = shadowOf(first.get()).getLastRequestedPermission();
        if (request != null) {
            // A new int array is all zeros, which equals PERMISSION_GRANTED, so granting only
            // changes the shadow's permission state; e.g. two requested permissions give {0, 0}
            // when granting and {-1, -1} when denying.
            int[] results = new int[request.requestedPermissions.length];
            if (grant) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            } else {
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            first.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // Lets the answer's posted work and any requests finish before looking for the next
        // started screen.
        settle();
        // Two hops: the launcher screen starts a second screen, which starts U3DGameActivity; the
        // cast fails if the second hop lands on another class.
        U3DGameActivity game = (U3DGameActivity) follow(follow(first, print), print).get();
        return game;
    }

    /**
     * Robolectric gives each test a new application but keeps the app's static state: reset what
     * the SDK holds, as a new process would have it.
     */
    private static void fresh() {
        set(JAlert.class, "IS_SHOW_ALERT", false);
        // These SDK statics survive between tests in one JVM; resetting them here keeps, say, a
        // previous test's login or pay plugin type from satisfying the next test's checks.
        GlobalVarHelper.setRequestLock(false);
        GlobalVarHelper.setIsLogined(false);
        GlobalVarHelper.setPayPluginType("");
        GlobalVarHelper.setIsOpenLogOutput(false);
        set(User.class, "user", null);
        // A live Timer keeps firing on its own thread, so each one is cancelled before its field
        // is cleared, not just dropped.
        for (Class<?> c : new Class<?>[]{JLoadingMask.class, HeartbeatHelper.class}) {
            Timer timer = ReflectionHelpers.getStaticField(c, "timer");
            if (timer != null) {
                timer.cancel();
            }
            set(c, "timer", null);
        }
        set(HeartbeatHelper.class, "task", null);
        set(JLoadingMask.class, "timerTask", null);
        set(JLoadingMask.class, "loadingMask", null);
        set(JLoadingMask.class, "maskView", null);
        set(GoogleBillingHelper.class, "mHelper", null);
        set(GoogleBillingHelper.class, "mIsSetup", false);
        set(GoogleBillingHelper.class, "GOOGLE_BILLING_ACTION_PAY", false);
        set(GoogleBillingHelper.class, "mPayListener", null);
        set(AuBillingHelper.class, "mPayListener", null);
        set(AuBillingHelper.class, "almlClient", null);
        set(AuBillingHelper.class, "IS_BINDING_SUCCESS", false);
        set(UnityFYPlatform.class, "ObserverGameObject", "TGameCore");
        set(PurchasingService.class, "listener", null);
        // The receipt collections are emptied in place rather than replaced.
        PurchasingService.unfulfilledReceipts.clear();
        PurchasingService.fulfilledReceiptIds.clear();
    }

    /**
     * Public so tests can put fakes into SDK statics, as AuPayTest does with almlClient after the
     * launch.
     */
    public static void set(Class<?> c, String field, Object value) {
        ReflectionHelpers.setStaticField(c, field, value);
    }

    public static U3DGameActivity launch() {
        return launch(true, false);
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each screen is followed
     * once; the caller must have started one, or classOf fails on a null intent.
     */
    private static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> from, boolean print) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A screen that called finish() is torn down as the system would; one still running stays
        // alive behind the new screen.
        if (from.get().isFinishing()) {
            from.pause().stop().destroy();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(classOf(intent), intent).setup();
        print(print, next.get());
        settle();
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent must name an explicit component whose class is on the test classpath.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void print(boolean print, Activity activity) {
        if (print) {
            System.out.println("screen " + activity.getClass().getName());
        }
    }

    /** Runs the main thread until it and the network have been quiet for 250 ms (at most 10 s). */
    public static void settle() {
        // before starts at -1, a count the server never returns, so the first pass always resets
        // quiet to 0.
        int before = -1;
        int quiet = 0;
        long end = System.currentTimeMillis() + 10000;
        // Five unchanged samples 50 ms apart make the 250 ms of quiet; e.g. counts 3, 4, 4, 4, 4,
        // 4, 4 leave the loop after the seventh pass. The 10 s limit ends the loop without an
        // error even if requests keep coming.
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Without a server the count stays 0, so only the looper is waited on, for six passes.
            int now = server == null ? 0 : server.requests(null).size();
            quiet = now == before ? quiet + 1 : 0;
            before = now;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
