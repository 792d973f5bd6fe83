/*
 * Declares a success callback and a failure callback for the update check, each taking a HashMap
 * payload.
 */
package com.cyravel.fysdk_api.listener;

import java.util.HashMap;

/**
 * 检查更新回调
 */
public interface OnCheckUpdateListener extends HttpRequestCallbackListener{

    void fySdkCheckUpdateSuccess(HashMap<String, Object> msg);

    void fySdkCheckUpdateFail(HashMap<String, Object> msg);
}
