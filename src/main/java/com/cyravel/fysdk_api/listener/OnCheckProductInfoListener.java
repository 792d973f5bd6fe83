/*
 * Declares a success callback and a failure callback for the product-info check, each taking a
 * HashMap payload.
 */
package com.cyravel.fysdk_api.listener;

import java.util.HashMap;

/**
 * 检查产品信息回调
 */
public interface OnCheckProductInfoListener extends HttpRequestCallbackListener {

    void fySdkCheckProductInfoSuccess(HashMap<String, Object> msg);

    void fySdkCheckProductInfoFail(HashMap<String, Object> msg);
}
