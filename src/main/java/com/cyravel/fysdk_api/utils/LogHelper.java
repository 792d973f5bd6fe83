/*
 * Writes SDK messages to logcat under the tag FySDK, only when log output is enabled and the
 * message is non-null.
 */
package com.cyravel.fysdk_api.utils;

import android.util.Log;

/**
 * 日志输出帮助类
 */
public class LogHelper {

    /**
     * 日志输出
     * @param message 要输出的内容
     */
    public static void showLog(String message) {
        if (message == null) {
            return;
        }
        // 通过全局参数判断是否输出 log
        if (GlobalVarHelper.getIsOpenLogOutput()) {
            Log.d("FySDK", "*** FySDK Msg *** : " + message);
        }
    }

}
