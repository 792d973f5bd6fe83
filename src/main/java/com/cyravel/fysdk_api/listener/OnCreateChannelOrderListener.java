/*
 * Declares a success callback and a failure callback for channel order creation, each taking a
 * HashMap payload.
 */
package com.cyravel.fysdk_api.listener;

import java.util.HashMap;

public interface OnCreateChannelOrderListener extends HttpRequestCallbackListener{

    void fySdkCreateChannelOrderSuccess(HashMap<String, Object> msg);
    void fySdkCreateChannelOrderFail(HashMap<String, Object> msg);

}
