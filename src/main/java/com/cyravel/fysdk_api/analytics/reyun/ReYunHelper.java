/*
 * Initializes the ReYun game SDK with the main activity, an app key and a channel id, in one
 * static call.
 */
package com.cyravel.fysdk_api.analytics.reyun;

import com.cyravel.fysdk_api.utils.GlobalVarHelper;
import com.reyun.sdk.ReYunGame;

public class ReYunHelper {

    //用主Activity初始化热云SDK
    public static void initReYunSDK(String appKey,String channelId){
        ReYunGame.initWithKeyAndChannelId(GlobalVarHelper.getMainActivityObject(), appKey, channelId);

    }
}
