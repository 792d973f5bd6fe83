/*
 * Holds constants shared across the SDK: three URL type codes, the request timeout and heartbeat
 * period, and, for each login, payment and common server call, an event-name string paired with a
 * request path. The paths carry no host and begin and end with a slash. Each pay plugin type
 * string pairs with one order verification path.
 */
package com.cyravel.fysdk_api.config;

/**
 * 功能说明：SDK的配置相关
 */
public class SDKConfigs {


    /**
     * URL类型 1：显示的ip地址（0.0.0.0）https的ssl证书为ip不会生效，其它协议适用
     */
    public static final int URL_TPYE_EXPlICIT = 1;

    /**
     * URL类型 0：隐式的域名 https,地域限制类型的域名适用
     */
    public static final int URL_TPYE_IMPLICIT = 0;

    /**
     * 当域名有地域限制的时候，用于存储ip地址，当出现地域限制后调用
     */
    public static final int URL_TYPE_WEAK_EXPlICIT = -1;

    /**
     * 网络请求超时时间(秒)
     */
    public static final int NETWORK_REQUEST_TIMEOUT_INTERVAL = 30;

    /**
     * 登录相关接口
     */
    public static final String USER_LOGIN_EVENT = "USER_LOGIN_EVENT";
    /**
     * Each *_EVENT string names a request, and the *_URL beside it is that request's path; login,
     * heartbeat, quick login, inherit, channel login, email binding and email password reset each
     * have such a pair.
     */
    public static final String USER_LOGIN_URL = "/user/v1/login/";                      //登录接口
    public static final String USER_HEARTBEAT_EVENT = "USER_HEARTBEAT_EVENT";
    public static final String USER_HEARTBEAT_URL = "/user/v1/beat/";                     //用户心跳
    public static final String USER_TOURIST_LOGIN_EVENT = "USER_TOURIST_LOGIN_EVENT";
    public static final String USER_TOURIST_LOGIN_URL = "/user/v1/local/login/";                //快速登录
    public static final String USER_INHERIT_EVENT = "USER_INHERIT_EVENT";
    public static final String USER_INHERIT_URL = "/user/v1/inherit/";                //继承账号
    /**
     * The channel login path sits under /channel/third/ rather than /user/, like the third-party
     * order path further down.
     */
    public static final String USER_CHANNEL_LOGIN_EVENT = "USER_CHANNEL_LOGIN_EVENT";
    public static final String USER_CHANNEL_LOGIN_URL = "/channel/third/v1/login/";
    public static final String USER_BINDING_ACCOUNT_EMAIL_EVENT = "USER_BINDING_ACCOUNT_EMAIL_EVENT";
    public static final String USER_BINDING_TOURIST_ACCOUNT_EMAIL_URL = "/user/v1/binding/email/";          //绑定邮箱
    public static final String USER_RESET_PASSWORD_EMAIL_EVENT = "USER_RESET_PASSWORD_EMAIL_EVENT";
    public static final String USER_RESET_PASSWORD_EMAIL_URL = "/user/v1/password/email/reset/";   //重置邮箱密码

    /**
     * 支付相关接口
     */
    public static final String PAY_CHECK_PRODUCT_EVENT = "PAY_CHECK_PRODUCT_EVENT";
    /**
     * The check-product event has no path of its own here, unlike the order creation events that
     * follow.
     */
    public static final String PAY_CREATE_ORDER_EVENT = "PAY_CREATE_ORDER_EVENT";
    public static final String PAY_CREATE_ORDER_URL = "/pay/v1/order/create/";                         //创建订单
    public static final String PAY_CREATE_CHANNEL_ORDER_EVENT = "PAY_CREATE_PLATFORM_ORDER_EVENT";
    public static final String PAY_CREATE_CHANNEL_ORDER_URL = "/channel/third/v1/create/order/";     //创建第三方订单
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    //pay_plugin
    public static final String PAY_PLUGIN_TYPE_GOOGLE = "GOOGLE";                                           //google play channel
    public static final String PAY_PLUGIN_TYPE_AMAZON = "AMAZON";                                           //amazon channel
    public static final String PAY_PLUGIN_TYPE_AU = "AU";                                           //au channel
    /**
     * Verification paths line up with the plugin types above: GOOGLE, AMAZON and AU each have one.
     */
    public static final String PAY_CHECK_GOOGLE_ORDER_URL = "/channels/v1/google/order/verify/";      //验证google play订单
    public static final String PAY_CHECK_AMAZON_ORDER_URL = "/channels/v1/amazon/order/verify/";      //验证amazon订单
    public static final String PAY_CHECK_AU_ORDER_URL = "/channels/v1/au/order/verify/";      //验证au订单

    /**
     * 公共接口
     */
    public static final String OTHER_REPORT_EVENT = "OTHER_REPORT_EVENT";                   //日志上报
    /**
     * The report event and report path share one description; notice, bundle version check and
     * server add follow the same event-plus-path pattern.
     */
    public static final String OTHER_REPORT_URL = "/report/v1/send/";                     //日志上报
    public static final String OTHER_NOTICE_EVENT = "OTHER_NOTICE_EVENT";
    public static final String OTHER_NOTICE_URL = "/notification/v1/list/";                 //更新及公告
    public static final String OTHER_CHECK_BUNDLE_VERSION_EVENT = "OTHER_CHECK_BUNDLE_VERSION_EVENT";
    public static final String OTHER_CHECK_BUNDLE_VERSION_URL = "/version/v1/check/";   //检查资源包版本
    public static final String OTHER_ADD_CURRENT_SERVERID_EVENT = "OTHER_ADD_CURRENT_SERVERID_EVENT";
    public static final String OTHER_ADD_CURRENT_SERVERID_URL = "/server/v1/add/";   //添加当前服务器

    //当前登录用户的信息
    public static final String USER_INFO = "USER_INFO";

    /**
     * 3 × 60 = 180 seconds between heartbeats, counted in seconds like the timeout above.
     */
    public static final int HEARTBEAT_INTERVAL = 60*3;    //用户心跳定时器时长s

    //动态权限请求码
    public static final int PERMISSION_REQUEST_CODE = 88888;


}
