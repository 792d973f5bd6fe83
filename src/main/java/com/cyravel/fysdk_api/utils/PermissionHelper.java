/*
 * Asks the user for runtime permissions and reports the outcome to an OnPermissionListener as a
 * map whose code is "0" for success or "1" for failure. requestPermissions stores the listener in
 * GlobalVarHelper and the request code in a static field, then requests only the permissions not
 * yet granted. The host activity must pass its permission result to
 * handleRequestPermissionsResult. That method uses the stored code and listener to choose between
 * reporting success, asking again, or showing a settings alert and reporting failure.
 */
package com.cyravel.fysdk_api.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.cyravel.fysdk_api.custom_controller.JAlert;
import com.cyravel.fysdk_api.listener.OnPermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionHelper {

    // 当前权限申请的请求码
    private static int currentRequestCode;

    public static void requestPermissions(String[] permissionArray, int requestCode, OnPermissionListener onPermissionListener) {
        /**
         *  申请尚未授予的权限；全部已授予或系统版本无需动态申请时直接回调成功
         */
        GlobalVarHelper.setOnPermissionListener(onPermissionListener);
        currentRequestCode = requestCode;
        // 版本兼容处理，判断当前系统的版本是否需要申请权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // code为0表示权限申请成功
            HashMap<String, Object> backMap = new HashMap<>();
            // Below API 23 nothing is checked, and success is reported at once.
            backMap.put("code", "0");
            backMap.put("msg", "申请权限成功！");
            onPermissionListener.fySdkPermissionSuccess(backMap);
        } else {
            List<String> requestList = new ArrayList<>();
            for (int i = 0; i < permissionArray.length; i++) {
	            // 检查该权限是否已经授权，没有授权的加入待申请列表
	            if (ContextCompat.checkSelfPermission(GlobalVarHelper.getMainActivityObject(), permissionArray[i]) != PackageManager.PERMISSION_GRANTED) {
		            requestList.add(permissionArray[i]);
	            }
            }
            // 为空，说明要申请的权限都已经授予，否则需要进行权限申请
            if (!requestList.isEmpty()) {
	            // Only the permissions still missing are sent; for example, asking for two while
	            // one is already held requests just one.
	            String[] permissionResult = new String[requestList.size()];
	            requestList.toArray(permissionResult);
	            //进行权限申请
	            ActivityCompat.requestPermissions(GlobalVarHelper.getMainActivityObject(), permissionResult, requestCode);
            } else {
	            // code为0表示权限申请成功
	            HashMap<String, Object> backMap = new HashMap<>();
	            backMap.put("code", "0");
	            backMap.put("msg", "申请权限成功！");
	            onPermissionListener.fySdkPermissionSuccess(backMap);
            }
        }
    }

    /**
     * 系统通用处理权限申请的返回结果回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == currentRequestCode) {
            OnPermissionListener onPermissionListener = GlobalVarHelper.getOnPermissionListener();
            // Only the first non-granted entry is handled before returning. An empty grantResults
            // array skips the loop and reports success.
            for (int i = 0; i < grantResults.length; i++) {
                // True means the user denied without choosing not to be asked again, so the
                // permission can be requested once more.
                boolean isFirstDenying = ActivityCompat.shouldShowRequestPermissionRationale(GlobalVarHelper.getMainActivityObject(), permissions[i]);
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // Asking again re-enters requestPermissions with the same permissions, code
                    // and listener, so the answer comes back through this method. For a permanent
                    // denial, the alert adds a description only for READ_PHONE_STATE; other
                    // permissions get empty quotes after the tip.
                    if (isFirstDenying) {
                        //用户拒绝但未选择不再询问，重新申请权限
                        requestPermissions(permissions, requestCode, onPermissionListener);
                    } else {
                        //用户选择了不再询问，弹出提示框引导用户去设置中开启权限
                        JAlert.showPermissionSettingAlert(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("permission_tips", "string")) +"\n\n\""+(Manifest.permission.READ_PHONE_STATE.equals(permissions[i])?GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("permission_get_phone_info", "string")):"")+"\"");
                        // code为1表示权限申请失败
                        HashMap<String, Object> backMap = new HashMap<>();
                        backMap.put("code", "1");
                        backMap.put("msg", "申请权限失败！");
                        onPermissionListener.fySdkPermissionFail(backMap);
                    }
                    // A denial that may be asked again is answered by that new request; a denial
                    // for good is reported to the listener as a failure.
                    return;
                }
            }
            // code为0表示权限申请成功
            HashMap<String, Object> backMap = new HashMap<>();
            backMap.put("code", "0");
            backMap.put("msg", "申请权限成功！");
            onPermissionListener.fySdkPermissionSuccess(backMap);
        }
    }


}
