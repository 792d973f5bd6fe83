package com.cyravel.fysdk_api.utils;

import android.app.Activity;

import com.cyravel.fysdk_api.listener.OnPermissionListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * 全局变量逻辑
 */
public class GlobalVarHelper {

    /**
     * Separate from IS_OPEN_LOG_OUTPUT: turning on develop mode does not turn on log output.
     */
    private static boolean IS_DEBUG;
    private static Activity mainActivity;
    private static OnPermissionListener ON_PERMISSION_LISTENER;
    /**
     * The String fields start as "", so getters return "" rather than null until set. The setters
     * still accept null.
     */
    private static String CP_ID = "";
    private static String CP_KEY = "";
    private static String GOOGLE_PUBLIC_KEY = "";
    private static String AU_PUBLIC_KEY = "";
    /**
     * Null until setGoogleProducts is called. The list is stored as given, so later changes by the
     * caller show through.
     */
    private static ArrayList GOOGLE_PRODUCTS;
    private static String CHANNEL_ID = "";
    private static String PAY_PLUGIN_TYPE = "";
    /**
     * Null until setCurrentRequestInfo is called. The map is stored as given.
     */
    private static Map CURRENT_REQUEST_INFO;
    /**
     * While true, every heartbeat tick is skipped without sending.
     */
    private static boolean REQUEST_LOCK;
    /**
     * Heartbeats are sent only while this is true. These plain statics are also read from the
     * heartbeat Timer thread.
     */
    private static boolean IS_LOGINED;
    /**
     * Defaults to false, so LogHelper prints nothing until setIsOpenLogOutput(true).
     */
    private static boolean IS_OPEN_LOG_OUTPUT;

    /**
     * 是否打开 Log 信息
     * @param isOpen 是否打开
     */
    public static void setIsOpenLogOutput(boolean isOpen) {
        IS_OPEN_LOG_OUTPUT = isOpen;
    }

    /**
     * 获取是否打开 Log 信息
     * @return 是否打开
     */
    public static boolean getIsOpenLogOutput() {
        return IS_OPEN_LOG_OUTPUT;
    }

    /**
     * 设置开发模式
     * @param isDevelopMode 是否开发模式
     */
    public static void setDevelopMode(boolean isDevelopMode) {
        IS_DEBUG = isDevelopMode;
    }

    /**
     * 获取开发模式
     * @return 是否开发模式
     */
    public static boolean getDevelopMode() {
        return IS_DEBUG;
    }

    /**
     * 设置 CP ID
     * @param cpId CP ID
     */
    public static void setCpId(String cpId) {
        CP_ID = cpId;
    }

    /**
     * 获取 CP ID
     * @return CP ID
     */
    public static String getCpId() {
        return CP_ID;
    }

    /**
     * 设置 CP Key
     * @param cpKey CP Key
     */
    public static void setCpKey(String cpKey) {
        CP_KEY = cpKey;
    }

    /**
     * 获取 CP Key
     * @return CP Key
     */
    public static String getCpKey() {
        return CP_KEY;
    }

    /**
     * 设置主Activity对象
     * @param activityObject 主Activity对象
     */
    public static void setMainActivityObject(Activity activityObject) {
        mainActivity = activityObject;
    }

    /**
     * 获取主Activity对象
     * @return 主Activity对象
     */
    public static Activity getMainActivityObject() {
        return mainActivity;
    }

    /**
     * 设置 Google 公钥
     */
    public static void setGooglePublicKey(String googlePublicKey) {
        GOOGLE_PUBLIC_KEY = googlePublicKey;
    }

    /**
     * 获取 Google 公钥
     * @return Google 公钥
     */
    public static String getGooglePublicKey() {
        return GOOGLE_PUBLIC_KEY;
    }

    /**
     * 设置 AU 公钥
     */
    public static void setAuPublicKey(String auPublicKey) {
        AU_PUBLIC_KEY = auPublicKey;
    }

    /**
     * 获取 AU 公钥
     * @return AU 公钥
     */
    public static String getAuPublicKey() {
        return AU_PUBLIC_KEY;
    }

    /**
     * 设置 Google 商品
     */
    public static void setGoogleProducts(ArrayList<String> products) {
        GOOGLE_PRODUCTS = products;
    }

    /**
     * 获取 Google 商品
     * @return Google 商品
     */
    public static ArrayList<String> getGoogleProducts() {
        return GOOGLE_PRODUCTS;
    }

    /**
     * 设置 渠道 ID
     * @param channelId 渠道 ID
     */
    public static void setChannelId(String channelId) {
        CHANNEL_ID = channelId;
    }

    /**
     * 获取 渠道 ID
     * @return 渠道 ID
     */
    public static String getChannelId() {
        return CHANNEL_ID;
    }

    /**
     * 设置支付插件类型
     * @param payPluginType 支付插件类型
     */
    public static void setPayPluginType(String payPluginType) {
        PAY_PLUGIN_TYPE = payPluginType;
    }

    /**
     * 获取支付插件类型
     * @return 支付插件类型
     */
    public static String getPayPluginType() {
        return PAY_PLUGIN_TYPE;
    }

    /**
     * 设置当前请求信息
     * @param requestInfo 当前请求信息
     */
    public static void setCurrentRequestInfo(Map requestInfo) {
        CURRENT_REQUEST_INFO = requestInfo;
    }

    /**
     * 获取当前请求信息
     * @return 当前请求信息
     */
    public static Map getCurrentRequestInfo() {
        return CURRENT_REQUEST_INFO;
    }

    /**
     * 设置请求锁
     * @param isLocked 是否加锁
     */
    public static void setRequestLock(boolean isLocked) {
        REQUEST_LOCK = isLocked;
    }

    /**
     * 获取请求锁
     * @return 是否加锁
     */
    public static boolean getRequestLock() {
        return REQUEST_LOCK;
    }

    /**
     * 设置是否登录
     * @param isLogined 是否登录
     */
    public static void setIsLogined(boolean isLogined) {
        IS_LOGINED = isLogined;
    }

    /**
     * 获取是否登录
     * @return 是否登录
     */
    public static boolean getIsLogined() {
        return IS_LOGINED;
    }

    /**
     * 设置权限请求结果监听器
     * @param listener 接口实现类
     */
    public static void setOnPermissionListener(OnPermissionListener listener) {
        ON_PERMISSION_LISTENER = listener;
    }

    /**
     * 获取权限请求结果监听器
     */
    public static OnPermissionListener getOnPermissionListener() {
        return ON_PERMISSION_LISTENER;
    }

}
