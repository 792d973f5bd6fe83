/*
 * Declares a success callback and a failure callback, each receiving a HashMap<String, Object>
 * payload.
 */
package com.cyravel.fysdk_api.listener;

import java.util.HashMap;

/**
 * 绑定状态检查回调
 */
public interface OnBindingListener extends HttpRequestCallbackListener {

    void fySdkBindingSuccess(HashMap<String, Object> msg);

    void fySdkBindingFail(HashMap<String, Object> msg);
}
