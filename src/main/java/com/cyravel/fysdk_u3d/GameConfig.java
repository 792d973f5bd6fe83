/*
 * Holds the startup settings that the SDK setup reads as static fields: app ids and keys, the
 * channel, the debug flag, store public keys, product ids and Lobi links. initGameConfig must run
 * first with an Activity, because it stores that Activity and then reads the APP_DEBUG and
 * CHANNEL_ID meta-data of the application through it. The debug flag then picks the debug or
 * release app and tracking keys. The channel checks compare the stored channel string with the
 * channel constants, and read the meta-data again only while that string is null or empty.
 */
package com.cyravel.fysdk_u3d;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;

public  class GameConfig
{
	public static String appId = "YOUR_APP_ID";
	/**
	 * Set only by initGameConfig, to the debug or release value picked by bDebug; null until then.
	 */
	public static String appKey;
	public static boolean bDebug;
	/**
	 * Holds the CHANNEL_ID meta-data value; null before initGameConfig, and empty if reading the
	 * meta-data failed.
	 */
	public static String channelIDStr;
	public static String reYunKey;
    public static String appsFlayerKey = "YOUR_APPSFLYER_KEY";  //APPSFLYER的key

	//注意：
	//1.channel可以是：
	//1.CHAN_GOOGLE = "ANDROID-GOOGLE";
	//2.CHAN_AMAZON = "ANDROID-AMAZON";
	//3.CHAN_AUGAME = "ANDROID-AU";
	//4.CHAN_MOBGAME = "ANDROID-MOB";
	//
    public static String MOBGAME_APP_KEY = "YOUR_MOBGAME_APP_KEY";
    //google public key
	public static String GOOGLE_PLAY_PUBLIC_KEY =
"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkmb/bTiTYw3rY7BWVH"+
"N95Q99xr9KKnm0WjX1ubbbZZO3pMnKWmD/CfdK+i/6s9xX8D2JwreS1dMpCABW1"+
"2k8jkmBcsNszfy3iOAQCoLqOpdeyNNH3k/Z2RJT+D6ikCDwqGafCv1jYhhWFb+o"+
"8/8ibxSVcw+aTi8aJxy+5dvnRrhdQAoA7EBet0yX/+9FppOXsFYczT4EoWVimYQIS"+
"XXlpwJXa8PkPQRH3UOM4ZNX+vAHu+fvvRLeHE5hOciWygfcI+T/S52y9C5hNRS3w"+
"0PEBF692mQ9d04uVOiEU/L2ib2s1H5F8A/uX3QjorVAjcogn38aINL4KXwPTiU1SM"+
"koGQIDAQAB";
    //支付的商品
    public static  ArrayList<String> payInfos = new ArrayList<String>();
    public static  ArrayList<String> payInfos_auGame = new ArrayList<String>();
    /**
     * The channel checks compare these with equals, so a CHANNEL_ID must match one exactly, case
     * included.
     */
    public static String CHAN_MOBGAME = "ANDROID-MOB";
    public static String CHAN_GOOGLE = "ANDROID-GOOGLE";
    public static String CHAN_AMAZON = "ANDROID-AMAZON";
    public static String CHAN_AUGAME = "ANDROID-AU";

	//auGame  相关信息
	static String AUGAME_PUBLIC_KEY;
    /**
     * Set first in initGameConfig; every meta-data read goes through it, so those reads fail while
     * it is null.
     */
    private static Activity curActivity;


    //Lobi 官方相关的
    public static String LOBI_PACKAGE_NAME = "com.kayac.nakamap";
    public static String LOBI_GAMEPAGE_ID = "bakusan_genryo";
    /**
     * Each Lobi URL has one %s, which LobiSdk fills with LOBI_GAMEPAGE_ID; the app URL is used
     * only when the Lobi package can be launched.
     */
    public static String LOBI_APP_URL = "lobi://game_community?gameId=%s";
    public static String LOBI_URL_STR = "https://web.lobi.co/special/community-lp/%s";

