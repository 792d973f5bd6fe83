/*
 * Sends signed, form-encoded POST requests to the SDK server on a background thread and routes
 * each reply to a callback chosen by event name. sendPostRequest adds base fields (channel, game,
 * timestamp, language, device info) to the caller's data. It signs them through
 * generateRequestData and md5EncryptData, URL-encodes every value, and posts to the develop or
 * release server that GlobalVarHelper selects. Requests of the two explicit URL types share a
 * global request lock and a saved request record in GlobalVarHelper; while the lock is held, every
 * new call of any type is dropped. Replies with code "200" are reshaped per event and passed to
 * onNetworkRequestSuccess. Error codes either raise JAlert dialogs or go to onNetworkRequestFail,
 * which casts the listener to the interface that matches the event name.
 */
package com.cyravel.fysdk_api.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyravel.fysdk_api.config.SDKConfigs;
import com.cyravel.fysdk_api.custom_controller.JAlert;
import com.cyravel.fysdk_api.custom_controller.JLoadingMask;
import com.cyravel.fysdk_api.listener.HttpRequestCallbackListener;
import com.cyravel.fysdk_api.listener.OnBindingListener;
import com.cyravel.fysdk_api.listener.OnCheckProductInfoListener;
import com.cyravel.fysdk_api.listener.OnCheckUpdateListener;
import com.cyravel.fysdk_api.listener.OnCreateChannelOrderListener;
import com.cyravel.fysdk_api.listener.OnHeartbeatListener;
import com.cyravel.fysdk_api.listener.OnLoginListener;
import com.cyravel.fysdk_api.listener.OnNoticeListener;
import com.cyravel.fysdk_api.listener.OnOrderListener;
import com.cyravel.fysdk_api.model.User;
import com.cyravel.fysdk_api.pay.amazon.AmazonBillingHelper;
import com.cyravel.fysdk_api.pay.au.AuBillingHelper;
import com.cyravel.fysdk_api.pay.google_play.GoogleBillingHelper;
import com.cyravel.fysdk_api.push.PushHelper;
import com.cyravel.fysdk_api.utils.DeviceHelper;
import com.cyravel.fysdk_api.utils.GlobalVarHelper;
import com.cyravel.fysdk_api.utils.LogHelper;
import com.cyravel.fysdk_api.utils.MethodHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. Request state shared across calls (lock, pending request record, login
 * flag) is kept in GlobalVarHelper, and user data in User.
 */
public class NetworkerHelper {

    /**
     * These strings are compared with the "code" field of the JSON body, not with the HTTP status.
     * Only "200" counts as success; each of the others picks a dialog or failure path in the
     * response handler.
     */
    private static String NETWORK_REQUEST_SUCCESS = "200"; // 成功的类型
    private static String NETWORK_REQUEST_UNKNOW_ERROR = "500"; // 未知错误
    private static String NETWORK_REQUEST_REPEAT_LOGIN = "504"; // 重复登录
    private static String NETWORK_REQUEST_CLOSE_ACCOUNT = "505"; // 强制封号
    private static String NETWORK_REQUEST_INHERIT_DEVICE = "506"; // 被引继

