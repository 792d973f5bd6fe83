/*
 * Unity game activity that sets up the FySDK Unity bridge on creation and passes permission
 * results, activity results, resume, stop and destroy events on to FySDK. Its public methods give
 * callers asset reading into a byte array, the app id and key from GameConfig, a loading mask and
 * a develop-mode switch. ReadFile is static and depends on UnityPlayer.currentActivity rather than
 * on this instance.
 */
package com.cyravel.tthl;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.cyravel.fysdk_api.FySDK;
import com.cyravel.fysdk_api.custom_controller.JLoadingMask;
import com.cyravel.fysdk_api.utils.GlobalVarHelper;
import com.cyravel.fysdk_u3d.GameConfig;
import com.cyravel.fysdk_u3d.UnityFYPlatform;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class U3DGameActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from init or from sending deep-link data is caught and ignored, so the
        // activity stays open even if these steps fail.
        try {
            UnityFYPlatform.init(this);
            FySDK.sendDeepLinkData(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // FySDK gets the same arguments after the base class handles them.
        FySDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FySDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FySDK.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FySDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FySDK.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Reads the named asset in full. Each read fills up to byteSize bytes of the buffer, and those
     * bytes are appended to an in-memory stream. byteSize must be positive. For example, a
     * 10,000-byte asset read with byteSize 4096 takes at least three reads, such as 4096, 4096 and
     * 1808, plus the final read that reports end of stream.
     */
    public static byte[] ReadFile(String aFileName, int byteSize) throws IOException {
        // Static, so it needs UnityPlayer.currentActivity to be set.
        InputStream fis = UnityPlayer.currentActivity.getAssets().open(aFileName, AssetManager.ACCESS_BUFFER);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] bytes = new byte[byteSize];
        while (true) {
            int len = fis.read(bytes, 0, bytes.length);
            // Only at -1, which marks end of stream, are the collected bytes copied out and
            // returned.
            if (len == -1) {
                fis.close();
                byte[] ret = bos.toByteArray();
                bos.close();
                return ret;
            }
            // Only len bytes are written, because a read can fill less than the whole buffer.
            bos.write(bytes, 0, len);
        }
    }

    public void LauchPay(String payInfo) {
    }

    public void LauchPayFixed(String orderId, String url) {
    }

    public void PayMonthly(String productId) {
    }

    public void PaySuperMonthly(String orderId, boolean isSet) {
    }

    public String GetAppId() {
        // Returns whatever GameConfig holds at the time of the call.
        return GameConfig.appId;
    }

    public String GetAppKey() {
        return GameConfig.appKey;
    }

    public void startWaiting() {
        // Pair each call with stopWaiting, which hides the same SDK mask.
        JLoadingMask.showLoadingMask();
    }

    public void stopWaiting() {
        JLoadingMask.hidenLoadingMask();
    }

    public void SetEnv(boolean isDev) {
        // Passes the flag straight to GlobalVarHelper's develop-mode setting.
        GlobalVarHelper.setDevelopMode(isDev);
    }
}
