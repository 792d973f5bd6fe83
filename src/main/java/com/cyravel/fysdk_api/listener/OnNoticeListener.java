/*
 * Declares a success callback and a failure callback for fetching notices, each taking a HashMap
 * payload.
 */
package com.cyravel.fysdk_api.listener;

import java.util.HashMap;

/**
 * 获取应用消息回调
 */
public interface OnNoticeListener extends HttpRequestCallbackListener{

    void fySdkGetNoticeSuccess(HashMap<String, Object> msg);

    void fySdkGetNoticeFail(HashMap<String, Object> msg);

}
