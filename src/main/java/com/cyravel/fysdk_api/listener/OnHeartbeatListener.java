/*
 * Declares a success callback and a failure callback for the heartbeat, each taking a HashMap
 * payload.
 */
package com.cyravel.fysdk_api.listener;

import java.util.HashMap;

public interface OnHeartbeatListener extends HttpRequestCallbackListener{

    void fySdkHeartbeatSuccess(HashMap<String, Object> msg);
    void fySdkHeartbeatFail(HashMap<String, Object> msg);

}