    public static void initGameConfig(Activity activity) throws Exception {
        curActivity = activity;
        // curActivity must be stored before these two reads. An exception from bDebugMode leaves
        // this method, while getChannnelID catches its own and yields an empty string.
        bDebug = bDebugMode();
        channelIDStr  = getChannnelID();
		  //auGame
		  AUGAME_PUBLIC_KEY =  "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4vwHQnMhXmMuEazhMQyOAp7" +
							"nfotN3sp0s040UxW7/YVC5zmTO1pvu7uqpvrfU6ed6rIEkOVLWh585lxSQmHdBCAP81VF" +
							"prirQS09gmJF+WMbmF+F+5oyvcoSPDhRgkO17fOMKfMCQtw1FqqDxskEffniuynPjP7NJ" +
							"peEh5Om6U7dlnetneDzQnmAnQ6unLDHa/ycZSfYra1lpyzsodFD8eOmTZKIWy+tYRuih6" +
							"BoRMw7zTjh+CA3EEvLQ9n81n2Q+jiOQEopZjVTwP5j3rw6UhAFim40AcsUuHLNyJyT2sP" +
							"5G5/DdhfOVC70C5vqnhVY9FCWJtvgfOIBRwEhZP9ruQIDAQAB";

        // A new list on each call, so calling initGameConfig again does not add the six product
        // ids twice.
        payInfos =   new ArrayList<String>();
        payInfos.add("com.cyravel.tthl_120");
        payInfos.add("com.cyravel.tthl_480");
        payInfos.add("com.cyravel.tthl_1200");
        payInfos.add("com.cyravel.tthl_2400");
        payInfos.add("com.cyravel.tthl_6000");
        payInfos.add("com.cyravel.tthl_9800");


        if (bDebug)
        {
            //测试版的key
            appKey = "YOUR_DEBUG_APP_KEY";
            reYunKey = "YOUR_DEBUG_REYUN_KEY";

        }else
        {
            //发布版的KEY
            appKey = "YOUR_RELEASE_APP_KEY";
            reYunKey = "YOUR_RELEASE_REYUN_KEY";

        }
    }
    public static boolean isAmazonChannel()
    {
        // Example: before initGameConfig both channelIDStr and curActivity are null, so
        // getChannnelID catches the resulting exception, returns an empty string, and this check
        // returns false; the three checks below behave the same way.
        if(channelIDStr != null && !channelIDStr.isEmpty())
        {
            return channelIDStr.equals(CHAN_AMAZON);
        }else
        {
            return  getChannnelID().equals(CHAN_AMAZON);
        }
    }
    public static boolean isGoogleChannel()
    {
        if(channelIDStr != null && !channelIDStr.isEmpty())
        {
           return channelIDStr.equals(CHAN_GOOGLE);
        }else
        {
            return  getChannnelID().equals(CHAN_GOOGLE);
        }
    }
    public static boolean isAuGameChannel()
    {
        if(channelIDStr != null && !channelIDStr.isEmpty())
        {
            return channelIDStr.equals(CHAN_AUGAME);
        }else
        {
            return  getChannnelID().equals(CHAN_AUGAME);
        }
    }
    public static boolean isMobGameChannel()
    {
        if(channelIDStr != null && !channelIDStr.isEmpty())
        {
            return channelIDStr.equals(CHAN_MOBGAME);
        }else
        {
            return  getChannnelID().equals(CHAN_MOBGAME);
        }
    }

    public static boolean checkDevelopMode(String identifer) {
	    return  identifer.contains("-TEST");
    }
    public static boolean checkStageMode(String identifer) {
        return  identifer.contains("-STAGE");
    }
    /**
     * An identifier with both markers counts as develop and stage but not prod; "1.2-TEST" gives
     * develop true, stage false and prod false.
     */
    public static boolean checkProdMode(String identifer) {
        return   !identifer.contains("-TEST")  && !identifer.contains("-STAGE");
    }

    private static Boolean bDebugMode() throws Exception
    {

        // Bundle.getBoolean returns false when APP_DEBUG is absent, so a manifest without that
        // entry gives the release configuration.
        return getMetaDataBooleanApplication("APP_DEBUG");


    }
    private static String  getChannnelID()
    {
        try {
            // A missing or empty CHANNEL_ID falls back to ANDROID-GOOGLE; any exception, such as a
            // null Activity or no meta-data bundle, is logged and gives an empty string.
            return getMetaDataStringApplication("CHANNEL_ID", CHAN_GOOGLE);

        } catch (Exception e) {

            Log.d("error",e.toString());
            return "";
        }
            }
    private static String getAppFlyerKey()
    {
        try {
            // Same pattern as getChannnelID, but a missing APP_FLYER entry falls back to an empty
            // string.
            return getMetaDataStringApplication("APP_FLYER", "");

        } catch (Exception e) {

            Log.d("error",e.toString());
            return "";
        }
    }

    // 读取 meta-data 字符串，为空时返回默认值
    private static String getMetaDataStringApplication(String key, String defaultValue) throws Exception {
        // metaData is null when the application declares no meta-data, and this line then throws;
        // a value stored under another type makes getString return null, so the default is used.
        String value = curActivity.getPackageManager().getApplicationInfo(
                curActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        if (value != null && !value.isEmpty()) {
            return value;
        }
        return defaultValue;
    }

    private static Boolean getMetaDataBooleanApplication(String key) throws Exception {
        return curActivity.getPackageManager().getApplicationInfo(
                curActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean(key);
    }
}
