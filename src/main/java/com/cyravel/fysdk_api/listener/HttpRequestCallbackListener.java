package com.cyravel.fysdk_api.listener;

/**
 * Http 回调监听
 */
public interface HttpRequestCallbackListener {

}
