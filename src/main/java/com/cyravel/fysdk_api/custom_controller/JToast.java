/*
 * Shows a short toast with the given text on the UI thread, so it can be called from any thread.
 */
package com.cyravel.fysdk_api.custom_controller;

import android.view.Gravity;
import android.widget.Toast;

import com.cyravel.fysdk_api.utils.GlobalVarHelper;

public class JToast {
    public static void showToast(String msg){
        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(GlobalVarHelper.getMainActivityObject(), msg, Toast.LENGTH_SHORT);
                // Anchored bottom center and lifted 100 pixels from the bottom edge.
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
                toast.show();
            }
        });
    }
}
