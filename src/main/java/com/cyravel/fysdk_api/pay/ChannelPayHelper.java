/*
 * Creates an order on the channel's server: the caller's params become JSON, the current user's
 * pid and token are added, and the request is posted to the channel-order URL, with the reply
 * going to the caller's listener.
 */
package com.cyravel.fysdk_api.pay;

import com.cyravel.fysdk_api.config.SDKConfigs;
import com.cyravel.fysdk_api.listener.OnCreateChannelOrderListener;
import com.cyravel.fysdk_api.model.User;
import com.cyravel.fysdk_api.network.NetworkerHelper;
import com.cyravel.fysdk_api.utils.MethodHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道服务器支付帮助类
 * 
 */
public class ChannelPayHelper {
	
	/**
	 * 创建渠道商订单
	 * 
	 * @param params
	 *            订单参数
	 */
	public static void createChannelOrder(HashMap params,
			OnCreateChannelOrderListener listener) {
		try {
			JSONObject jsonObject = MethodHelper.hashMapToJson(params);
			// pid and token are put after the conversion, so they replace any keys of the same
			// name that came from params.
			jsonObject.put("pid", User.sharedInstance().getPid());
			jsonObject.put("token", User.sharedInstance().getToken());
			NetworkerHelper.sendPostRequest(
					SDKConfigs.PAY_CREATE_CHANNEL_ORDER_URL,
					jsonObject, SDKConfigs.PAY_CREATE_CHANNEL_ORDER_EVENT, SDKConfigs.URL_TPYE_EXPlICIT, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
