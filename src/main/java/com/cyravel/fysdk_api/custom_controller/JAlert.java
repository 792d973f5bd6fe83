/*
 * Shows the SDK's modal dialogs: network retry, plain confirmation, exit,
 * clear-local-data-and-exit and permission settings. Each method first hides the loading mask,
 * then builds a non-cancelable AlertDialog on the UI thread, taking its title and button texts
 * from string resources. The shared IS_SHOW_ALERT flag lets only one of these dialogs be open at a
 * time. A call made while another dialog is showing builds a dialog but never shows it, and the
 * flag is cleared in the button handlers.
 */
package com.cyravel.fysdk_api.custom_controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.cyravel.fysdk_api.listener.HttpRequestCallbackListener;
import com.cyravel.fysdk_api.network.NetworkerHelper;
import com.cyravel.fysdk_api.user.UserHelper;
import com.cyravel.fysdk_api.utils.GlobalVarHelper;
import com.cyravel.fysdk_api.utils.LogHelper;
import com.cyravel.fysdk_api.utils.MethodHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * 功能说明：模态弹窗相关功能
 */
public class JAlert {
    /**
     * Set just before show() and cleared in every button handler; since the dialogs cannot be
     * cancelled, a button press is how one closes and reopens the gate.
     */
    private static boolean IS_SHOW_ALERT = false;


    /**
     * 弹出重试弹窗
     */
    public static void showRetryAlert() {

        // Clears the loading overlay first so it does not sit over the dialog; its removal is
        // itself run through runOnUiThread, ahead of the dialog runnable below.
        JLoadingMask.hidenLoadingMask();

        // Dialogs must be created and shown on the UI thread, so these methods can be called from
        // any thread.
        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 创建提示框
                AlertDialog.Builder builder = new AlertDialog.Builder(GlobalVarHelper.getMainActivityObject());
                // Back presses and outside taps cannot dismiss it, so the flag is reset through
                // the button.
                builder.setCancelable(false);
                builder.setTitle(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("tip", "string")));
                builder.setMessage(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("network_error", "string")));

                // 重试按钮，点击后重新发送上一次的请求
                builder.setPositiveButton(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("retry", "string")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogHelper.showLog("重试");
                        // Cleared before resending so that if the retried request fails again, a
                        // new retry dialog can open.
                        IS_SHOW_ALERT = false;

                        // Rebuilds the last request from the map kept in GlobalVarHelper, reading
                        // its URL, JSON body, event name, URL type and callback under fixed keys;
                        // a value stored with another type makes its cast throw
                        // ClassCastException.
                        Map currentRequestInfo = GlobalVarHelper.getCurrentRequestInfo();
                        NetworkerHelper.sendPostRequest((String)currentRequestInfo.get("requestUrl"),
                                               (JSONObject)currentRequestInfo.get("requestData"),
                                               (String)currentRequestInfo.get("requestEventName"),
                                               (Integer) currentRequestInfo.get("requestUrlType"),
                                               (HttpRequestCallbackListener)currentRequestInfo.get("requestListener"));
                    }
                });
                // A second call while a dialog is open reaches this point with the flag set and
                // drops its builder, so the first dialog stays the only one and the later call's
                // message is lost.
                if (!IS_SHOW_ALERT) {
                    IS_SHOW_ALERT = true;
                    builder.show();
                }
            }
        });
    }


    /**
     * 弹出自定义文案确定弹窗
     */
    public static void showConfirmAlert(String msg) {
        JLoadingMask.hidenLoadingMask();

        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 创建提示框
                AlertDialog.Builder builder = new AlertDialog.Builder(GlobalVarHelper.getMainActivityObject());
                builder.setCancelable(false);
                builder.setTitle(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("tip", "string")));
                // The caller's text is shown as given, unlike the retry dialog's fixed network
                // error message.
                builder.setMessage(msg);

                // 确认按钮，点击后关闭提示框
                builder.setNegativeButton(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("confirm", "string")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogHelper.showLog("确认");
                        IS_SHOW_ALERT = false;
                    }
                });
                if (!IS_SHOW_ALERT) {
                    IS_SHOW_ALERT = true;
                    builder.show();
                }
            }
        });
    }

    /**
     * 弹出退出弹窗
     */
    public static void showExitAlert(String msg) {
        JLoadingMask.hidenLoadingMask();

        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 创建提示框
                AlertDialog.Builder builder = new AlertDialog.Builder(GlobalVarHelper.getMainActivityObject());
                builder.setCancelable(false);
                builder.setTitle(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("tip", "string")));
                builder.setMessage(msg);

                // 点击退出游戏后结束Activity并退出进程
                builder.setNegativeButton(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("exit_game", "string")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogHelper.showLog("退出游戏");
                        IS_SHOW_ALERT = false;

                        // Finishes the activity, then ends the process with status 0 so nothing of
                        // the game keeps running.
                        GlobalVarHelper.getMainActivityObject().finish();
                        System.exit(0);
                    }
                });
                // Same gate as the other dialogs, so an exit dialog requested while, say, a retry
                // dialog is open is not shown.
                if (!IS_SHOW_ALERT) {
                    IS_SHOW_ALERT = true;
                    builder.show();
                }
            }
        });
    }

    /**
     * 未登陆，清除本地数据后提示退出
     */
    public static void showClearLocalUserInfoAlert(String msg) {
        JLoadingMask.hidenLoadingMask();

        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 创建提示框
                AlertDialog.Builder builder = new AlertDialog.Builder(GlobalVarHelper.getMainActivityObject());
                builder.setCancelable(false);
                builder.setTitle(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("tip", "string")));
                builder.setMessage(msg);

                // 确认按钮，点击后清除本地用户数据并退出游戏
                builder.setNegativeButton(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("confirm", "string")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogHelper.showLog("清除本地数据");
                        IS_SHOW_ALERT = false;
                        // Local user data is cleared before the activity is finished and the
                        // process exits.
                        UserHelper.clearLocalUserInfo();

                        GlobalVarHelper.getMainActivityObject().finish();
                        System.exit(0);
                    }
                });
                if (!IS_SHOW_ALERT) {
                    IS_SHOW_ALERT = true;
                    builder.show();
                }
            }
        });
    }

    /**
     * 权限设置提示窗
     */
    public static void showPermissionSettingAlert(String msg) {
        JLoadingMask.hidenLoadingMask();

        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 创建提示框
                AlertDialog.Builder builder = new AlertDialog.Builder(GlobalVarHelper.getMainActivityObject());
                builder.setCancelable(false);
                builder.setTitle(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("tip", "string")));
                builder.setMessage(msg);

                // 提示框中有两个按钮，一个是确认（进入应用详情设置权限），一个是取消
                builder.setPositiveButton(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("confirm", "string")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        IS_SHOW_ALERT = false;

                        // The package: scheme with the app's package name points the settings
                        // screen at this app's details page, where the user can grant the
                        // permission.
                        Uri uri= Uri.parse("package:" + MethodHelper.getPackageName());
                        //启动应用详情界面
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                        GlobalVarHelper.getMainActivityObject().startActivity(intent);
                    }
                }).setNegativeButton(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("cancel", "string")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        // Cancel clears the flag and logs, opening nothing.
                        IS_SHOW_ALERT = false;
                        LogHelper.showLog("取消权限授权设置！");
                    }
                });
                if (!IS_SHOW_ALERT) {
                    IS_SHOW_ALERT = true;
                    builder.show();
                }
            }
        });
    }
}
