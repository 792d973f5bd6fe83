// Stand-in for the JPush client's JPushLocalNotification: id, title, content and broadcast time.
package cn.jpush.android.data;

import java.util.Date;

public class JPushLocalNotification {
    private long notificationId;
    private String title;
    private String content;
    private long broadcastTime;

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setBroadcastTime(Date date) {
        this.broadcastTime = date.getTime();
    }

    /** Broadcast time in milliseconds since the epoch. */
    public long getBroadcastTime() {
        return broadcastTime;
    }
}
