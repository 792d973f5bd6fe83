/*
 * Thin static wrappers around the AppsFlyerLib singleton, passing the main activity from
 * GlobalVarHelper as context where the library call takes one. Tracking is started with the app
 * key, after which purchase and custom events, the currency code and the customer user id are
 * handed straight to the library.
 */
package com.cyravel.fysdk_api.ad_tracking.appsflyer;

import android.app.Activity;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.cyravel.fysdk_api.utils.GlobalVarHelper;

import java.util.Map;

/**
 * *Information about AppsFlyer SDK initialization and use
 */
public class AppsFlyerHelper {

    //这里的appKey为AppsFlyer的key，需要配置
    public static void initAppsFlayerSDK(String appKey,String af_id) {

        // Starts tracking against the Application of the main activity, then turns off IMEI and
        // Android ID collection on the same instance.
        AppsFlyerLib.getInstance().startTracking(GlobalVarHelper.getMainActivityObject().getApplication(), appKey);
        // Disable IMEI collection
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        // Disable Android ID collection
        AppsFlyerLib.getInstance().setCollectAndroidID(false);

    }

    //发送充值成功的付费事件
    public static void trackRevenue(Map eventValues) {
        // Reports under the library's standard purchase event name; the map is forwarded as given.
        AppsFlyerLib.getInstance().trackEvent(GlobalVarHelper.getMainActivityObject(), AFInAppEventType.PURCHASE, eventValues);

    }

    //其它事件上报
    public static void otherCustomTrackEvent(String eventName, Map eventValues) {
        AppsFlyerLib.getInstance().trackEvent(GlobalVarHelper.getMainActivityObject(), eventName, eventValues);
    }


    //设置货币符号
    public static void setCurrencyCode(String currencyCode){
        AppsFlyerLib.getInstance().setCurrencyCode(currencyCode);
    }

    //获取AppsFlyerUID
    public static  String getAppsFlyerUID() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(GlobalVarHelper.getMainActivityObject());
    }

    //设置CustomerUserId
    public static void setCustomerUserId(String af_custom_id) {
        AppsFlyerLib.getInstance().setCustomerUserId(af_custom_id);
    }

    // 传递AF的归因返回的data
    public static void sendDeepLinkData(Activity activity){
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
    }
}
