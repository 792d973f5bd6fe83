/*
 * Declares a success callback and a failure callback for payment, each taking a HashMap payload.
 */
package com.cyravel.fysdk_api.listener;

import java.util.HashMap;

/**
 * 支付状态回调
 */
public interface OnPayListener extends HttpRequestCallbackListener {
    void fySdkPaySuccess(HashMap<String, Object> msg);

    void fySdkPayFail(HashMap<String, Object> msg);

}
