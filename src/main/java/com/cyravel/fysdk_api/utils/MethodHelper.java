/*
 * Static helpers for the SDK: input checks that show a toast when they fail, device and app facts
 * read from the platform, JSON conversion to and from strings, maps and private preferences files,
 * a rating dialog that sends the user to a store page, and manifest meta-data lookups for language
 * and server URLs. Most methods reach the platform through the activity from
 * GlobalVarHelper.getMainActivityObject(), so that activity must be set before they are called.
 * Language and server lookups go through getMetaDataValueByKey, and getDataFromLocal parses what
 * saveDataToLocal wrote.
 */
package com.cyravel.fysdk_api.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cyravel.fysdk_api.custom_controller.JToast;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MethodHelper {
    /*
    验证邮箱地址（仅检查是否为空）
     */
    public static boolean verifyEmailAddress(String email) {
        boolean isRight = true;
        // Only the length is checked, so any non-empty string passes, and a null email throws
        // NullPointerException. The toast text is the "email_empty" string resource, found by name
        // through getResId.
        if (email.length() <= 0) {
            isRight = false;
            JToast.showToast(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("email_empty", "string")));
        }
        return isRight;
    }

    /*
    验证密码（仅检查是否为空）
     */
    public static boolean verifyPassword(String password) {
        boolean isRight = true;
        // As with the email check, an empty string fails and shows the "password_empty" resource
        // text, and a null password throws.
        if (password.length() <= 0) {
            JToast.showToast(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("password_empty", "string")));
            isRight = false;
        }
        return isRight;
    }

    /*
    验证密码是否相等
     */
    public static boolean passwordIsEqualConfirmPassword(String password,String confirmPassword) {
       boolean isEqual = true;
        // String.equals is case-sensitive, so "Abc" and "abc" count as different and show the
        // mismatch toast. The password must not be null; a null confirmPassword just counts as
        // unequal.
        if (!password.equals(confirmPassword)) {
            JToast.showToast(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("password_no_equal", "string")));
            isEqual = false;
        }
        return isEqual;
    }

    /*
    获取系统语言
     */
    public static String getCurrentOSLanguage() {
        String language = "";
        Locale locale;
        // From API 24 the first entry of the user's locale list is used; older versions read the
        // single default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果版本>=24
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String currentLanguage = locale.getLanguage();
        String region = locale.getCountry();
        // Maps language and region to the SDK's short codes: en becomes "en", zh with region TW
        // becomes "tw", zh with any other region (for example CN or HK) becomes "cn", and ko
        // becomes "ko".
        if ("en".equals(currentLanguage)) {
            language = "en";
        } else if ("zh".equals(currentLanguage)) {
            if ("TW".equals(region)) {
                language = "tw";
            } else {
                language = "cn";
            }
        } else if ("jp".equals(currentLanguage)) {
            language = "jp";
        } else if ("ko".equals(currentLanguage)) {
            language = "ko";
        } else {
            // Any language not matched above, such as fr, yields "jp", so the method never returns
            // an empty string.
            language = "jp";
        }
        return language;
    }

    /*
   MD5摘要（十六进制小写字符串）
    */
    public static String MD5(String str) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes() uses the platform default charset, so non-ASCII input is hashed as those
            // encoded bytes.
            byte[] btInput = str.getBytes();
            //获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            //使用指定的字节更新摘要
            mdInst.update(btInput);
            //获得摘要
            byte[] md = mdInst.digest();
            //把摘要转换成十六进制的字符串形式
            int j = md.length;
            // Each digest byte becomes two hex characters, so the 16-byte MD5 digest gives a
            // 32-character string.
            char str1[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int, but masking with 0xf after the shift keeps
                // only the high nibble: byte 0xA3 gives "a" here and "3" on the next line.
                str1[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str1[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was caught, so callers get null instead of a hash.
        return null;
    }

    /*
   JsonObject序列化成String
    */
    public static String serialize(JSONObject jsonObject) {
        // A null object yields an empty string instead of throwing.
        return jsonObject != null ? jsonObject.toString() : "";
    }

    /*
    String反序列化成JsonObject
     */
    public static JSONObject deSerialize(String jsonStr) {
        JSONObject jsonObject = null;
        // An empty string, or text that is not a JSON object, returns null. A null argument throws
        // NullPointerException at isEmpty().
        if (!jsonStr.isEmpty()) {
            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /*
   JSONObject转HashMap
    */
    public static HashMap<String, Object> jsonToHashMap(JSONObject jsonObject) {
        HashMap<String, Object> hashMap = null;
        if (jsonObject != null) {
            String value = null;
            Iterator<String> jsonKeyArray = jsonObject.keys();
            // Keys are first copied into a list and then read back in a second pass.
            ArrayList<String> keyArray = new ArrayList();
            while (jsonKeyArray.hasNext()) {
                String temJsonKey = jsonKeyArray.next();
                keyArray.add(temJsonKey);
            }
            hashMap = new HashMap();
            //取每个key对应的值
            for (int i = 0; i < keyArray.size(); i++) {
                String json_key = keyArray.get(i);
                try {
                    // getString turns each value into text, so {"n":5} maps n to "5" and a nested
                    // object to its JSON text.
                    value = jsonObject.getString(json_key);
                    hashMap.put(json_key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null input returns null rather than an empty map, and a key whose read fails is logged
        // and left out.
        return hashMap;
    }

    /*
获取Android ID
 */
    public static String getAndroidID() {
        // Read through the main activity's content resolver, so that activity must already be set.
        return Settings.Secure.getString(GlobalVarHelper.getMainActivityObject().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /*
    获取包名
     */
    public static String getBundleId(Activity mActivty) {
        return mActivty.getPackageName();
    }

    /*
    获取设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /*
    获取Mac地址
     */
    public static String getMacAddress(Activity mActivity) {
        String macAddress= "";
        WifiManager wifiMan = (WifiManager) mActivity.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        // When the WiFi service is unavailable, the empty default is returned.
        if (wifiMan != null) {
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            macAddress = wifiInf.getMacAddress();
        }
        return macAddress;
    }

    /*
    获取运营商信息（当前固定返回空字符串）
     */
    public static String getCarrierInfo(Activity mActivity) {
        return "";
    }

    /*
    获取App版本号（本地版本）
     */
    public static String getVersionCode() {
        PackageManager pm = GlobalVarHelper.getMainActivityObject().getPackageManager();
        PackageInfo pi;
        String androidVersionCode = "";
        try {
            pi = pm.getPackageInfo(GlobalVarHelper.getMainActivityObject().getPackageName(), 0);
            // The int versionCode is turned into text, so 42 becomes "42". If the package lookup
            // fails, the result stays empty.
            androidVersionCode = "" + pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return androidVersionCode;
    }

    /*
    获取App版本名称（本地版本）
    */
    public static String getVersionName() {
        PackageManager pm = GlobalVarHelper.getMainActivityObject().getPackageManager();
        PackageInfo pi;
        String androidVersionName = "";
        try {
            pi = pm.getPackageInfo(GlobalVarHelper.getMainActivityObject().getPackageName(), 0);
            // Returns versionName as the package declares it; the empty default is kept only when
            // the lookup fails.
            androidVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return androidVersionName;
    }

    /*
    获取系统build号
     */
    public static String getBuildVersion() {
        // If the display string already contains the incremental build id, the whole display
        // string is returned; otherwise only the incremental id is. For example, DISPLAY "ABC.123"
        // with INCREMENTAL "123" returns "ABC.123".
        return Build.DISPLAY.contains(Build.VERSION.INCREMENTAL) ? Build.DISPLAY : Build.VERSION.INCREMENTAL;
    }

    /*
    获取系统版本号
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /*
     打开url
    */
    public static void openURL(Activity mActivity,String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Uri.parse does not validate the text. If no installed app handles the resulting
        // ACTION_VIEW intent, startActivity throws ActivityNotFoundException to the caller.
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        mActivity.startActivity(intent);
    }




    /*
    获取手机屏幕尺寸
     */
    public static String getDeviceResolution(Activity mActivity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Width comes first, so a 1080x1920 portrait screen gives "(1080 * 1920)" as the default
        // display's metrics report it.
        return "("+width+" * "+height+")";
    }

    /*
   判断是否全是数字
    */
    public static boolean isNumeric(String str) {
        // Scans from the last character backward and stops at the first non-digit, so "12a" fails
        // on 'a' at once. An empty string passes, and Character.isDigit also accepts non-ASCII
        // digits.
        for (int i = str.length();--i>=0;) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Only the first listed process whose name equals the package name decides the result. It is
     * true only for IMPORTANCE_BACKGROUND and false for any other importance; it is also false
     * when no such process is listed.
     */
    public static boolean isBackground() {
        ActivityManager activityManager = (ActivityManager) GlobalVarHelper.getMainActivityObject().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(GlobalVarHelper.getMainActivityObject().getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("后台", appProcess.processName);
                    return true;
                } else {
                    Log.i("前台", appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    /*
	获取包名
	 */
    public static String getPackageName() {
        return GlobalVarHelper.getMainActivityObject().getPackageName();
    }

    /*
 * 通过资源类型 和 资源标识 来返回资源Id, 如果找不到, 就返回0
 */
    public static int getResId(String resName, String resType) {
        // The lookup is made in the main activity's own package, so only the host app's resources
        // are found.
        return GlobalVarHelper.getMainActivityObject().getResources().getIdentifier(resName, resType, getPackageName());
    }

    /*
   评分提示框
    */
    public static void starRating(String title,String msg,String confirmBtnText,String cancelBtnText){
        // The dialog is built on the main activity's UI thread, so this method may be called from
        // any thread.
        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(GlobalVarHelper.getMainActivityObject());
                builder.setTitle(title);
                builder.setMessage(msg);
                // With setCancelable(false), the back key and taps outside the dialog do not close
                // it; only the two buttons do, and the negative one just dismisses it.
                builder.setCancelable(false);
                builder.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener()  {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // The confirm button picks a target by package name. One hard-coded package opens
                // a fixed web page in a browser; every other package tries the store app first and
                // falls back to the store's web page.
                builder.setPositiveButton(confirmBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳转到应用市场（Google商店）的详情页去评论此app
                        if ("com.cyravel.tthl.amazon".equals(getPackageName()) ) {
                            //跳转到亚马逊应用市场APP
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://www.amazon.co.jp/dp/B06XTTFBDR/ref=cm_sw_r_tw_dp_x_TwGqzbSM20Y2J"));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            GlobalVarHelper.getMainActivityObject().startActivity(intent);
                        }else{
                            // The inner catch handles the store app not being installed. The outer
                            // catch handles a failed startActivity from either inner path, and
                            // both catches fall back to the same web URL.
                            try {
                                try {
                                    //如果设备没有安装google商店，则抛异常
                                    ApplicationInfo applicationInfo = GlobalVarHelper.getMainActivityObject().getPackageManager().getApplicationInfo("com.android.vending", PackageManager.GET_UNINSTALLED_PACKAGES);
                                    //随后，就可以跳转到商店了
                                    Intent intent = GlobalVarHelper.getMainActivityObject().getPackageManager().getLaunchIntentForPackage("com.android.vending");
                                    ComponentName comp = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
                                    intent.setComponent(comp);
                                    intent.setData(Uri.parse("market://details?id=" + "com.cyravel.tthl"));

                                    GlobalVarHelper.getMainActivityObject().startActivity(intent);
                                } catch (PackageManager.NameNotFoundException e) {   //没有安装商店的异常捕捉
                                    e.printStackTrace();
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("http://play.google.com/store/apps/details?id="+"com.cyravel.tthl"));
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    GlobalVarHelper.getMainActivityObject().startActivity(intent);
                                }
                            } catch (ActivityNotFoundException anfe) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id="+"com.cyravel.tthl"));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                GlobalVarHelper.getMainActivityObject().startActivity(intent);
                            }
                        }
                    }
                });
                builder.show();
            }
        });
    }

    public static void requestPermissions(String[] permissionArray) {
            // One missing permission makes the whole array be requested, including permissions
            // already granted.
            boolean allGranted = true;
            // 检查每个权限是否已经授权
            for (String perm: permissionArray) {
                if (ContextCompat.checkSelfPermission(
                        GlobalVarHelper.getMainActivityObject(),
                        perm) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (!allGranted) {
                for (String perm: permissionArray) {
                    ActivityCompat.shouldShowRequestPermissionRationale(
                                GlobalVarHelper.getMainActivityObject(), perm);
                }
                // Below API 23 nothing is requested. On newer versions, the outcome arrives in the
                // main activity's permission result callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 动态申请权限，返回码用于在结果回调中识别本次申请
                    GlobalVarHelper.getMainActivityObject().requestPermissions(permissionArray,
	                            99999);
                }
            }
    }


    public static String jsonToString (JSONObject jsonObject) {
        return jsonObject != null ? jsonObject.toString() : "";
    }


    /**
     * json形式的字符串转json对象
     * @param jsonStr
     * @return JSONObject
     */
    public static JSONObject stringToJson(String jsonStr) {
        JSONObject json = null;
        if (!jsonStr.isEmpty()) {
            try {
                json = new JSONObject(jsonStr);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }




    /**
     * Each key gets its own private preferences file of the same name. commit() writes
     * synchronously on the calling thread. Nothing is saved when the activity or the object is
     * null.
     */
    public static void saveDataToLocal(String key, JSONObject jsonObject) {
        if (GlobalVarHelper.getMainActivityObject() != null && jsonObject != null) {
            String jsonStr = jsonToString(jsonObject);
            // Written through the base context, while getDataFromLocal reads through the activity.
            // Both open the same app-wide preferences file named by key, and the same key also
            // names the entry inside it.
            SharedPreferences settings = GlobalVarHelper.getMainActivityObject().getBaseContext().getSharedPreferences(key, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, jsonStr);
            editor.commit();
        }
    }

    public static JSONObject getDataFromLocal(String key) {
        // This empty object is returned only when no activity is set. Otherwise a missing entry
        // reads as "", and stringToJson turns that, or unparsable text, into null.
        JSONObject saveJson = new JSONObject();
        if (GlobalVarHelper.getMainActivityObject() != null ) {
            SharedPreferences settings = GlobalVarHelper.getMainActivityObject().getSharedPreferences(key, Context.MODE_PRIVATE);
            String jsonStr = settings.getString(key, "");
            saveJson = stringToJson(jsonStr);
        }
        return saveJson;
    }


    public static JSONObject hashMapToJson(HashMap hashMap) {
        JSONObject jsonObject = new JSONObject();
        if (hashMap != null) {
            // Keys are taken to be strings, and a null map yields an empty object.
            Set<Map.Entry> set = hashMap.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                String oldKey = entry.getKey();
                Object oldValue = entry.getValue();
                try {
                    // An entry that JSONObject.put rejects is logged and left out, while the
                    // remaining entries are still copied.
                    jsonObject.put(oldKey, oldValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    public static String getUseLanguage() {
        // A non-empty LANGUAGE meta-data value overrides the device language; otherwise
        // getCurrentOSLanguage supplies the code.
        String language = MethodHelper.getMetaDataValueByKey("LANGUAGE");
        if (language == null || language.length() == 0) {
            language = MethodHelper.getCurrentOSLanguage();
        }
        return language;
    }


    public static String getDevServerUrl() {
        String dev_url = "";
        // An unset SERVER_URL_DEV entry returns an empty string and logs a reminder instead of
        // failing.
        dev_url = MethodHelper.getMetaDataValueByKey("SERVER_URL_DEV");
        if (dev_url == null || dev_url.length() == 0) {
            dev_url = "";
            LogHelper.showLog("请配置测试服URL！");
        }
        return dev_url;
    }

    public static String getDisServerUrl() {
        String dis_url = "";
        // Same rule as the dev URL, read from SERVER_URL_DIS.
        dis_url =  MethodHelper.getMetaDataValueByKey("SERVER_URL_DIS");
        if (dis_url == null || dis_url.length() == 0) {
            dis_url = "";
            LogHelper.showLog("请配置正式服URL！");
        }
        return dis_url;
    }


    public static String getMetaDataValueByKey(String keyName){
        //从AndroidManifest.xml的meta-data节点下按key读取字符串值，找不到时返回空字符串
        ApplicationInfo ai = null;
        String value_string = "";
        try {
            Activity mainActivty = GlobalVarHelper.getMainActivityObject();
            if (mainActivty != null) {
                // GET_META_DATA is needed for metaData to be filled in. Without an activity, ai
                // stays null and the result is empty.
                ai = mainActivty.getPackageManager().getApplicationInfo(mainActivty.getPackageName(), PackageManager.GET_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bundle bd = ai != null ? ai.metaData : null;
        if (bd != null) {
            // Bundle.getString returns null when the key is missing or holds a non-string value,
            // such as meta-data written as a number, and both cases become an empty string.
            value_string = bd.getString(keyName);
            if (value_string == null) {
                value_string = "";
            }
        } else {
            value_string = "";
        }
        return value_string;
    }


}
