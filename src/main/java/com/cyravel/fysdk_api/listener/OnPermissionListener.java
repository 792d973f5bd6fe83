/*
 * Declares a success and a failure callback taking a HashMap, and it does not extend
 * HttpRequestCallbackListener.
 */
package com.cyravel.fysdk_api.listener;

import java.util.HashMap;

/***
 *  申请系统权限回调
 */
public interface OnPermissionListener {
    void fySdkPermissionSuccess(HashMap<String, Object> msg);
    void fySdkPermissionFail(HashMap<String, Object> msg);
}
