/*
 * Runs a repeating background task that posts the user's pid, token and accountV to the heartbeat
 * URL while the user is logged in. startHeartbeat first cancels any running timer, so a second
 * start replaces the schedule rather than adding one. stopHeartbeat cancels it and clears both
 * fields. On each tick the timer thread reads the login state and the request lock from
 * GlobalVarHelper, and the results go only to the shared listener, which logs them.
 */
package com.cyravel.fysdk_api.utils;

import com.cyravel.fysdk_api.config.SDKConfigs;
import com.cyravel.fysdk_api.custom_controller.JLoadingMask;
import com.cyravel.fysdk_api.listener.OnHeartbeatListener;
import com.cyravel.fysdk_api.network.NetworkerHelper;
import com.cyravel.fysdk_api.user.UserHelper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心跳帮助类
 */
public class HeartbeatHelper {

    private static Timer timer;
    private static TimerTask task;

    /**
     * One listener is shared by every tick; failure info is expected to carry String code and msg
     * entries.
     */
    private static final OnHeartbeatListener mHeartbeatListener = new OnHeartbeatListener() {
        @Override
        public void fySdkHeartbeatSuccess(HashMap<String, Object> resultInfo) {
            LogHelper.showLog("心跳请求成功...");
        }

        @Override
        public void fySdkHeartbeatFail(HashMap<String, Object> errorInfo) {
            String code = (String) errorInfo.get("code");
            String msg = (String) errorInfo.get("msg");
            LogHelper.showLog("code is : " + code);
            LogHelper.showLog("msg is : " + msg);
            LogHelper.showLog("心跳请求失败...");
        }
    };

    private static void heartbeat() {
        //启动任务之前，先将上一个心跳停掉
        stopHeartbeat();
        // stopHeartbeat has just nulled both fields, so each start builds a new Timer and
        // TimerTask. A cancelled TimerTask cannot be scheduled again.
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            // run executes on the Timer's own thread, first at once and then every
            // HEARTBEAT_INTERVAL × 1000 ms, e.g. every 30000 ms for an interval of 30.
            task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        String userPid = UserHelper.getUserPid();
                        String userToken = UserHelper.getUserToken();
                        String accountV = UserHelper.getAccountV();

                        JSONObject heartbeatParam = new JSONObject();
                        heartbeatParam.put("pid", userPid);
                        heartbeatParam.put("token", userToken);
                        heartbeatParam.put("accountV", accountV);

                        // App 是否有更新心跳的请求条件
                        boolean allowHeartbeat = false;

                        boolean isLogined = GlobalVarHelper.getIsLogined();
                        boolean isRequestLock = GlobalVarHelper.getRequestLock();
                        boolean hasUserPid = userPid != null && userPid.length() > 0;
                        boolean hasUserToken = userToken != null && userToken.length() > 0;

                        // A tick that fails any condition sends nothing, but the timer keeps
                        // running, so heartbeats resume once the user logs in and the lock clears.
                        allowHeartbeat = (isLogined && !isRequestLock && hasUserPid && hasUserToken);

                        // The lock is read again right before sending, since it can change after
                        // the first read.
                        if (allowHeartbeat && !GlobalVarHelper.getRequestLock()) {
                            LogHelper.showLog("tick...");
                            NetworkerHelper.sendPostRequest(
                                    SDKConfigs.USER_HEARTBEAT_URL,
                                    heartbeatParam,
                                    SDKConfigs.USER_HEARTBEAT_EVENT,
                                    SDKConfigs.URL_TPYE_IMPLICIT,
                                    mHeartbeatListener
                            );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        // 循环执行 task
        // long delay  : 首次执行前的延迟毫秒数
        // long period : 循环毫秒数
        timer.schedule(task, 0, 1000 * SDKConfigs.HEARTBEAT_INTERVAL);
    }

    /**
     * 开始心跳
     */
    public static void startHeartbeat() {
        heartbeat();
    }

    /**
     * 结束心跳
     */
    public static void stopHeartbeat() {
        // The loading mask is hidden before cancelling, so every stop clears it, including the one
        // at each start.
        JLoadingMask.hidenLoadingMask();
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