    // 发送HTTP的POST请求
    public static void sendPostRequest(
            final String urlStr,
            final JSONObject dictionaryData,
            final String eventName,
            final int urlType,
            final HttpRequestCallbackListener listener
    ) {


        // 是否请求锁定
        if(!GlobalVarHelper.getRequestLock()) // 没有锁定，正常请求
        {
            // Only the two explicit URL types take the lock and save a record. Other types leave
            // the lock alone, but they are still refused while an explicit request holds it.
            if(urlType == SDKConfigs.URL_TPYE_EXPlICIT || urlType == SDKConfigs.URL_TYPE_WEAK_EXPlICIT) { // 需要锁定的请求
                // 设置锁定
                GlobalVarHelper.setRequestLock(true);
                // 保存信息
                Map<String,Object> requestInfo = new HashMap<>();
                // The record keys are read back by name, and the locked branch at the end of this
                // method reads "requestUrl", so renaming a key here must be matched there.
                requestInfo.put("requestUrl",urlStr);
                requestInfo.put("requestData",dictionaryData);
                requestInfo.put("requestEventName",eventName);
                requestInfo.put("requestUrlType",urlType);
                requestInfo.put("requestListener",listener);
                GlobalVarHelper.setCurrentRequestInfo(requestInfo);
            }

            // 创建所有请求参数
            JSONObject requestParams = new JSONObject();

            // A JSONException in this block is printed and swallowed. The request still goes out
            // with whatever fields were added before the failure, which may leave out "sign".
            try {
                // 基础请求参数
                requestParams.put("channelId", GlobalVarHelper.getChannelId());
                requestParams.put("gameId",GlobalVarHelper.getCpId());
                // The millisecond timestamp is part of the signed data, so two requests with
                // identical caller data still get different signs.
                requestParams.put("t",System.currentTimeMillis()+"");
                requestParams.put("lang", MethodHelper.getUseLanguage());
                requestParams.put("deviceInfo",DeviceHelper.getDeviceInfo());


                // Caller data may be null, and then only the base fields are sent. A caller key
                // equal to a base key such as "lang" overwrites the base value, because it is put
                // afterwards.
                if (dictionaryData != null) {
                    // 遍历所有的key和value
                    Iterator iterator = dictionaryData.keys();
                    // 用来存放所有的key值
                    List list = new ArrayList();
                    while (iterator.hasNext()) {
                        list.add(iterator.next());
                    }
                    // 遍历key值拿到value值
                    for (int i = 0; i < list.size(); i++) {
                        // getString turns numbers, booleans and nested objects into their string
                        // form, so every parameter travels as text.
                        requestParams.put((String) list.get(i), dictionaryData.getString((String) list.get(i)));
                    }
                }



                // The sign is computed over the raw, unencoded values before "sign" itself is
                // added. For {gameId:"7", channelId:"3"}, generateRequestData yields
                // "channelId=3&gameId=7"; md5EncryptData then appends the cp key and hashes the
                // result. Because the keys are sorted, the order of the puts above does not affect
                // the sign.
                requestParams.put("sign", md5EncryptData(generateRequestData(requestParams)));
            } catch (JSONException e) {
                e.printStackTrace();
            }



            // Values are percent-encoded one by one with UTF-8 after signing, so the body carries
            // encoded values while the sign covers raw ones. Keys are not encoded. For example, "a
            // b&c" becomes "a+b%26c", so an ampersand inside a value cannot split the form body.
            JSONObject encodedRequestParams = new JSONObject();

            // url 编码器
            Iterator   iterator   =   requestParams.keys();

            // This loop runs after "sign" was added, so the sign is encoded and sent along with
            // the other fields.
            while (iterator.hasNext())
            {
                final String key = (String) iterator.next();

                String value = null;
                try {
                    value = requestParams.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // UTF-8 is a charset every Java platform must support, so this catch exists only
                // because the checked exception has to be handled.
                try {
                    // 编码
                    value = URLEncoder.encode(value,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    encodedRequestParams.put(key,value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // 获取最终的请求数据
            final String finalRequestData = generateRequestData(encodedRequestParams);

            // 本次请求的最终地址
            final String finalUrl;
            // 是否开启开发模式
            if(GlobalVarHelper.getDevelopMode())
            {
                // 获取当前的服务器类型
                finalUrl = MethodHelper.getDevServerUrl() + urlStr;
            }
            else // 发布模式
            {
                // 获取当前的服务器类型（发布服务器）
                finalUrl = MethodHelper.getDisServerUrl() + urlStr;
            }

            // 测试输出
            LogHelper.showLog("当前请求的域名为："+finalUrl);
            // The final URL is the develop or release base from MethodHelper followed by urlStr,
            // so callers pass a path relative to that base. The logged body already holds encoded
            // values and the sign.
            LogHelper.showLog("请求数据为："+finalRequestData);


            // 开启子线程进行Post请求
            Thread thread = new Thread(new Runnable() {
                // Everything from here on runs on this worker thread, including listener
                // callbacks, JAlert calls and the hiding of the loading mask.
                @Override
                public void run() {
                    // 进行网络访问
                    HttpURLConnection connection = null;
                    try {
                        // Both the connect and read timeouts are
                        // SDKConfigs.NETWORK_REQUEST_TIMEOUT_INTERVAL seconds times 1000; a value
                        // of 10 gives 10000 ms for each.
                        URL url = new URL(finalUrl);
                        // 创建连接对象
                        connection = (HttpURLConnection) url.openConnection();
                        // 设置请求方式为POST
                        connection.setRequestMethod("POST");
                        // 设置请求的头部属性  请求内容格式 "application/x-www-form-urlencoded"
                        connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                        // 设置超时时间,单位为毫秒
                        connection.setConnectTimeout(SDKConfigs.NETWORK_REQUEST_TIMEOUT_INTERVAL * 1000);
                        // 设置读取超时时间,单位为毫秒
                        connection.setReadTimeout(SDKConfigs.NETWORK_REQUEST_TIMEOUT_INTERVAL * 1000);
                        // 设置是否向服务器输出
                        connection.setDoOutput(true);
                        // 不使用缓存
                        connection.setUseCaches(false);

                        // 设置请求体，也就是Post请求要提交的参数
                        OutputStream outputStream = connection.getOutputStream();
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        // The values are already percent-encoded ASCII, so the charset matters
                        // only for the keys.
                        outputStream.write(finalRequestData.getBytes()); // 将请求参数写入输出流
                        outputStream.flush(); // 清空输出流，将请求数据发送出去
                        outputStream.close(); // 关闭输出流

                        // 获取服务器响应码，当响应码为200时，代表服务器已经正确处理该请求
                        int responseCode = connection.getResponseCode();
                        // The lock is released as soon as the status code arrives, before the body
                        // is read or any callback runs, so a listener may start a new explicit
                        // request from inside its callback.
                        LogHelper.showLog("网络状态码为："+responseCode);
                        // 解除请求锁
                        if(urlType == SDKConfigs.URL_TPYE_EXPlICIT || urlType == SDKConfigs.URL_TYPE_WEAK_EXPlICIT){
                            GlobalVarHelper.setRequestLock(false);
                        }
                        // Only HTTP 200 goes on to parse the body. Any other status takes the
                        // communication-error branch further down.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // 获取服务器data数据,并将流转换为字符串
                            String responseData = streamToString(connection.getInputStream());
                            // 将返回的json字符串变成json字典
                            JSONObject responseDictionary = new JSONObject(responseData);
                            LogHelper.showLog("接口 "+urlStr+" 返回数据为："+responseDictionary.toString());

                            // 判断字典是否有效
                            if(responseDictionary.length() > 0){
                                // 判断字典是否含有code，msg，data
                                boolean containCode = responseDictionary.has("code");
                                // Missing keys fall back to "" for code and msg and to an empty
                                // object for data. An empty body {} triggers no callback at all. A
                                // body whose code is not "200" and that lacks either "code" or
                                // "msg" also reaches no listener, because the error branch needs
                                // both.
                                boolean containMsg = responseDictionary.has("msg");
                                boolean containData = responseDictionary.has("data");

                                // 定义
                                String code = "";
                                String msg = "";
                                JSONObject data = new JSONObject();

                                // 判断是否可以取到有效的值
                                if(containCode)
                                {
                                    // getString coerces a numeric code, so a server sending 200 as
                                    // a number still matches the string "200".
                                    code = responseDictionary.getString("code");
                                }
                                if(containMsg)
                                {
                                    msg = responseDictionary.getString("msg");
                                }
                                if(containData)
                                {
                                    // getJSONObject throws when "data" holds an array or null.
                                    // That exception falls through to the catch block below and is
                                    // handled like a network failure.
                                    data = responseDictionary.getJSONObject("data");
                                }

                                // 正常返回成功的数据类型
                                if(NETWORK_REQUEST_SUCCESS.equals(code))
                                {
                                    // 定义一个数据字典
                                    JSONObject resultData = new JSONObject();
                                    // 判断返回值中是否包含数据
                                    if(containData)
                                    {

                                        // 判断data中是否包含用户信息
                                        if(data.has("user")) {
                                            // 有用户信息
                                            JSONObject userInfo = data.getJSONObject("user");
                                            // 更新用户信息
                                            User.sharedInstance().updateUserInfo(userInfo);
                                            // This is the first branch, so a reply carrying "user"
                                            // skips the order, product, bundle and notice branches
                                            // even for those events. User is updated before the
                                            // success callback runs. For login-type events, pid
                                            // and token are later read from this user object.
                                            resultData = userInfo;
                                        }
                                        // 判断是否为创建订单接口
                                        else if(SDKConfigs.PAY_CREATE_ORDER_EVENT.equals(eventName) || SDKConfigs.PAY_CREATE_CHANNEL_ORDER_EVENT.equals(eventName))
                                        {
                                            // 判断信息中是否含有订单id
                                            if(data.has("orderId"))
                                            {
                                                // The server's "orderId" is renamed "order_id",
                                                // which is the key onNetworkRequestSuccess looks
                                                // for. Without it the listener receives an empty
                                                // order_id.
                                                resultData.put("order_id",data.getString("orderId"));
                                            }

                                        }
                                        // 判断是否为批量验证价格信息的接口
                                        else if(SDKConfigs.PAY_CHECK_PRODUCT_EVENT.equals(eventName))
                                        {
                                            // 判断是那种支付方式
                                            if(SDKConfigs.PAY_PLUGIN_TYPE_GOOGLE.equals(GlobalVarHelper.getPayPluginType()))
                                            {
                                                // 已配置的商品id
                                                List<String> skuIdList = GlobalVarHelper.getGoogleProducts();
                                                // Only product ids configured in GlobalVarHelper are
                                                // copied. Configured [a, b] with data {a:"1.99",
                                                // c:"2.99"} gives {a:"1.99"}; keys the server sends
                                                // but the app did not configure are dropped.
                                                for(int i = 0;i<skuIdList.size();i++)
                                                {
                                                    // 找到对应的值
                                                    if(data.has(skuIdList.get(i)))
                                                    {
                                                        // 存储
                                                        resultData.put(skuIdList.get(i),data.getString(skuIdList.get(i)));
                                                    }
                                                }
                                            }
                                            // 是否为亚马逊支付
                                            else if(SDKConfigs.PAY_PLUGIN_TYPE_AMAZON.equals(GlobalVarHelper.getPayPluginType()))
                                            {
                                                // 遍历
                                                Iterator   iterator   =   data.keys();

                                                while (iterator.hasNext())
                                                {
                                                    final String key = (String) iterator.next();

                                                    // For this plugin type every key in data is copied,
                                                    // with values flattened to strings by getString.
                                                    resultData.put(key,data.getString(key));
                                                }
                                            }
                                            else if(SDKConfigs.PAY_PLUGIN_TYPE_AU.equals(GlobalVarHelper.getPayPluginType()))
                                            {
                                                // 判断是否有交易信息
                                                if(data.has("transactions"))
                                                {
                                                    // 取值
                                                    JSONObject transactions = data.getJSONObject("transactions");

                                                    // The entries of the nested "transactions" object
                                                    // are copied flat into resultData, not kept under a
                                                    // "transactions" key. A reply without "transactions"
                                                    // gives an empty result.
                                                    Iterator iterator = transactions.keys();

                                                    while (iterator.hasNext())
                                                    {
                                                        final String key = (String) iterator.next();

                                                        resultData.put(key,transactions.getString(key));
                                                    }
                                                }
                                            }

                                        }
                                        // 检测游戏包是否有效
                                        else if(SDKConfigs.OTHER_CHECK_BUNDLE_VERSION_EVENT.equals(eventName))
                                        {
                                            // status and url are copied independently here, but
                                            // onNetworkRequestSuccess uses them only when both are
                                            // present; otherwise it sends both as "".
                                            if(data.has("status"))
                                            {
                                                resultData.put("status",data.getString("status"));
                                            }
                                            if(data.has("url"))
                                            {
                                                resultData.put("url",data.getString("url"));
                                            }
                                        }
                                        // 拉取公告信息接口
                                        else if(SDKConfigs.OTHER_NOTICE_EVENT.equals(eventName))
                                        {
                                            if(data.has("notifications"))
                                            {
                                                // The notifications array is kept as a JSONArray.
                                                // onNetworkRequestSuccess then converts the whole
                                                // resultData to a HashMap through
                                                // MethodHelper.jsonToHashMap.
                                                resultData.put("notifications",data.getJSONArray("notifications"));
                                            }
                                        }

                                        // 判断data中是否包含已登录的服务器信息
                                        if(data.has("loginedSevers")) {
                                            // This check runs after the event branches, for any
                                            // event, so the list is added to whatever resultData
                                            // already holds. When a user object was found,
                                            // resultData is that same object, and updateUserInfo
                                            // is called a second time with the enlarged object.
                                            // Each element must be a JSON string: ["3","12"]
                                            // becomes a List of "3" and "12", while a numeric
                                            // element fails the String cast and sends the whole
                                            // reply to the catch block.
                                            List<String> serverIds = new ArrayList<>();
                                            JSONArray loginedSevers = data.getJSONArray("loginedSevers");
                                            for(int i = 0;i<loginedSevers.length();i++)
                                            {
                                                serverIds.add(""+(String) loginedSevers.get(i));
                                            }
                                            resultData.put("loginedSevers",serverIds);
                                            // 更新用户信息
                                            User.sharedInstance().updateUserInfo(resultData);
                                        }

                                    }
                                    // 正常访问数据接口直接返回
                                    else if(SDKConfigs.USER_HEARTBEAT_EVENT.equals(eventName))
                                    {
                                        // 心跳包
                                    }


                                    // 访问成功，通知
                                    onNetworkRequestSuccess(eventName,resultData,listener);
                                }
                                // 判断是否为错误的数据类型
                                // 是否为错误代码
                                else if(containCode && containMsg)
                                {
                                    // 未知错误
                                    if(NETWORK_REQUEST_UNKNOW_ERROR.equals(code))
                                    {
                                        // For code "500", the strictly explicit type shows a retry
                                        // dialog and its listener hears nothing. The weak explicit
                                        // type and all other types get a failure callback with the
                                        // raw reply, which holds both code and msg for
                                        // onNetworkRequestFail.
                                        if(urlType == SDKConfigs.URL_TPYE_EXPlICIT)
                                        {
                                            JAlert.showRetryAlert();
                                        }
                                        else
                                        {
                                            onNetworkRequestFail(eventName,responseDictionary,listener);
                                        }
                                    }
                                    // 重复登录
                                    else if(NETWORK_REQUEST_REPEAT_LOGIN.equals(code))
                                    {
                                        LogHelper.showLog("重复登录");
                                        // Codes "504" and "505" show the server msg in an exit
                                        // dialog and call no listener, so the caller's request
                                        // never completes from its point of view.
                                        JAlert.showExitAlert(msg);
                                    }
                                    // 封号
                                    else if(NETWORK_REQUEST_CLOSE_ACCOUNT.equals(code))
                                    {
                                        LogHelper.showLog("封号");
                                        JAlert.showExitAlert(msg);
                                    }
                                    // 账号被引继
                                    else if(NETWORK_REQUEST_INHERIT_DEVICE.equals(code))
                                    {
                                        // The server sends the two characters backslash and n.
                                        // replace turns each pair into a real line break, so
                                        // "line1\nline2" as text becomes two lines.
                                        LogHelper.showLog("该设备已被引继！");
                                        // 内容中包含换行符因此需要转化一下
                                        JAlert.showClearLocalUserInfoAlert(msg.replace("\\n","\n"));
                                    }
                                    // 普通访问构建好的错误直接返回
                                    else
                                    {
                                        // Any other error code is handed back as just {code, msg},
                                        // for example {"code":"403","msg":"..."}, and the rest of
                                        // the reply is dropped.
                                        JSONObject resultData = new JSONObject();
                                        try {
                                            // 构造返回数据
                                            resultData.put("code",code);
                                            resultData.put("msg",msg);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // 数据访问失败通知
                                        onNetworkRequestFail(eventName,resultData,listener);
                                    }
                                }

                            }

                        }
                        else { // 通信异常
                            LogHelper.showLog("网络通信异常，请检查后重试！");

                            // For a non-200 HTTP status, the strictly explicit type shows a retry
                            // dialog. Other types get a failure whose code is the HTTP status as
                            // text, for example 502 becomes "502", and whose msg is the
                            // "network_error" string resource read through the main activity.
                            if(urlType == SDKConfigs.URL_TPYE_EXPlICIT){
                                JAlert.showRetryAlert();
                            }
                            else {
                                JSONObject resultData = new JSONObject();
                                resultData.put("code",responseCode+"");
                                resultData.put("msg",GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("network_error","string")));
                                // 数据访问失败通知
                                onNetworkRequestFail(eventName,resultData,listener);
                            }

                        }
                    } catch (Exception e) {
                        // Every exception thrown inside the try block ends here: malformed JSON,
                        // timeouts, IO errors and a failed cast in the parsing above. A listener
                        // that throws inside its success callback also ends here, so for
                        // non-explicit types it then receives a failure callback too.
                        LogHelper.showLog("网络请求抛出异常："+e.toString());
                        LogHelper.showLog("关闭请求锁！");
                        // 解除请求锁
                        if(urlType == SDKConfigs.URL_TPYE_EXPlICIT || urlType == SDKConfigs.URL_TYPE_WEAK_EXPlICIT){
                            GlobalVarHelper.setRequestLock(false);
                        }

                        if(urlType == SDKConfigs.URL_TPYE_EXPlICIT)
                        {
                            JAlert.showRetryAlert();
                        }
                        else
                        {
                            JSONObject resultData = new JSONObject();
                            try {
                                // 构造返回数据
                                resultData.put("code",NETWORK_REQUEST_UNKNOW_ERROR);
                                // Exceptions are reported with code "500" and the same
                                // "network_error" string used for a bad HTTP status.
                                resultData.put("msg",GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("network_error","string")));
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                            // 数据访问失败通知
                            onNetworkRequestFail(eventName,resultData,listener);
                        }
                    } finally {
                        // The finally block releases the lock on every path, so it is cleared even
                        // after an exception. Releasing it when it is already free does no harm,
                        // since it just sets false again.
                        LogHelper.showLog("关闭连接！");
                        LogHelper.showLog("关闭请求锁！");
                        // 解除请求锁
                        if(urlType == SDKConfigs.URL_TPYE_EXPlICIT || urlType == SDKConfigs.URL_TYPE_WEAK_EXPlICIT){
                            GlobalVarHelper.setRequestLock(false);
                        }

                        // connection stays null when the URL is malformed or opening fails, so
                        // disconnect runs only for a connection that was actually created.
                        if (connection != null) {
                            // 关闭连接
                            connection.disconnect();
                        }
                    }

                    // The mask is hidden only for the strictly explicit type, matching the one
                    // type that shows it before the thread starts.
                    if(urlType == SDKConfigs.URL_TPYE_EXPlICIT)
                    {
                        JLoadingMask.hidenLoadingMask();
                    }
                }
            });
            // 显示加载控制
            if(urlType == SDKConfigs.URL_TPYE_EXPlICIT)
            {
                // The mask is shown on the calling thread before the worker starts, so it is up
                // before the worker can try to hide it. Weak explicit requests take the lock but
                // show no mask.
                JLoadingMask.showLoadingMask();
            }
            thread.start();
        }
        else // 请求锁定了
        {
            // 之前的请求还未处理完成，不允许执行下一个请求
            HashMap requestInfo = (HashMap) GlobalVarHelper.getCurrentRequestInfo();
            // The locked branch neither queues the request nor calls back. The new request is
            // simply dropped, and the pending URL is logged only when a saved record exists. The
            // HashMap cast matches the HashMap stored when the lock was taken.
            if(requestInfo !=null && requestInfo.size() >0)
            {
                String url = (String) requestInfo.get("requestUrl");
                // 输出提示
                LogHelper.showLog("接口 "+url+" 处理中，当前请求为锁定状态！");
            }
        }
    }

    // 发送HTTP的GET请求
    public static void sendGetRequest(
            final String urlStr,
            final HashMap<String,String> dictionaryData,
            final String eventName
    ) {

    }

    // 生成请求骨干数据 (将数据字典变成key1=value1&key2=value2&...型字符串)
    private static String generateRequestData(JSONObject dictionaryData)
    {
        //创建一个要打印骨架的字符串
        String string="";
        // 遍历所有的key和value
        Iterator iterator = dictionaryData.keys();
        // 用来存放所有的key值
        List list = new ArrayList();
        // The collected keys are then sorted in String natural order, which compares UTF-16 code
        // units, so uppercase comes before lowercase. For example, "gameId", "channelId", "Zone"
        // sorts to "Zone", "channelId", "gameId".
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        // 将所有的key从小到大排序
        Collections.sort(list);

        // 遍历key值拿到value值
        for (int i = 0; i < list.size(); i++) {
            final String keyStr = (String) list.get(i);
            Object valStr = null;
            try {
                valStr = dictionaryData.get((String) list.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Values are joined with toString and no escaping. This method therefore yields the
            // raw string for signing and the body string from already encoded values. {b:"2",
            // a:"1"} gives "a=1&b=2", and an empty object gives "".
            string += keyStr+"="+valStr.toString();

            // 如果不是最后一个数据末尾添加&符分割
            if(i < list.size() -1)
            {
                string += "&";
            }
        }
        return string;
    }

    // 生成MD5加密数据
    private static String md5EncryptData(String dataStr)
    {
        // The cp key from GlobalVarHelper is appended right after the joined string, with no
        // separator, before hashing. The key itself is never put into the request body.
        return MethodHelper.MD5(dataStr+ GlobalVarHelper.getCpKey());
    }


    //  将流转换为字符串
    private static String streamToString(InputStream inputStream)
    {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // The body is read in 1024-byte chunks until end of stream, so the whole reply is held
            // in memory. The bytes become a String in the platform default charset. On any read
            // error the method logs it and returns null.
            byte[] buffer = new byte[1024];
            int len;
            while((len = inputStream.read(buffer)) != -1){
                baos.write(buffer,0,len);
            }
            baos.close();
            inputStream.close();

            return new String(baos.toByteArray());
        } catch (Exception e) {
            LogHelper.showLog(e.toString());
        }

        return null;
    }

    /*
    	是否具有可用的网络连接
    */
    public static boolean isNetworkConnected()
    {
        // Returns false when no main activity is registered or when there is no active network;
        // otherwise it reports whether the active network is available.
        if(GlobalVarHelper.getMainActivityObject() != null)
        {
            ConnectivityManager cm = (ConnectivityManager) GlobalVarHelper.getMainActivityObject().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if(networkInfo != null)
            {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Builds a HashMap for the listener from resultData, shaped by the event name, then casts the
     * listener to the interface for that event. The listener must implement that interface or the
     * cast throws. An event that matches none of the callback branches gets its map built but no
     * call at all.
     */
    public static void onNetworkRequestSuccess(
            String eventName,
            JSONObject resultData,
            final HttpRequestCallbackListener listener
    ){
        // 返回的数据
        HashMap<String,Object> requestInfo = new HashMap<>();
        // A JSONException here is printed and swallowed, so a partly filled map still reaches the
        // listener.
        try {
            // 判断是否为特殊接口
            if(SDKConfigs.OTHER_CHECK_BUNDLE_VERSION_EVENT.equals(eventName))
            {
                // 验证包地址是否属于当前的包
                String status = "";
                String url = "";
                // Both fields must be present; if either is missing, the listener receives status
                // "" and url "".
                if(resultData.has("status") && resultData.has("url"))
                {
                    status = resultData.getString("status");
                    url = resultData.getString("url");
                }

                requestInfo.put("status",status);
                requestInfo.put("url",url);
            }
            // 判断是否为创建订单接口
            else if(SDKConfigs.PAY_CREATE_ORDER_EVENT.equals(eventName) || SDKConfigs.PAY_CREATE_CHANNEL_ORDER_EVENT.equals(eventName))
            {
                // 判断返回数据中是否有订单数据
                if(resultData.has("order_id"))
                {
                    requestInfo.put("order_id",resultData.getString("order_id"));
                }
                else
                {
                    requestInfo.put("order_id",""); // 当前订单数据可能为空
                }
            }
            // 是否为商品信息验证接口
            else if(SDKConfigs.PAY_CHECK_PRODUCT_EVENT.equals(eventName))
            {
                // 将json数据字典转换为HashMap
                requestInfo = (HashMap<String, Object>) MethodHelper.jsonToHashMap(resultData);
            }
            // 是否为心跳包数据
            else if(SDKConfigs.USER_HEARTBEAT_EVENT.equals(eventName))
            {
                // 直接放行
            }
            // 是否为公告数据
            else if(SDKConfigs.OTHER_NOTICE_EVENT.equals(eventName))
            {
                // The map returned by jsonToHashMap replaces the empty one. The heartbeat branch
                // above leaves the map empty, so heartbeat listeners always receive an empty map.
                requestInfo = (HashMap<String,Object>) MethodHelper.jsonToHashMap(resultData);
            }
            else
            {
                // 判断是否为正常数据格式 (一般填值 pid 和 token)
                final String pid;
                final String token;
                // This fallback covers login, binding and every other event. pid and token are
                // read from resultData, which for login replies is the server's user object. Both
                // must be present, or both are sent as "". event_name is added so a shared
                // listener can tell which event succeeded.
                if(resultData.has("pid") && resultData.has("token"))
                {
                    pid = resultData.getString("pid");
                    token = resultData.getString("token");
                }
                else
                {
                    pid = "";
                    token = "";
                }
                requestInfo.put("pid",pid);
                requestInfo.put("token",token);
                requestInfo.put("event_name",eventName); // 事件名
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 特殊功能处理
        if(SDKConfigs.USER_TOURIST_LOGIN_EVENT.equals(eventName) || SDKConfigs.USER_LOGIN_EVENT.equals(eventName) || SDKConfigs.USER_CHANNEL_LOGIN_EVENT.equals(eventName) || SDKConfigs.USER_RESET_PASSWORD_EMAIL_EVENT.equals(eventName)|| SDKConfigs.USER_INHERIT_EVENT.equals(eventName)) // 游客登录 登录 渠道登录 找回密码 引继
        {
            // 设置全局的登录状态
            GlobalVarHelper.setIsLogined(true);
            // 根据绑定别名特性进行绑定别名
            PushHelper.setAlias(User.sharedInstance().getPid());

            // 游客登录、登录、引继时初始化支付
            if(SDKConfigs.USER_TOURIST_LOGIN_EVENT.equals(eventName) || SDKConfigs.USER_LOGIN_EVENT.equals(eventName) || SDKConfigs.USER_INHERIT_EVENT.equals(eventName))
            {
                // 判断是那种支付方式
                if(SDKConfigs.PAY_PLUGIN_TYPE_GOOGLE.equals(GlobalVarHelper.getPayPluginType()))
                {
                    // 初始化账单信息
                    GoogleBillingHelper.initGoogleBillingHelper(GlobalVarHelper.getGooglePublicKey(), GlobalVarHelper.getGoogleProducts());
                }
                else if(SDKConfigs.PAY_PLUGIN_TYPE_AMAZON.equals(GlobalVarHelper.getPayPluginType()))
                {
                    // Billing is set up only on tourist login, login and inherit; channel login
                    // and password reset set the login flag and push alias but skip it. The helper
                    // is chosen by the pay plugin type in GlobalVarHelper, and an unknown type
                    // sets up none. All of this runs before fySdkLoginSuccess is called.
                    AmazonBillingHelper.initAmazonBillingHelper();
                }
                else if(SDKConfigs.PAY_PLUGIN_TYPE_AU.equals(GlobalVarHelper.getPayPluginType()))
                {
                    AuBillingHelper.initAuBillingHelper();
                }
            }
            // 返回数据给接口
            ((OnLoginListener)listener).fySdkLoginSuccess(requestInfo);
        }
        else if(SDKConfigs.USER_BINDING_ACCOUNT_EMAIL_EVENT.equals(eventName)) // 绑定邮箱
        {
            // 返回数据给接口
            ((OnBindingListener)listener).fySdkBindingSuccess(requestInfo);
        }
        else if(SDKConfigs.OTHER_CHECK_BUNDLE_VERSION_EVENT.equals(eventName))
        {
            // 返回数据给接口
            ((OnCheckUpdateListener)listener).fySdkCheckUpdateSuccess(requestInfo);
        }
        else if(SDKConfigs.PAY_CREATE_ORDER_EVENT.equals(eventName))
        {
            // 返回数据给接口
            ((OnOrderListener)listener).fySdkCreateSuccess(requestInfo);
        }
        else if(SDKConfigs.PAY_CREATE_CHANNEL_ORDER_EVENT.equals(eventName))
        {
            ((OnCreateChannelOrderListener)listener).fySdkCreateChannelOrderSuccess(requestInfo);
        }
        else if(SDKConfigs.PAY_CHECK_PRODUCT_EVENT.equals(eventName))
        {
            // 返回数据给接口
            ((OnCheckProductInfoListener)listener).fySdkCheckProductInfoSuccess(requestInfo);
        }
        else if(SDKConfigs.USER_HEARTBEAT_EVENT.equals(eventName))
        {
            // 返回数据给接口
            ((OnHeartbeatListener)listener).fySdkHeartbeatSuccess(requestInfo);
        }
        else if(SDKConfigs.OTHER_NOTICE_EVENT.equals(eventName))
        {
            // 返回数据给接口
            ((OnNoticeListener)listener).fySdkGetNoticeSuccess(requestInfo);
        }

    }


    /**
     * Returns failures through the same event-to-interface casts as onNetworkRequestSuccess. For
     * the five login-type events it also clears the global login flag.
     */
    public static void onNetworkRequestFail(
            String eventName,
            JSONObject resultData,
            final HttpRequestCallbackListener listener
    ){
        // 返回的数据
        HashMap<String,Object> requestInfo = new HashMap<>();
        try {
            // If "code" is missing, getString throws before msg is read and the listener gets an
            // empty map; if only "msg" is missing, the map holds just the code. Every caller in
            // this class passes an object that has both.
            requestInfo.put("code",resultData.getString("code"));
            requestInfo.put("msg",resultData.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 特殊功能处理
        if(SDKConfigs.USER_TOURIST_LOGIN_EVENT.equals(eventName) || SDKConfigs.USER_LOGIN_EVENT.equals(eventName) || SDKConfigs.USER_CHANNEL_LOGIN_EVENT.equals(eventName) || SDKConfigs.USER_RESET_PASSWORD_EMAIL_EVENT.equals(eventName)|| SDKConfigs.USER_INHERIT_EVENT.equals(eventName)) // 游客登录 登录 渠道登录 找回密码 引继
        {
            // 登录失败，清除全局的登录状态
            GlobalVarHelper.setIsLogined(false);

            // 返回数据给接口
            ((OnLoginListener)listener).fySdkLoginFail(requestInfo);
        }
        else if(SDKConfigs.USER_BINDING_ACCOUNT_EMAIL_EVENT.equals(eventName)) // 绑定邮箱
        {
            // 返回数据给接口
            ((OnBindingListener)listener).fySdkBindingFail(requestInfo);
        }
        else if(SDKConfigs.OTHER_CHECK_BUNDLE_VERSION_EVENT.equals(eventName))
        {
            // 返回数据给接口
            ((OnCheckUpdateListener)listener).fySdkCheckUpdateFail(requestInfo);
        }
        else if(SDKConfigs.PAY_CREATE_ORDER_EVENT.equals(eventName))
        {
            // 返回数据给接口
            ((OnOrderListener)listener).fySdkCreateFail(requestInfo);
        }
        else if(SDKConfigs.PAY_CREATE_CHANNEL_ORDER_EVENT.equals(eventName))
        {
            ((OnCreateChannelOrderListener)listener).fySdkCreateChannelOrderFail(requestInfo);
        }
        else if(SDKConfigs.PAY_CHECK_PRODUCT_EVENT.equals(eventName))
        {
            // 返回数据给接口
            ((OnCheckProductInfoListener)listener).fySdkCheckProductInfoFail(requestInfo);

        }
        else if(SDKConfigs.USER_HEARTBEAT_EVENT.equals(eventName))
        {
            // 返回数据给接口
            ((OnHeartbeatListener)listener).fySdkHeartbeatFail(requestInfo);

        }
        else if(SDKConfigs.OTHER_NOTICE_EVENT.equals(eventName))
        {
            // 返回数据给接口
            ((OnNoticeListener)listener).fySdkGetNoticeFail(requestInfo);
        }

    }

}
