/*
 * Reads device identifiers and build facts, mostly through the Activity stored in GlobalVarHelper,
 * so that Activity must be set before getIMEI, getWiFiMacAddress or getBundleVersion run. getUUID
 * calls the IMEI, Wi-Fi MAC, serial and pseudo ID readers and turns the first usable result into
 * one prefixed ID. getDeviceInfo joins the model, OS release and app versionName. Each reader logs
 * its result through LogHelper before returning it.
 */
package com.cyravel.fysdk_api.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 获取设备信息
 */
public class DeviceHelper {

    private static final String INSTALLATION = "INSTALLATION";
    private static String sID = null;

    /**
     * 获取IMIE
     * @return IMIE
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI() {
        TelephonyManager tm = (TelephonyManager) GlobalVarHelper.getMainActivityObject().getSystemService(Context.TELEPHONY_SERVICE);
        // Stays null when the device ID is refused, and getUUID then treats the IMEI source as
        // absent.
        String imei = null;
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            // Android 10+ 或没有读取手机状态的权限
            LogHelper.showLog(e.toString());
        }
        LogHelper.showLog("IMEI is : " + imei);
        return imei;
    }

    /**
     * 获取已连接的WiFi MAC
     * @return WiFi MAC
     */
    public static String getWiFiMacAddress() {
        WifiManager wifi = (WifiManager) GlobalVarHelper.getMainActivityObject().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String macAddress = info.getMacAddress();
        LogHelper.showLog("WiFi Mac Address is : " + macAddress);
        return macAddress;
    }

    /**
     * 获取设备伪唯一ID
     * @return 伪唯一ID
     */
    public static String getPesudoUniqueID() {
        //使用硬件信息拼凑出来的13位号码
        String m_szDevIDShort = "" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); //13 位
        // Each of the 13 digits is one build field's length mod 10: a BRAND of length 7 gives 7,
        // and a field of length 12 gives 2. The result is therefore always 13 digits, but
        // different devices can share it.
        LogHelper.showLog("Pesudo Unique ID is : " + m_szDevIDShort);
        return m_szDevIDShort;
    }

    /**
     * 获取设备序列号
     * @return 序列号
     */
    @SuppressLint("MissingPermission")
    public static String getSerialNumber() {
        // Stays empty below API 26 or when getSerial is refused, so getUUID skips the serial
        // source in those cases.
        String serial = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                serial = Build.getSerial();
            } catch (SecurityException e) {
                // Android 10+ 或没有读取手机状态的权限
                LogHelper.showLog(e.toString());
            }
        }
        LogHelper.showLog("Serial Number is : " + serial);
        return serial;
    }

    /**
     * 获取设备唯一ID
     * @return 唯一ID
     */
    public static String getUUID() {
        // Sources are tried in the order IMEI, MAC, serial, pseudo ID, and the first non-empty one
        // wins. Its prefix records which source was used, so a device with no IMEI but a readable
        // MAC gets "mac_" followed by that address.
        String uuid = "unknown";
        // All four sources are read before choosing; a source the system refuses counts as empty.
        String imei = getIMEI();
        String mac = getWiFiMacAddress();
        String serial = getSerialNumber();
        String pesudoId = getPesudoUniqueID();
        if (imei != null && imei.length() > 0) {
            uuid = "imei_" + imei;
        } else if (mac != null && mac.length() > 0 && !"02:00:00:00:00:00".equals(mac)) { // Android 6+ 不提供真实MAC
            uuid = "mac_" + mac;
        } else if (serial != null && serial.length() > 0) {
            uuid = "serial_" + serial;
        } else if (pesudoId != null && pesudoId.length() > 0) {
            uuid = "pesudo_" + pesudoId;
        }
        LogHelper.showLog("UUID is : " + uuid);
        return uuid;
    }

    /**
     * 获取设备型号
     * @return 型号
     */
    public static String getDeviceModel() {
        String model = Build.MODEL;
        LogHelper.showLog("设备型号：" + model);
        return model;
    }

    /**
     * 获取系统版本号
     * @return 系统版本号
     */
    public static String getOSVersion() {
        String version = Build.VERSION.RELEASE;
        LogHelper.showLog("系统版本：" + version);
        return version;
    }

    /**
     * 获取当前App包版本号（versionName）
     * @return 包版本号
     */
    public static String getBundleVersion() {
        // Stays empty if the package lookup fails, so the device info string still gets a value.
        String version = "";
        try {
            version = GlobalVarHelper.getMainActivityObject().getPackageManager().getPackageInfo(GlobalVarHelper.getMainActivityObject().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogHelper.showLog("包版本号：" + version);
        return version;
    }

    /**
     * 获取设备基本信息
     * @return 设备基本信息
     */
    public static String getDeviceInfo() {
        // A model "M1", release "10" and versionName "1.0.3" give "M1_10_1.0.3"; an empty
        // versionName leaves a trailing underscore.
        String deviceInfo = getDeviceModel() + "_" + getOSVersion() + "_" + getBundleVersion();
        LogHelper.showLog("设备信息：" + deviceInfo);
        return deviceInfo;
    }
}
