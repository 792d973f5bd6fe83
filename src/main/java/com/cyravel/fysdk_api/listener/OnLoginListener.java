/*
 * Declares a success callback and a failure callback for login, each taking a HashMap payload.
 */
package com.cyravel.fysdk_api.listener;

import java.util.HashMap;

/**
 * 应用登录回调
 */
public interface OnLoginListener extends HttpRequestCallbackListener {

    void fySdkLoginSuccess(HashMap<String, Object> msg);
    void fySdkLoginFail(HashMap<String, Object> msg);

}
