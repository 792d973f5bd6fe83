/*
 * Starts the app on the Robolectric host with the test server and the Play Store billing service,
 * then calls the public static UnityFYPlatform methods named in the calls property, in order.
 * After the launch and after each call it settles pending work and prints what appeared since the
 * previous report: toasts, alert dialogs with their visible buttons, started activities, and any
 * non-null return value.
 */
package com.cyravel.tthl;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.PlayStoreBillingService;
import com.cyravel.fysdk_u3d.UnityFYPlatform;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start: the phone app on its Robolectric host, with this class playing the Unity
 * scripts' part. Run by the README's start command:
 * mvn -q test -Dtest=Launch -Dcalls='touristLogin;getNoticeMsg' [-Dchannel=ANDROID-AMAZON]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        String channel = System.getProperty("channel", "");
        // Without -Dchannel the channel meta-data is left as the app declares it.
        if (!channel.isEmpty()) {
            AppHost.setMetaData("CHANNEL_ID", channel);
        }
        AppHost.server();
        AppHost.registerDeviceServices(new PlayStoreBillingService());
        AppHost.launch(true, true);
        report();
        // An unset calls property splits into one empty string, which the blank check skips, so
        // only the launch is reported.
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.trim().isEmpty()) {
                continue;
            }
            List<String> words = Arrays.asList(call.trim().split("\\s+"));
            System.out.println("call " + call.trim());
            Object result = find(words.get(0), words.size() - 1).invoke(null, words.subList(1, words.size()).toArray());
            AppHost.settle();
            if (result != null) {
                System.out.println("returned " + result);
            }
            report();
        }
    }

    /**
     * Matches by name and parameter count only and returns the first hit; getMethods has no fixed
     * order, so among overloads with equal counts the one picked is not defined.
     */
    private static Method find(String name, int arguments) {
        for (Method method : UnityFYPlatform.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == arguments) {
                return method;
            }
        }
        throw new IllegalArgumentException("UnityFYPlatform has no " + name + " with " + arguments + " arguments");
    }

    /**
     * How many toasts and dialogs earlier reports already printed; Robolectric's lists keep
     * everything ever shown, so each report starts where the last one stopped.
     */
    private int toasts;
    private int dialogs;

    /** Prints what the user would see since the last report: toasts, alert dialogs, started activities. */
    private void report() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            // Dialogs of other kinds are skipped but still counted.
            if (shownDialogs.get(dialogs) instanceof AlertDialog) {
                AlertDialog dialog = (AlertDialog) shownDialogs.get(dialogs);
                StringBuilder line = new StringBuilder("alert ")
                        .append(shadowOf(dialog).getTitle()).append(" | ").append(shadowOf(dialog).getMessage());
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    Button button = dialog.getButton(which);
                    if (button != null && button.getVisibility() == Button.VISIBLE) {
                        line.append(" [").append(button.getText()).append("]");
                    }
                }
                System.out.println(line);
            }
        }
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so this loop needs no counter.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started " + intent);
        }
    }
}
