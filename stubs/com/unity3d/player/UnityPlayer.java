// Stand-in for the Unity engine's UnityPlayer: an empty view for the Unity screen (no engine runs)
// and UnitySendMessage, which only prints and logs the message it would hand to the game.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "UnitySendMessage " + gameObject + "." + method + " " + message;
        System.out.println(line);
        Log.i("UnityPlayer", line);
    }
}
