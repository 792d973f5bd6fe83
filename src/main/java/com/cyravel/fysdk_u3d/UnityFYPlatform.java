/*
 * Bridges the Unity game and the FySDK platform SDK: static methods called from Unity start SDK
 * actions, and each success or fail callback of the SDK becomes a message sent to one named Unity
 * GameObject through UnityPlayer.UnitySendMessage. init must run first, since it stores the main
 * Activity, loads GameConfig from the manifest and starts the SDK for the configured channel, plus
 * push and, in release builds, tracking. Results go back as a method name from the constants at
 * the end and a parameter string that parseMapToJson builds from the callback map. Payment is
 * routed by the same channel checks.
 */
package com.cyravel.fysdk_u3d;

import android.app.Activity;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.cyravel.fysdk_api.FySDK;
import com.cyravel.fysdk_api.listener.OnBindingListener;
import com.cyravel.fysdk_api.listener.OnCheckUpdateListener;
import com.cyravel.fysdk_api.listener.OnLoginListener;
import com.cyravel.fysdk_api.listener.OnNoticeListener;
import com.cyravel.fysdk_api.listener.OnPayListener;
import com.cyravel.fysdk_api.push.PushHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityFYPlatform {

    /**
     * Replaced by the data map of each successful tourist or email login.
     */
    private static HashMap<String ,Object> localUserInfo;
    private static Activity curMainActivity;
    /**
     * Name of the Unity GameObject that receives every message; when set to null, sends only print
     * an error.
     */
    private static String ObserverGameObject = "TGameCore";
    public static void setObserverGameObject(String observerGameObject)
    {
        ObserverGameObject = observerGameObject;
    }

    /**
     * If conversion throws JSONException, the trace is printed and the message is still sent with
     * a null parameter.
     */
    public static void unity3dSendMessage( String methodName, HashMap<String ,Object> params )
    {
        String paramJson = null;
        try {
            paramJson = parseMapToJson(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        unity3dSendMessage(methodName,paramJson);
    }

    private static void unity3dSendMessage(String methodName,String param)
    {
        // Sends only when both the receiving object name and the method name are non-null.
        if ((UnityFYPlatform.ObserverGameObject != null) && (methodName != null))
        {
            UnityPlayer.UnitySendMessage(UnityFYPlatform.ObserverGameObject, methodName, param);
        }
        else
        {
            System.out.println("@error: doesnt init unityMsgClass.");
        }
    }

    /**
     * Nested HashMaps become nested JSONObjects through recursion; a put that throws only prints
     * its trace, and that key is left out of the result.
     */
    private static JSONObject getJsonFromMap(HashMap<String ,Object> map)
    {
        JSONObject retJSONObject = new JSONObject();
        for (String key : map.keySet())
        {
            Object val = map.get(key);
            if (val instanceof HashMap<?, ?>)
            {
                val = getJsonFromMap((HashMap) val);
            }
            try
            {
                retJSONObject.put(key, val);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return retJSONObject;
    }

    /**
     * Builds a single-quoted object text by concatenation, in HashMap iteration order: a value
     * whose toString starts with "[" is inserted unquoted, any other value is wrapped in single
     * quotes. Example: {code=0, items=["a","b"]} becomes {'code':'0','items':['a','b']}, since the
     * trailing comma is cut and double quotes turn into single ones.
     */
    private static String parseMapToJson(HashMap<String ,Object> map) throws JSONException
    {
        String json = "{";
        Set<Map.Entry<String, Object>> entrySet = map.entrySet();
        for (Map.Entry<String, Object> entry : entrySet)
        {
            json = json + "'" + entry.getKey() + "':";
            String val = entry.getValue().toString();
            if(val.startsWith("[")){
                json = json + val+ ",";
            }else{
                json = json + "'" + entry.getValue() + "',";
            }
        }
        json = json.substring(0, json.lastIndexOf(","));
        json = json + "}";
        // This also turns every double quote inside a quoted value into a single quote.
        json = json.replace("\"", "'");
        return json;
    }
    /**
     * Expects a flat JSON object text; each value is read with getString and stored as a String
     * under its key. Text that does not parse throws JSONException to the caller.
     */
    private static Map jsonToMap(String jsonStr) throws Exception  {
        //将JSON对象的键值转换为Map
        JSONObject jsonObject = new JSONObject(jsonStr);
        Iterator<String> keyIter = jsonObject.keys();
        String key;
        String value ;
        Map valueMap = new HashMap();
        while (keyIter.hasNext()) {
            key = keyIter.next();
            value = String.valueOf(jsonObject.getString(key));
            valueMap.put(key, value);
        }
            return valueMap;

    }
    public static void init(Activity mainActivity) throws Exception
    {
        // GameConfig must load before the channel checks below, which read the channel it stores.
        curMainActivity = mainActivity;   //这里先保存主的Activity的实例
        //初始化所有配置
        GameConfig.initGameConfig(mainActivity);

        //初始化SDK
        if(GameConfig.isGoogleChannel())
        {
            //Google channel
            FySDK.initSDKWithGoogle(mainActivity, GameConfig.appId
                    ,GameConfig.appKey,
                    GameConfig.bDebug,
                    GameConfig.channelIDStr,
                    GameConfig.GOOGLE_PLAY_PUBLIC_KEY,
                    GameConfig.payInfos
            );
        }else if(GameConfig.isAmazonChannel())
        {
            //Amazon Channel
            FySDK.initSDKWithAmazon(mainActivity, GameConfig.appId,
                    GameConfig.appKey,
                    GameConfig.bDebug,
                    GameConfig.channelIDStr);
        }else if(GameConfig.isAuGameChannel())
        {
            //auGame Channel
            FySDK.initSDKWithAu(mainActivity, GameConfig.appId,
                    GameConfig.appKey,
                    GameConfig.bDebug, GameConfig.channelIDStr,
                    GameConfig.AUGAME_PUBLIC_KEY);
        }else
        {
            //未知渠道时按Google初始化
            FySDK.initSDKWithGoogle(mainActivity, GameConfig.appId
                    ,GameConfig.appKey,
                    GameConfig.bDebug,
                    GameConfig.channelIDStr,
                    GameConfig.GOOGLE_PLAY_PUBLIC_KEY,
                    GameConfig.payInfos
            );
            // This branch also takes a CHANNEL_ID such as ANDROID-MOB, which no branch above
            // tests, and the empty channel left by a failed meta-data read.
            Log.d("error","cannot find channel !!!!");
        }

        //init push
        FySDK.initPushSDK(GameConfig.bDebug);
        //Tracking
        if(!GameConfig.bDebug) {

            // ReYun, AppsFlyer and the JPY currency code are set up only in release builds; the
            // AppsFlyer key comes from the GameConfig field, not from meta-data.
            FySDK.initReYunSDK(GameConfig.reYunKey,GameConfig.channelIDStr);
            FySDK.initAppsFlayerSDK(GameConfig.appsFlayerKey,"");
            FySDK.setCurrencyCode("JPY");
        }

        // SDK log output is switched on only in debug builds.
        if (GameConfig.bDebug)
        {
            //输出日志
            FySDK.openLogOutput();

        }
    }
    public static  void checkUpdate()
    {
        // Forwards the SDK's result map unchanged to Unity, under the success or fail name.
        FySDK.checkUpdate(new OnCheckUpdateListener() {

            //获取结果  成功
            @Override
            public void fySdkCheckUpdateSuccess(HashMap<String, Object> data) {
                unity3dSendMessage(OnCheckUpdateSuccessNotify, data);
            }

            //获取结果  失败
            @Override
            public void fySdkCheckUpdateFail(HashMap<String, Object> data) {
                unity3dSendMessage(OnCheckUpdateFailNotify, data);
            }
        });
    }


    /**
     * 游客登录
     */
    public static void touristLogin(){
        FySDK.touristLogin(new OnLoginListener() {
            @Override
            public void fySdkLoginSuccess(HashMap<String, Object> data) {
                localUserInfo = data;
                //调用此方法发送消息到U3d
                unity3dSendMessage(OnTouristLoginSuccessNotify, localUserInfo);
                // Unity is notified first; the push alias is then set to the pid read back from
                // the SDK after login.
                setPushAlias(getUserPid()); //设置推送别名
            }

            @Override
            public void fySdkLoginFail(HashMap<String, Object> data) {
                //调用此方法发送消息到U3d
                unity3dSendMessage(OnTouristLoginFailNotify, data);
            }
        });
    }

    //**邮箱登录**//
    public static void login(String email, String pw){
        // An email login goes through FySDK.inherit; on success it follows the tourist flow, but
        // with the email login message names.
        FySDK.inherit(email, pw, new OnLoginListener() {
            @Override
            public void fySdkLoginSuccess(HashMap<String, Object> data) {
                localUserInfo = data;
                //调用此方法发送消息到U3d
                unity3dSendMessage(OnLoginSuccessNotify, localUserInfo);
                setPushAlias(getUserPid());
            }

            @Override
            public void fySdkLoginFail(HashMap<String, Object> data) {
                //调用此方法发送消息到U3d
                unity3dSendMessage(OnLoginFailNotify, data);
            }
        });
    }

    public static void clearLocalUserInfo()
    {
        FySDK.clearLocalUserInfo();
    }
    /**
     * 绑定邮箱
     */
    public static void  bindingEmail(String email,String pw,String retypePw){
        // The SDK takes the retyped password as a third argument; the outcome reaches Unity only
        // as a bind success or fail message.
        FySDK.bindingEmailAddres(email, pw,retypePw, new OnBindingListener() {
            @Override
            public void fySdkBindingSuccess(HashMap<String, Object> data) {
                unity3dSendMessage(OnBindSuccessNotify, data);
            }

            @Override
            public void fySdkBindingFail(HashMap<String, Object> data) {
                unity3dSendMessage(OnBindFailNotify, data);
            }
        });
    }

    /**
     * 判断是否已经绑定邮箱
     */
    public static  boolean checkBindingState(){
        return FySDK.isBindingEmailAddres();
    }

    /**
     * 重置密码
     */
    public static void resetPassword(String oldPw,String newPw,String retypePw){
        // The SDK reports through a login listener here, and its two callbacks are sent under the
        // reset password names.
        FySDK.resetPassword(oldPw, newPw, retypePw, new OnLoginListener() {
            @Override
            public void fySdkLoginSuccess(HashMap<String, Object> data) {
                unity3dSendMessage(OnResetPwSuccessNotify, data);
            }

            @Override
            public void fySdkLoginFail(HashMap<String, Object> data) {
                unity3dSendMessage(OnResetPwFailNotify, data);
            }
        });
    }


    /**
     * 调用支付接口
     * @serverId 服务器id
     * @orderId cp自己的订单id
     */
    public static String pay(String payCode,String serverId,String orderId){
        // This local map shadows the GameConfig product list of the same name and carries only the
        // order id and server id to the SDK.
        HashMap<String, String> payInfos = new HashMap<String,String>();
        payInfos.put("gameOrderId",orderId);
        payInfos.put("serverId",serverId);
        if(GameConfig.isGoogleChannel())
        {
            FySDK.googlePay(payCode, payInfos, new OnPayListener() {
                @Override
                public void fySdkPaySuccess(HashMap<String, Object> data) {
                    unity3dSendMessage(OnPaySuccessNotify, data);
                }

                @Override
                public void fySdkPayFail(HashMap<String, Object> data) {
                    unity3dSendMessage(OnPayFailNotify, data);
                }
            });

        }else if(GameConfig.isAmazonChannel())
        {

            FySDK.amazonPay(payCode, payInfos, new OnPayListener() {
                @Override
                public void fySdkPaySuccess(HashMap<String, Object> data) {
                    unity3dSendMessage(OnPaySuccessNotify, data);
                }

                @Override
                public void fySdkPayFail(HashMap<String, Object> data) {
                    unity3dSendMessage(OnPayFailNotify, data);
                }
            });

        }else if(GameConfig.isAuGameChannel())
        {
            FySDK.auPay(payCode, payInfos, new OnPayListener() {
                @Override
                public void fySdkPaySuccess(HashMap<String, Object> data) {
                    unity3dSendMessage(OnPaySuccessNotify, data);
                }

                @Override
                public void fySdkPayFail(HashMap<String, Object> data) {
                    unity3dSendMessage(OnPayFailNotify, data);
                }
            });

        }else
        {
            // With no matching channel, no payment starts and Unity receives no message.
            Log.d("error","cannot find channel !!!!");
        }
        // Always returns an empty string at once; the payment outcome reaches Unity later through
        // the pay messages.
        return "";
    }

    /**
     * 获取公告信息
     */
    public static  void getNoticeMsg()
    {
        FySDK.getNoticeMsg(new OnNoticeListener() {
            @Override
            public void fySdkGetNoticeSuccess(HashMap<String, Object> data) {
                unity3dSendMessage(OnGetNoticeSuccessNotify, data);
            }

            @Override
            public void fySdkGetNoticeFail(HashMap<String, Object> data) {
                unity3dSendMessage(OnGetNoticeFailNotify, data);
            }
        });
    }

    /**
     * 添加已登录的服务器ID
     */
    public static void addLoginServerId(String serverId){
        FySDK.addLoginedServerId(serverId);
    }

    /**
     * 获取已登录的服务器列表（逗号分隔）
     */
    public static String getLoginedServerList(){
        ArrayList<String> serverList = FySDK.getLoginedServerList();
        String ret_str = "";
        for (String server:serverList
        ) {
            // Example: ["s1","s2"] builds "s1,s2," and the trailing comma is cut to give "s1,s2";
            // an empty list leaves "" and the cut is skipped.
            ret_str += server+",";
        }
        if (ret_str.lastIndexOf(",") >= 0){
            ret_str = ret_str.substring(0, ret_str.lastIndexOf(","));
        }
        return ret_str;
    }


    /**
     * 游戏相关事件汇报
     * @eventName 事件名称
     * @eventInfo 事件相关备注
     */
    public static void eventReport(String eventName, String eventInfo) {
        FySDK.report(eventName, eventInfo);
    }
    /**
     * 游戏自定义事件汇报
     * @eventName 事件名称
     * @eventInfo 自定义事件键值对 因为json 传递不能是Map，所以转换统一传过来
     */
    public static void trackCustomEvent(String eventName, String eventInfo) throws Exception
    {
        // eventInfo must be a JSON object text, since jsonToMap turns it into the map the SDK
        // takes; a parse failure propagates to the caller.
        FySDK.otherCustomTrackEvent(eventName,jsonToMap(eventInfo));
    }
    /**
     * 获取用户pid
     */
    public static String  getUserPid(){
        return FySDK.getUserPid();
    }

    public static String  getUserEmail(){
        return FySDK.getUserEmail();
    }

    /**
     *游戏获取当前渠道号
     *
     */
    public static  String getChannelIDStr() {
        // These getters return GameConfig values, which hold their set values only after init;
        // before it the channel is null and the debug flag false.
        return GameConfig.channelIDStr;
    }

    /**
     *游戏获取当前是否是Debug
     *
     */
    public static boolean getIsDebug() {
        return GameConfig.bDebug;
    }

    /**
     *游戏获取gameID
     *
     */
    public static String getGameIDStr() {
        return GameConfig.appId;
    }

    /**
     * 游戏调用 设置Push Alias
     */

    public static void setPushAlias(String alias)
    {
        FySDK.setPushAlias(alias);
    }
    /**
     * 获取VersionName
     */
    public static String getAppVersion()
    {
        return FySDK.getVersionName();
    }
    public static String getAppVersionCode()
    {
        return FySDK.getVersionCode();
    }
    /**
     * 打开Lobi官方社区 Android
     */
    public static void openOfficialCommunity_android() {
        // Uses the Activity stored by init, so init must have run before this call.
        LobiSdk.openOfficialCommunity(curMainActivity);
    }

    public static void addLocalNotificationByType(String type
            , String text
            , String first_title
            , String delay
            , String multiple
            , String timeSame)
    {
        // type is parsed as a long and must be a decimal integer, or NumberFormatException is
        // thrown.
        PushHelper.addLocalNotification(timeSame, Long.parseLong(type), first_title, text);
    }



    public static void removeAllLocalNotification() {
        PushHelper.clearLocalNotifications();
    }



    /**
     * Each string is also the Unity method name called on the receiving object, in success and
     * fail pairs per operation.
     */
    private static String OnLoginSuccessNotify = "OnLoginSuccessNotify";
    private static String OnLoginFailNotify = "OnLoginFailNotify";
    private static String OnTouristLoginSuccessNotify = "OnTouristLoginSuccessNotify";
    private static String OnTouristLoginFailNotify = "OnTouristLoginFailNotify";


    private static String OnPaySuccessNotify = "OnPaySuccessNotify";
    private static String OnPayFailNotify  = "OnPayFailNotify";

    private static String OnCheckUpdateSuccessNotify  = "OnCheckUpdateSuccessNotify";
    private static String OnCheckUpdateFailNotify  = "OnCheckUpdateFailNotify";


    private static String OnBindSuccessNotify  = "OnBindSuccessNotify";
    private static String OnBindFailNotify  = "OnBindFailNotify";


    private static String OnResetPwSuccessNotify  = "OnResetPwSuccessNotify";
    private static String OnResetPwFailNotify  = "OnResetPwFailNotify";

    private static String OnGetNoticeSuccessNotify  = "OnGetNoticeSuccessNotify";
    private static String OnGetNoticeFailNotify  = "OnGetNoticeFailNotify";

    private static String OnGetPlatformIdfaSuccess  = "OnGetPlatformIdfaSuccess";

    /**
     * Google Advertising ID(IDFA alternative)
     */
    public static void asyncGetPlatformIdfa() {
        // Each call starts a single-thread executor, shut down once its lookup ends, so the lookup
        // runs off the caller's thread. On failure only the stack trace is printed, and Unity
        // receives nothing.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Needs the Activity stored by init; the id string is sent to Unity as it is,
                    // without JSON conversion.
                    String id = AdvertisingIdClient.getGoogleAdId(curMainActivity.getApplicationContext());
                    unity3dSendMessage(OnGetPlatformIdfaSuccess, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // shutdown still lets the queued lookup run to its end, then the thread stops.
        executor.shutdown();
    }

    /**
     * AppRateBox
     */

    public static void openAppRateBox(String title,String msg,String likeTxt, String dislikeTxt)
    {
        FySDK.starRating(title,msg,likeTxt,dislikeTxt);
    }

	public static String getCurrentOSLanguage()
	{
		Locale locale = null;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			// On Android N and later the first entry of the user's locale list is used, otherwise
			// the default locale.
			locale = LocaleList.getDefault().get(0);
        } else {
			locale = Locale.getDefault();
        }

		String lang = locale.getLanguage();
		String country = locale.getCountry();

		// Mapping: en gives "en", zh with country TW gives "tw", any other zh gives "cn", so zh-HK
		// gives "cn", ko gives "ko", and every other language gives "jp".
		if ("en".equals(lang)) {
			return "en";
		} else if ("zh".equals(lang)) {
			if ("TW".equals(country)) {
				return "tw";
			} else {
				return "cn";
			}
		} else if ("jp".equals(lang)) {
			return "jp";
		} else if ("ko".equals(lang)) {
			return "ko";
		} else {
			return "jp";
		}
	}
}
