package com.cyravel.fysdk_api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cyravel.fysdk_api.ad_tracking.appsflyer.AppsFlyerHelper;
import com.cyravel.fysdk_api.analytics.reyun.ReYunHelper;
import com.cyravel.fysdk_api.config.SDKConfigs;
import com.cyravel.fysdk_api.listener.OnBindingListener;
import com.cyravel.fysdk_api.listener.OnCheckUpdateListener;
import com.cyravel.fysdk_api.listener.OnCreateChannelOrderListener;
import com.cyravel.fysdk_api.listener.OnLoginListener;
import com.cyravel.fysdk_api.listener.OnNoticeListener;
import com.cyravel.fysdk_api.listener.OnPayListener;
import com.cyravel.fysdk_api.listener.OnPermissionListener;
import com.cyravel.fysdk_api.pay.ChannelPayHelper;
import com.cyravel.fysdk_api.pay.amazon.AmazonBillingHelper;
import com.cyravel.fysdk_api.pay.au.AuBillingHelper;
import com.cyravel.fysdk_api.pay.google_play.GoogleBillingHelper;
import com.cyravel.fysdk_api.push.PushHelper;
import com.cyravel.fysdk_api.user.UserHelper;
import com.cyravel.fysdk_api.utils.GlobalVarHelper;
import com.cyravel.fysdk_api.utils.HeartbeatHelper;
import com.cyravel.fysdk_api.utils.MethodHelper;
import com.cyravel.fysdk_api.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * FYSDK对外暴露函数
 * 
 *
 */
public class FySDK {
    
	/**
	 * 初始化SDK参数
	 * @param mainActivityObject 主Activity对象
	 * @param cpId 产品ID
	 * @param cpKey 渠道-产品ID
	 * @param isDevelopMode 是否是开发测试模式
	 * @param channelId 渠道号
	 */
	public static void initSDK(Activity mainActivityObject,String cpId,String cpKey,boolean isDevelopMode,String channelId) {
		//保存主Activity对象,用来启动SDK相关的Activity
		GlobalVarHelper.setMainActivityObject(mainActivityObject);
		//初始化保存CP_ID值
		GlobalVarHelper.setCpId(cpId);
		//初始化保存CpKey值
		GlobalVarHelper.setCpKey(cpKey);
		//初始化保存是否为测试模式的数据
		GlobalVarHelper.setDevelopMode(isDevelopMode);
		//初始化保存渠道id
		GlobalVarHelper.setChannelId(channelId);
	}
	
	/**
	 * 初始化SDK参数(谷歌支付)
	 * 
	 * @param mainActivityObject 主Activity对象
	 * @param cpId 产品ID
	 * @param cpKey 渠道-产品ID
	 * @param isDevelopMode 是否是开发测试模式
	 * @param channelId 渠道号
	 * @param publicKey 谷歌支付公钥
	 * @param googleProductIdList 谷歌支付商品id列表
	 */
	public static void initSDKWithGoogle(Activity mainActivityObject,String cpId,String cpKey,boolean isDevelopMode,String channelId,String publicKey,ArrayList<String> googleProductIdList) {
		//保存主Activity对象,用来启动SDK相关的Activity
		GlobalVarHelper.setMainActivityObject(mainActivityObject);
		//初始化保存CP_ID值
		GlobalVarHelper.setCpId(cpId);
		//初始化保存CpKey值
		GlobalVarHelper.setCpKey(cpKey);
		//初始化保存是否为测试模式的数据
		GlobalVarHelper.setDevelopMode(isDevelopMode);
		//初始化保存渠道id
		GlobalVarHelper.setChannelId(channelId);
	    //保存支付需要的GooglePublicKey
		GlobalVarHelper.setGooglePublicKey(publicKey);
		//保存支付需要的谷歌内购商品号
	    GlobalVarHelper.setGoogleProducts(googleProductIdList);
		//保存渠道类型
		GlobalVarHelper.setPayPluginType(SDKConfigs.PAY_PLUGIN_TYPE_GOOGLE);
	}
	
