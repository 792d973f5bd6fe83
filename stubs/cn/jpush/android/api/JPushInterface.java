// Stand-in for the JPush client's JPushInterface: no push server. Alias and tags are kept here and
// answered with code 0; local notifications are posted with the platform NotificationManager.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JPushInterface {
    private static final String CHANNEL_ID = "jpush_local_notifications";

    private static String alias;
    private static Set<String> tags;
    /** Notifications waiting for their broadcast time, by id. */
    private static final Map<Long, Runnable> pending = new HashMap<Long, Runnable>();

    public static void setDebugMode(boolean debugMode) {
    }

    /**
     * Does nothing here, whereas the JPush client's init starts its push service.
     */
    public static void init(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        answer(callback);
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.tags = tags;
        answer(callback);
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags;
        answer(callback);
    }

    /**
     * Every alias or tags request is answered with code 0 and the values just stored, since no
     * push server is asked; the JPush client reports the server's result, which can be an error
     * code.
     */
    private static void answer(final TagAliasCallback callback) {
        final String currentAlias = alias;
        final Set<String> currentTags = tags;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, currentAlias, currentTags);
            }
        });
    }

    public static void addLocalNotification(Context context, final JPushLocalNotification notification) {
        final Context appContext = context.getApplicationContext();
        final long id = notification.getNotificationId();
        long delay = notification.getBroadcastTime() - System.currentTimeMillis();
        if (delay <= 0) {
            pending.remove(id);
            show(appContext, notification);
            return;
        }
        Runnable post = new Runnable() {
            @Override
            public void run() {
                // Skipped if removed, cleared or replaced meanwhile.
                if (pending.get(id) == this) {
                    pending.remove(id);
                    show(appContext, notification);
                }
            }
        };
        pending.put(id, post);
        new Handler(Looper.getMainLooper()).postDelayed(post, delay);
    }

    public static void removeLocalNotification(Context context, long notificationId) {
        pending.remove(notificationId);
        manager(context).cancel((int) notificationId);
    }

    public static void clearLocalNotifications(Context context) {
        pending.clear();
        manager(context).cancelAll();
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void show(Context context, JPushLocalNotification notification) {
        NotificationManager manager = manager(context);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Local notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getContent())
                .setAutoCancel(true);
        manager.notify((int) notification.getNotificationId(), builder.build());
    }
}
