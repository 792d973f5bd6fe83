/*
 * Launch screen that asks for storage and phone-state permissions through the FySDK helper, then
 * hands off to the expansion-file screen and closes itself. System permission results are passed
 * on to FySDK, which lets it call the listener registered in onCreate.
 */
package com.cyravel.tthl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyravel.fysdk_api.FySDK;
import com.cyravel.fysdk_api.config.SDKConfigs;
import com.cyravel.fysdk_api.listener.OnPermissionListener;

import java.util.HashMap;

import obb.ObbDownloadActivity;

public class U3DActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Success and failure both lead to the same next screen, so launch never depends on the
        // user granting anything.
        FySDK.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE}, SDKConfigs.PERMISSION_REQUEST_CODE, new OnPermissionListener() {
            @Override
            public void fySdkPermissionSuccess(HashMap<String, Object> dataMap) {
                U3DActivity.this.StartMainActivity();
            }

            @Override
            public void fySdkPermissionFail(HashMap<String, Object> dataMap) {
                U3DActivity.this.StartMainActivity();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // FySDK needs this result to decide which listener callback to run. Without it, the
        // hand-off to the next screen would not happen.
        FySDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens the expansion-file screen.
     */
    private void StartMainActivity() {
        Intent intent = new Intent(this, ObbDownloadActivity.class);
        startActivity(intent);
        // Finishing drops this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