	/**
	 * 初始化SDK参数(亚马逊支付)
	 * 
	 * @param mainActivityObject 主Activity对象
	 * @param cpId 产品ID
	 * @param cpKey 渠道-产品ID
	 * @param isDevelopMode 是否是开发测试模式
	 * @param channelId 渠道号
	 */
	public static void initSDKWithAmazon(Activity mainActivityObject,String cpId,String cpKey,boolean isDevelopMode,String channelId) {
		//保存主Activity对象,用来启动SDK相关的Activity
		GlobalVarHelper.setMainActivityObject(mainActivityObject);
		//初始化保存CP_ID值
		GlobalVarHelper.setCpId(cpId);
		//初始化保存CpKey值
		GlobalVarHelper.setCpKey(cpKey);
		//初始化保存是否为测试模式的数据
		GlobalVarHelper.setDevelopMode(isDevelopMode);
		//初始化保存渠道id
		GlobalVarHelper.setChannelId(channelId);
		//保存渠道类型
		GlobalVarHelper.setPayPluginType(SDKConfigs.PAY_PLUGIN_TYPE_AMAZON);
	}

	/**
	 * 初始化SDK参数(电信支付)
	 *
	 * @param mainActivityObject 主Activity对象
	 * @param cpId 产品ID
	 * @param cpKey 渠道-产品ID
	 * @param isDevelopMode 是否是开发测试模式
	 * @param channelId 渠道号
	 * @param auKey 电信支付公钥
	 */
	public static void initSDKWithAu(Activity mainActivityObject,String cpId,String cpKey,boolean isDevelopMode,String channelId,String auKey) {
		//保存主Activity对象,用来启动SDK相关的Activity
		GlobalVarHelper.setMainActivityObject(mainActivityObject);
		//初始化保存CP_ID值
		GlobalVarHelper.setCpId(cpId);
		//初始化保存CpKey值
		GlobalVarHelper.setCpKey(cpKey);
		//初始化保存是否为测试模式的数据
		GlobalVarHelper.setDevelopMode(isDevelopMode);
		//初始化保存渠道id
		GlobalVarHelper.setChannelId(channelId);
		//初始化保存电信Key
		GlobalVarHelper.setAuPublicKey(auKey);
		//保存渠道类型
		GlobalVarHelper.setPayPluginType(SDKConfigs.PAY_PLUGIN_TYPE_AU);
	}
	
	/**
	 * 开启log输出
	 */
	public static void openLogOutput() {
		// This only switches logging on. Nothing in this class switches it back off.
		GlobalVarHelper.setIsOpenLogOutput(true);
	}
	
	/**
	 * onResume函数
	 */
	public static void onResume() {
		//启动心跳包功能
        HeartbeatHelper.startHeartbeat();  
	}
	
	/**
	 * onStop函数
	 */
	public static void onStop() {
		//停止心跳包功能
		HeartbeatHelper.stopHeartbeat();
	}
	
	/**
	 * onDestroy函数
	 */
	public static void onDestroy() {
		// Teardown picks the helper by the plugin type stored at init. Only initSDKWithGoogle and
		// initSDKWithAu lead to cleanup here: AMAZON does nothing, and plain initSDK does not set
		// a type, so whatever type was stored before still applies. Calling equals on the constant
		// also keeps a null type from throwing.
		if(SDKConfigs.PAY_PLUGIN_TYPE_GOOGLE.equals(GlobalVarHelper.getPayPluginType())) {
			//谷歌支付销毁函数
			GoogleBillingHelper.dispose();
		} else if(SDKConfigs.PAY_PLUGIN_TYPE_AU.equals(GlobalVarHelper.getPayPluginType())){
			//电信解除绑定
			AuBillingHelper.unbind();
		}
	}
	
	/**
	 * onActivityResult函数
	 * 
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data Intent
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Google flow reads activity results, so the host must forward its own
		// onActivityResult here. With any other plugin type the call is ignored.
		if(SDKConfigs.PAY_PLUGIN_TYPE_GOOGLE.equals(GlobalVarHelper.getPayPluginType())) {
			//处理google支付返回内容
			GoogleBillingHelper.handlePayResult(requestCode, resultCode, data);
		}
	}

	/**
	 * onRequestPermissionsResult
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public static void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults){
		// The host must pass its own permission callback here so that PermissionHelper can report
		// the result to the listener given to requestPermissions.
		PermissionHelper.handleRequestPermissionsResult(requestCode,permissions,grantResults);
	}
	
	/**
	 * 游戏检查更新
	 */
	public static void checkUpdate(OnCheckUpdateListener listener) {
		UserHelper.checkUpdate(listener);
	}
	
