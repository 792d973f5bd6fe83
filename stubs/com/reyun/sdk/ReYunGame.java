// Stand-in for the ReYun analytics SDK's ReYunGame: init only keeps and logs the key and channel.
package com.reyun.sdk;

import android.content.Context;
import android.util.Log;

public class ReYunGame {
    public static String appKey;
    public static String channelId;

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        ReYunGame.appKey = appKey;
        ReYunGame.channelId = channelId;
        Log.i("ReYunGame", "initWithKeyAndChannelId appKey=" + appKey + " channelId=" + channelId);
    }
}
