/*
 * Wraps the JPush SDK for three jobs: starting it, registering an alias and tags, and scheduling
 * or removing local notifications. Every call passes the activity from
 * GlobalVarHelper.getMainActivityObject() as its context. The three alias and tag setters share
 * one static callback, and that callback only logs the server's answer. addLocalNotification turns
 * a time of day into the next moment it will occur and schedules the notification for then.
 */
package com.cyravel.fysdk_api.push;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.data.JPushLocalNotification;

import com.cyravel.fysdk_api.utils.GlobalVarHelper;
import com.cyravel.fysdk_api.utils.LogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * 极光推送 相关方法
 */
public class PushHelper {

    /**
     * 初始化 推送 SDK
     * @param isDebugMode 是否是调试模式
     */
    public static void initPushSDK(boolean isDebugMode){
        JPushInterface.setDebugMode(isDebugMode);
        JPushInterface.init(GlobalVarHelper.getMainActivityObject());
    }

    /**
     * One shared instance serves setAliasAndTags, setAlias and setTags. It only writes the
     * response code, alias and tags to the log, so callers of those methods get no result back.
     */
    private static TagAliasCallback tagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            String tag = "";
            // A null or empty set logs as "[]". Otherwise each tag is followed by ", ", in the
            // set's iteration order, so tags {"a","b"} log as "[a, b, ]".
            if (tags != null && tags.size() > 0) {
                tag += "[";
                Iterator<String> iterator = tags.iterator();
                while (iterator.hasNext()) {
                    tag += iterator.next()+ ", ";
                }
                tag += "]";
            } else {
                tag += "[]";
            }
            LogHelper.showLog("设置标签和签名接口返回的信息为：状态码："+responseCode+"， 别名："+alias+"， 标签："+tag);
        }
    };

    public static void setAliasAndTags(String alias, Set<String> tags){
        JPushInterface.setAliasAndTags(GlobalVarHelper.getMainActivityObject(), alias, tags, tagAliasCallback);
    }

    public static void setAlias(String alias){
        JPushInterface.setAlias(GlobalVarHelper.getMainActivityObject(), alias, tagAliasCallback);
    }

    public static void setTags(Set<String> tags){
        JPushInterface.setTags(GlobalVarHelper.getMainActivityObject(), tags, tagAliasCallback);
    }

    /**
     * time must be "HH:mm:ss" so that, appended to today's "yyyy-MM-dd", it matches the parser
     * pattern, for example "2000-01-01 12:12:12".
     */
    public static void addLocalNotification(String time /*12:12:12*/, long notificationId, String title, String content){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            // 今天的该时刻，已过则为明天的该时刻
            date = sdf.parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + time);
            // Example: called at 18:00 with "12:12:12", the parsed date is today at 12:12:12,
            // which is already past, so one day is added. Calendar.add also rolls over the month
            // and year ends.
            if (date.before(new Date())) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DATE, 1);
                date = calendar.getTime();
            }
            LogHelper.showLog("推送时间为："+date.toString());

            JPushLocalNotification jPushLocalNotification = new JPushLocalNotification();
            // The notification is stored under this id, and removeLocalNotification takes the same
            // id to cancel it.
            jPushLocalNotification.setNotificationId(notificationId);
            jPushLocalNotification.setTitle(title);
            jPushLocalNotification.setBroadcastTime(date);
            jPushLocalNotification.setContent(content);
            JPushInterface.addLocalNotification(GlobalVarHelper.getMainActivityObject(), jPushLocalNotification);
        } catch (ParseException e) {
            // If the text does not match the pattern, nothing is scheduled and the caller is not
            // told; only a stack trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * Cancels only the notification that addLocalNotification scheduled with this id.
     */
    public static void removeLocalNotification(long notificationId){
        JPushInterface.removeLocalNotification(GlobalVarHelper.getMainActivityObject(), notificationId);
    }

    /**
     * Removes every local notification scheduled through JPush, whatever its id.
     */
    public static void clearLocalNotifications(){
        JPushInterface.clearLocalNotifications(GlobalVarHelper.getMainActivityObject());
    }



}