	/**
	 * 游客登录
	 * 
	 * @param listener 
	 */
	public static void touristLogin(OnLoginListener listener) {
		UserHelper.touristLogin(listener);
	}
	
	/**
	 * 传统登录方式
	 * 
	 * @param account 登录用户名
	 * @param password 登录密码
	 * @param listener 
	 */
	public static void login(String account,String password,OnLoginListener listener) {
		UserHelper.login(account,password,listener);
	}
	
	/**
	 * 渠道登录
	 * 
	 * @param params 登录
	 * @param listener 
	 */
	public static void channelLogin(HashMap params,OnLoginListener listener) {
		UserHelper.channelLogin(params,listener);
	}
	
	/**
	 * 帐号绑定邮箱
	 * 
	 * @param email 邮箱账号
	 * @param password 用户密码
	 * @param confirmPassword 再次输入的密码
	 * @param listener 
	 */
	public static void bindingEmailAddres(String email,String password,String confirmPassword,OnBindingListener listener) {
		UserHelper.bindingEmailAddres(email,password,confirmPassword,listener);
	}
	
	/**
	 * 帐号是否绑定邮箱
	 * 
	 * @return 是否绑定邮箱
	 */
	public static boolean isBindingEmailAddres() {
		return UserHelper.isBindingEmailAddres();
	}
	
	/**
	 * 获取用户pid
	 * 
	 * @return 用户pid
	 */
	public static String getUserPid() {
		return UserHelper.getUserPid();
	}
	
	/**
	 * 获取用户绑定的邮箱账号
	 * 
	 * @return 绑定的邮箱账号
	 */
	public static String getUserEmail() {
		return UserHelper.getUserEmail();
	}
	
	/**
	 * 重置密码
	 * 
	 * @param oldPassword 老密码
	 * @param newPassword 新密码
	 * @param confirmPassword 再次输入的新密码
	 * @param listener 
	 */
	public static void resetPassword(String oldPassword,String newPassword,String confirmPassword,OnLoginListener listener) {
		UserHelper.resetPassword(oldPassword,newPassword,confirmPassword,listener);
	}
	
	public static void inherit(String account,String password,OnLoginListener listener) {
		UserHelper.inherit(account,password,listener);
	}
	
	/**
	 * Server ids added here are the ones returned by getLoginedServerList.
	 */
	public static void addLoginedServerId(String serverId) {
		UserHelper.addLoginedServerId(serverId);
	}
	
	public static ArrayList<String> getLoginedServerList() {
		// The cast only works if the list returned is an ArrayList. Any other List type throws
		// ClassCastException here.
		return (ArrayList<String>) UserHelper.getLoginedServerList();
	}
	
	/**
	 * 获取游戏公告信息
	 * 
	 * @param listener 
	 */
	public static void getNoticeMsg(OnNoticeListener listener) {
		UserHelper.getNoticeMsg(listener);
	}
	
	/**
	 * 清除用户信息
	 */
	public static void clearLocalUserInfo() {
		UserHelper.clearLocalUserInfo();
	}
	
	/**
	 * 上报数据
	 * @param flag 上报类型
	 * @param data 上报内容
	 */
	public static void report(String flag,String data) {
		UserHelper.report(flag,data);
	}
	
	/**
	 * 创建渠道接口
	 * @param params 渠道订单接口
	 */
	public static void createChannelOrder(HashMap params,OnCreateChannelOrderListener listener) {
		ChannelPayHelper.createChannelOrder(params, listener);
	}

	/**
	 * Pay接口
	 */

	public static void googlePay(String payType,HashMap<String, String> params,OnPayListener listener) {
		// Each pay method calls its store's helper directly and does not check the plugin type
		// stored at init. The lifecycle methods above, however, do check that type.
		GoogleBillingHelper.pay(payType,params, listener);
	}

	public static void amazonPay(String payType,HashMap<String, String> params,OnPayListener listener) {
		AmazonBillingHelper.pay(payType,params, listener);
	}

