/*
 * Drives FySDK.requestPermissions with a listener that only records which callback ran, and plays
 * the user's refusal by denying the permission in Robolectric and handing the activity a denied
 * result. A refusal the system may still explain leads to a new request and no callback. A final
 * refusal shows an alert starting with the permission_tips text and reports failure. Accepting
 * that alert at launch opens this app's settings page.
 */
package com.cyravel.tthl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.cyravel.fysdk_api.FySDK;
import com.cyravel.fysdk_api.listener.OnPermissionListener;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** How the app asks for its permissions and what a refusal leads to. */
public class PermissionRulesTest extends AppTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until the listener answers, which the tests read as no callback yet.
     */
    private String outcome;

    private final OnPermissionListener listener = new OnPermissionListener() {
        @Override
        public void fySdkPermissionSuccess(HashMap<String, Object> map) {
            outcome = "success";
        }

        @Override
        public void fySdkPermissionFail(HashMap<String, Object> map) {
            outcome = "fail";
        }
    };

    /** Asks for the phone permission, which the user then refuses. */
    private ShadowActivity.PermissionsRequest askAndRefuse(boolean rationale) {
        // Denying first makes the SDK issue a system request, which is then read back as the last
        // requested permission.
        shadowOf(app).denyPermissions(PHONE);
        FySDK.requestPermissions(game, new String[]{PHONE}, 88888, listener);
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertNotNull(asked);
        // Set after the request and before the answer: the tests show that the rationale read when
        // the answer arrives chooses between asking again and the settings alert.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, rationale);
        // Delivered as the system delivers it, which also ends the activity's request in flight.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        // One DENIED result for the single permission asked, matching the names array position by
        // position.
        ReflectionHelpers.callInstanceMethod(Activity.class, game, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, answer));
        AppHost.settle();
        return asked;
    }

    @Test
    public void grantedPermissionsSucceedAtOnce() {
        FySDK.requestPermissions(game, new String[]{PHONE, STORAGE}, 88888, listener);
        // Nothing is denied here, so success arrives within the call itself and no system request
        // is recorded.
        assertEquals("success", outcome);
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void aRefusalWithRationaleAsksAgain() {
        ShadowActivity.PermissionsRequest first = askAndRefuse(true);
        ShadowActivity.PermissionsRequest again = shadowOf(game).getLastRequestedPermission();
        // A distinct request object shows that a second system request was made, not that the
        // first is still pending.
        assertNotSame(first, again);
        assertEquals(PHONE, again.requestedPermissions[0]);
        assertNull(lastAlert());
        assertNull(outcome);
    }

    @Test
    public void aRefusalForGoodPointsToSettingsAndFails() {
        ShadowActivity.PermissionsRequest first = askAndRefuse(false);
        AlertDialog alert = lastAlert();
        assertNotNull(alert);
        assertTrue(message(alert).startsWith(game.getString(R.string.permission_tips)));
        assertEquals("fail", outcome);
        // The same object as before, so no further request follows a final refusal.
        assertSame(first, shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void aLaunchRefusedForGoodStillReachesTheGame() {
        shadowOf(app).denyPermissions(PHONE, STORAGE);
        assertNotNull(AppHost.launch(false, false));
        AlertDialog alert = lastAlert();
        assertNotNull(alert);
        assertTrue(message(alert).startsWith(game.getString(R.string.permission_tips)));
        // Accepting the alert starts the app details screen for this package, which the next
        // started intent shows.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.cyravel.tthl"), settings.getData());
    }
}
