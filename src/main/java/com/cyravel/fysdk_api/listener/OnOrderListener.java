/*
 * Declares a success callback and a failure callback for order creation, each taking a HashMap
 * payload.
 */
package com.cyravel.fysdk_api.listener;

import java.util.HashMap;

/**
 * 生成订单回调
 */
public interface OnOrderListener extends HttpRequestCallbackListener {

   void fySdkCreateSuccess(HashMap<String, Object> msg);
   void fySdkCreateFail(HashMap<String, Object> msg);
}