	public static void auPay(String payType,HashMap<String, String> params,OnPayListener listener) {
		AuBillingHelper.pay(payType,params, listener);
	}

	/**
	 * 初始化AppsFlayer厂商Key
	 * @param devKey
	 * @param appId
	 */
	public static void initAppsFlayerSDK(String devKey,String appId) {
		AppsFlyerHelper.initAppsFlayerSDK(devKey,appId);
	}
	/**
	 * 支付成功上报
	 *
	 * @param eventData The revenue and the product's currency.
	 */
	public static void trackRevenue(Map eventData) {
		AppsFlyerHelper.trackRevenue(eventData);
	}
	/**
	 * 自定义事件上报
	 *
	 * @param eventName The event name.
	 * @param eventData
	 */
	public static void otherCustomTrackEvent(String eventName, Map eventData) {
		AppsFlyerHelper.otherCustomTrackEvent(eventName,eventData);
	}
	/**
	 * 设置货币代码(用于消除多币种经营可能产生的歧义)
	 * @param currencyCode 货币代码(例如:"USD")
	 */
	public static void setCurrencyCode(String currencyCode) {
		AppsFlyerHelper.setCurrencyCode(currencyCode);
	}
	/**
	 * 深度链接
	 *
	 * @param activity  The Activity.
	 */
	public static void sendDeepLinkData(Activity activity) {
		AppsFlyerHelper.sendDeepLinkData(activity);
	}
	/**
	 * RE-YUN厂商初始化
	 * @param appId
	 * @param appChanel
	 */
	public static void initReYunSDK(String appId,String appChanel){
		ReYunHelper.initReYunSDK(appId,appChanel);
	}

	/**
	 * 初始化推送相关
	 * @param isUseJPush
	 */
	public static void initPushSDK(boolean isUseJPush){
		PushHelper.initPushSDK(isUseJPush);
	}

	/**
	 * 设置推送别名
	 * @param alias
	 */
	public static void setPushAlias(String alias){
		PushHelper.setAlias(alias);
	}

	/**
	 * 设置推送标签
	 * @param tags
	 */
	public static void setPushTags(Set<String> tags){
		PushHelper.setTags(tags);
	}

	/**
	 * 设置推送别名和标签
	 * @param alias
	 * @param tags
	 */
	public static void setPushAliasAndTags(String alias,Set<String> tags){
		PushHelper.setAliasAndTags(alias,tags);
	}

	/**
	 * 获取当前app版本名称
	 * @return 版本名称
	 */
	public static String getVersionName(){
		return MethodHelper.getVersionName();
	}

	/**
	 * 获取当前app版本Code
	 * @return 版本Code
	 */
	public static String getVersionCode(){
		return MethodHelper.getVersionCode();
	}

	/**
	 * 启动好评功能
	 * @param title 评分弹框标题
	 * @param msg 评分弹框内容
	 * @param confirmBtnText 去评分按钮文字
	 * @param cancelBtnText 取消按钮文字
	 */
	public static void starRating(String title,String msg,String confirmBtnText,String cancelBtnText){
		MethodHelper.starRating(title,msg,confirmBtnText,cancelBtnText);
	}

	/**
	 * 获取当前使用的语言code
	 * @return
	 */
	public static String getUseLanguage(){
		return MethodHelper.getUseLanguage();
	}

	/**
	 * The given Activity replaces the one stored at init, so later SDK screens are started from
	 * this Activity.
	 */
	public static void requestPermissions(Activity mainActivityObject, String[] permissions, int requestCode, OnPermissionListener listener){
		//保存主Activity对象,用来启动SDK相关的Activity
		GlobalVarHelper.setMainActivityObject(mainActivityObject);
		PermissionHelper.requestPermissions(permissions,requestCode,listener);
	}

	/**
	 * 使用系统浏览器打开URL的地址
	 * @param myUrl
	 */
	public static void openURL(String myUrl){
		// Uri.parse does not validate the string, so a malformed URL is still sent in the Intent.
		Uri uri = Uri.parse(myUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// This needs a stored main Activity, set by one of the initSDK methods or by
		// requestPermissions. If no app on the device can handle the Intent, startActivity throws
		// ActivityNotFoundException.
		GlobalVarHelper.getMainActivityObject().startActivity(intent);
	}
}
