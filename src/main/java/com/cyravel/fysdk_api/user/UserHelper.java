/*
 * Builds JSON request bodies for update checks, notices, login, email binding, password change,
 * reporting and server tracking. Each body goes to NetworkerHelper.sendPostRequest together with a
 * URL, an event id and a URL type from SDKConfigs. Results reach the caller only through the
 * listener passed along. Most methods read the cached record from
 * User.sharedInstance().getUserInfo(), for pid, token, email, password or accountV. The getters
 * return "" when the record or the key is missing, except getAccountV, which returns "0". When a
 * MethodHelper check fails, nothing is sent and the listener is never called. touristLogin first
 * asks for READ_PHONE_STATE and then either logs in with stored credentials or registers the
 * device UUID.
 */
package com.cyravel.fysdk_api.user;

import android.Manifest;

import com.cyravel.fysdk_api.config.SDKConfigs;
import com.cyravel.fysdk_api.custom_controller.JToast;
import com.cyravel.fysdk_api.listener.OnBindingListener;
import com.cyravel.fysdk_api.listener.OnCheckUpdateListener;
import com.cyravel.fysdk_api.listener.OnLoginListener;
import com.cyravel.fysdk_api.listener.OnNoticeListener;
import com.cyravel.fysdk_api.listener.OnPermissionListener;
import com.cyravel.fysdk_api.model.User;
import com.cyravel.fysdk_api.network.NetworkerHelper;
import com.cyravel.fysdk_api.utils.DeviceHelper;
import com.cyravel.fysdk_api.utils.GlobalVarHelper;
import com.cyravel.fysdk_api.utils.LogHelper;
import com.cyravel.fysdk_api.utils.MethodHelper;
import com.cyravel.fysdk_api.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户 相关方法
 */
public class UserHelper {

    /**
     * 检查版本更新
     */
    public static void checkUpdate(final OnCheckUpdateListener onCheckUpdateListener){
        // Only the app's version name is sent, under "version". This is the one request here that
        // uses URL_TYPE_WEAK_EXPlICIT.
        String versionName = MethodHelper.getVersionName();

        JSONObject paramsJSON = new JSONObject();
        try {
            paramsJSON.put("version", versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkerHelper.sendPostRequest(SDKConfigs.OTHER_CHECK_BUNDLE_VERSION_URL, paramsJSON, SDKConfigs.OTHER_CHECK_BUNDLE_VERSION_EVENT, SDKConfigs.URL_TYPE_WEAK_EXPlICIT, onCheckUpdateListener);
    }

    /**
     * 获取通知公告信息
     */
    public static void getNoticeMsg(OnNoticeListener onNoticeListener){
        JSONObject paramsJSON = new JSONObject();
        // The body is empty. The notice data comes back only through onNoticeListener.
        NetworkerHelper.sendPostRequest(SDKConfigs.OTHER_NOTICE_URL, paramsJSON, SDKConfigs.OTHER_NOTICE_EVENT, SDKConfigs.URL_TPYE_IMPLICIT, onNoticeListener);
    }

    /**
     * 游客登录
     */
    public static void touristLogin(final OnLoginListener onLoginListener) {
        // The login work runs only after READ_PHONE_STATE is granted. If it is refused, the
        // failure is only logged and onLoginListener is never called.
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, SDKConfigs.PERMISSION_REQUEST_CODE, new OnPermissionListener() {
            @Override
            public void fySdkPermissionSuccess(HashMap<String, Object> map) {
                // There are three outcomes. A cached record with both account and password goes to
                // login(). A record missing either one, or no record at all, goes to tourist
                // registration with the device UUID.
                JSONObject userInfoJSON = User.sharedInstance().getUserInfo();
                if (userInfoJSON != null) {
                    // Both start empty, so a missing key or a JSONException leaves them empty and
                    // the UUID path is taken.
                    String account = "", password = "";
                    if (userInfoJSON.has("account") && userInfoJSON.has("password")) {
                        try {
                            account = userInfoJSON.getString("account");
                            password = userInfoJSON.getString("password");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // If either credential is null or empty, the code registers the UUID instead
                    // of calling login with half the data.
                    if (account == null || account.length() <= 0 || password == null || password.length() <= 0) {
                        account = DeviceHelper.getUUID();

                        // The literal string "null" is rejected along with null and the empty
                        // string.
                        if (account != null && !"null".equals(account) && account.length() > 0) {
                            JSONObject paramsJSON = new JSONObject();
                            try {
                                // The account is the UUID, then "_", then the channel id. For
                                // example, UUID "abc" on channel "7" is sent as "abc_7", so the
                                // same device sends a different account string on each channel.
                                paramsJSON.put("account", account + "_" + GlobalVarHelper.getChannelId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            NetworkerHelper.sendPostRequest(SDKConfigs.USER_TOURIST_LOGIN_URL, paramsJSON, SDKConfigs.USER_TOURIST_LOGIN_EVENT, SDKConfigs.URL_TPYE_EXPlICIT, onLoginListener);
                        } else {
                            // Without a usable UUID no request is made and the listener gets no
                            // callback.
                            LogHelper.showLog("获取UUID失败，请检查！");
                        }
                    } else {
                        // login() checks the stored account again as an email address and the
                        // password again. If either check fails, nothing is sent.
                        login(account, password, onLoginListener);
                    }
                } else {
                    // This is the same UUID registration as above, for when no user record is
                    // cached at all.
                    String account = DeviceHelper.getUUID();

                    if (account != null && !"null".equals(account) && account.length() > 0) {
                        JSONObject paramsJSON = new JSONObject();
                        try {
                            paramsJSON.put("account", account + "_" + GlobalVarHelper.getChannelId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        NetworkerHelper.sendPostRequest(SDKConfigs.USER_TOURIST_LOGIN_URL, paramsJSON, SDKConfigs.USER_TOURIST_LOGIN_EVENT, SDKConfigs.URL_TPYE_EXPlICIT, onLoginListener);
                    } else {
                        LogHelper.showLog("获取UUID失败，请检查！");
                    }
                }
            }

            @Override
            public void fySdkPermissionFail(HashMap<String, Object> map) {
                LogHelper.showLog("权限授权失败！");
            }
        });
    }

    /**
     * 登录
     */
    public static void login(String account, String password, OnLoginListener onLoginListener){
        // The request needs a valid email address, a valid password and a cached record, because
        // accountV is read from that record. If any is missing, the method returns without a
        // callback.
        if (MethodHelper.verifyEmailAddress(account) && MethodHelper.verifyPassword(password)){
            JSONObject userInfoJSON = User.sharedInstance().getUserInfo();
            if (userInfoJSON != null){
                // "0" is the same default that getAccountV returns when the key is absent.
                String accountV = "0";
                if (userInfoJSON.has("accountV")){
                    try {
                        accountV = userInfoJSON.getString("accountV");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONObject paramsJSON = new JSONObject();
                try {
                    paramsJSON.put("account", account);
                    paramsJSON.put("password", password);
                    paramsJSON.put("accountV", accountV);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                NetworkerHelper.sendPostRequest(SDKConfigs.USER_LOGIN_URL, paramsJSON, SDKConfigs.USER_LOGIN_EVENT, SDKConfigs.URL_TPYE_EXPlICIT, onLoginListener);
            }
        }
    }

    /**
     * 第三方渠道登录
     */
    public static void channelLogin(HashMap channelUserInfoMap, OnLoginListener onLoginListener){
        // The map's keys and values become the body as they are. Nothing is checked here, so the
        // caller decides which fields are sent.
        JSONObject paramsJSON = new JSONObject(channelUserInfoMap);

        NetworkerHelper.sendPostRequest(SDKConfigs.USER_CHANNEL_LOGIN_URL, paramsJSON, SDKConfigs.USER_CHANNEL_LOGIN_EVENT, SDKConfigs.URL_TPYE_EXPlICIT, onLoginListener);
    }

    /**
     * 绑定邮箱地址
     */
    public static void bindingEmailAddres(final String emailAddr, final String password, final String confirmPassword, OnBindingListener onBindingListener){
        // Four checks must all pass: the email is valid, both passwords are valid, and the two
        // passwords are equal. If any fails, the method returns without a callback.
        if (MethodHelper.verifyEmailAddress(emailAddr) && MethodHelper.verifyPassword(password) && MethodHelper.verifyPassword(confirmPassword) &&
                MethodHelper.passwordIsEqualConfirmPassword(password, confirmPassword)){
            JSONObject userInfoJSON = User.sharedInstance().getUserInfo();
            if (userInfoJSON != null){
                // pid and token are read only when both keys exist; otherwise both are sent as
                // empty strings.
                String pid = "", token = "";
                if (userInfoJSON.has("pid") && userInfoJSON.has("token")){
                    try {
                        pid = userInfoJSON.getString("pid");
                        token = userInfoJSON.getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONObject paramsJSON = new JSONObject();
                try {
                    paramsJSON.put("pid", pid);
                    paramsJSON.put("token", token);
                    paramsJSON.put("email", emailAddr);
                    // Only password is sent; confirmPassword was checked to be equal to it above.
                    paramsJSON.put("password", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                NetworkerHelper.sendPostRequest(SDKConfigs.USER_BINDING_TOURIST_ACCOUNT_EMAIL_URL, paramsJSON, SDKConfigs.USER_BINDING_ACCOUNT_EMAIL_EVENT, SDKConfigs.URL_TPYE_EXPlICIT, onBindingListener);
            }
        }
    }

    /**
     * 是否已经绑定过邮箱地址
     */
    public static boolean isBindingEmailAddres(){
        // Returns true only when the stored "isBinding" value reads as exactly "1". A missing
        // record, a missing key or any other value gives false.
        JSONObject userInfoJSON = User.sharedInstance().getUserInfo();
        String isBinding = "";
        if (userInfoJSON != null && userInfoJSON.has("isBinding")){
            try {
                isBinding = userInfoJSON.getString("isBinding");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "1".equals(isBinding);
    }


    /**
     * 获取用户的PID
     */
    public static String getUserPid(){
        // Returns "" rather than null when the record or the pid is missing. report treats "" as
        // not logged in.
        JSONObject userInfoJSON = User.sharedInstance().getUserInfo();
        if (userInfoJSON != null && userInfoJSON.has("pid")){
            try {
                return userInfoJSON.getString("pid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 获取用户的Token
     */
    public static String getUserToken(){
        // Like getUserPid, returns "" when the record or the token is missing.
        JSONObject userInfoJSON = User.sharedInstance().getUserInfo();
        if (userInfoJSON != null && userInfoJSON.has("token")){
            try {
                return userInfoJSON.getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 获取用户绑定的邮箱
     */
    public static String getUserEmail(){
        // Returns "" when no record exists or no email is bound.
        JSONObject userInfoJSON = User.sharedInstance().getUserInfo();
        if (userInfoJSON != null && userInfoJSON.has("email")){
            try {
                return userInfoJSON.getString("email");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 获取用户的账号转移累计次数
     */
    public static String getAccountV(){
        // The fallback here is "0", not "", which matches the default that login sends.
        JSONObject userInfoJSON = User.sharedInstance().getUserInfo();
        if (userInfoJSON != null && userInfoJSON.has("accountV")){
            try {
                return userInfoJSON.getString("accountV");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "0";
    }

    /**
     * 修改登录密码
     */
    public static void resetPassword(String oldPassword, String newPassword, String confirmPassword, OnLoginListener onLoginListener){
        // One try block covers every JSON read and put. A JSONException anywhere drops the
        // request, and only a stack trace is printed.
        try {
            // If no email is bound, the please_binding_email string is shown as a toast and
            // nothing is sent.
            if (isBindingEmailAddres()){
                // If these password checks fail, the method returns silently, with no toast and no
                // callback.
                if (MethodHelper.verifyPassword(oldPassword) && MethodHelper.verifyPassword(newPassword) && MethodHelper.verifyPassword(confirmPassword) &&
                        MethodHelper.passwordIsEqualConfirmPassword(newPassword, confirmPassword)){
                    JSONObject userInfoJSON = User.sharedInstance().getUserInfo();
                    if (userInfoJSON != null){
                        String email = "", password = "";
                        // If the record lacks email or password, the stored password stays "". The
                        // comparison below then fails for any non-empty oldPassword, and the
                        // old_password_error toast is shown.
                        if (userInfoJSON.has("email") && userInfoJSON.has("password")){
                            email = userInfoJSON.getString("email");
                            password = userInfoJSON.getString("password");
                        }

                        // The old password is checked against the cached copy on the device,
                        // before any request is made.
                        if (password.equals(oldPassword)){
                            JSONObject paramsJSON = new JSONObject();
                            paramsJSON.put("email", email);
                            // confirmPassword is sent as the new password; the check above proved
                            // it equal to newPassword.
                            paramsJSON.put("password", confirmPassword);
                            paramsJSON.put("emailCode", "");

                            NetworkerHelper.sendPostRequest(SDKConfigs.USER_RESET_PASSWORD_EMAIL_URL, paramsJSON, SDKConfigs.USER_RESET_PASSWORD_EMAIL_EVENT, SDKConfigs.URL_TPYE_EXPlICIT, onLoginListener);
                        }else {
                            JToast.showToast(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("old_password_error", "string")));
                        }
                    }
                }
            }else {
                JToast.showToast(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("please_binding_email", "string")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void inherit(String account, String password, OnLoginListener onLoginListener){
        // Checks the account as an email address and checks the password, then posts both. Unlike
        // login, it does not need a cached record and sends no accountV.
        if (MethodHelper.verifyEmailAddress(account) && MethodHelper.verifyPassword(password)){
            JSONObject paramsJSON = new JSONObject();
            try {
                paramsJSON.put("account", account);
                paramsJSON.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetworkerHelper.sendPostRequest(SDKConfigs.USER_INHERIT_URL, paramsJSON, SDKConfigs.USER_INHERIT_EVENT, SDKConfigs.URL_TPYE_EXPlICIT, onLoginListener);
        }
    }

    /**
     * 数据上报
     */
    public static void report(String eventName, String eventContent){
        // Only null is rejected; empty strings for eventName or eventContent are sent as they are.
        if(eventName != null && eventContent != null) {
            JSONObject userInfoJSON = User.sharedInstance().getUserInfo();
            if (userInfoJSON != null) {
                String pid = "";
                if (userInfoJSON.has("pid")) {
                    try {
                        pid = userInfoJSON.getString("pid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A pid that is null, empty or the literal "null" counts as not logged in, and the
                // method only logs.
                if (pid != null && !"null".equals(pid) && pid.length() > 0) {
                    JSONObject paramsJSON = new JSONObject();
                    try {
                        paramsJSON.put("pid", pid);
                        paramsJSON.put("eventName", eventName);
                        paramsJSON.put("eventContent", eventContent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // While GlobalVarHelper's request lock is held, the report is dropped, not
                    // queued.
                    if (!GlobalVarHelper.getRequestLock()) {
                        // The listener is null, so the server's answer is ignored.
                        NetworkerHelper.sendPostRequest(SDKConfigs.OTHER_REPORT_URL, paramsJSON, SDKConfigs.OTHER_REPORT_EVENT, SDKConfigs.URL_TPYE_IMPLICIT, null);
                    }
                }else {
                    LogHelper.showLog("未登录！");
                }
            }
        }else {
            LogHelper.showLog("传入的参数异常，请检查！");
        }
    }

    public static void addLoginedServerId(String serverId){
        // serverId must be non-empty. Unlike report, a missing pid does not stop the request; pid
        // is then sent as "".
        if (serverId != null && serverId.length() > 0) {
            JSONObject userInfoJSON = User.sharedInstance().getUserInfo();
            if (userInfoJSON != null) {
                String pid = "";
                if (userInfoJSON.has("pid")) {
                    try {
                        pid = userInfoJSON.getString("pid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONObject paramsJSON = new JSONObject();
                try {
                    paramsJSON.put("pid", pid);
                    paramsJSON.put("serverId", serverId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This is sent without a listener, so success or failure is not seen here.
                NetworkerHelper.sendPostRequest(SDKConfigs.OTHER_ADD_CURRENT_SERVERID_URL, paramsJSON, SDKConfigs.OTHER_ADD_CURRENT_SERVERID_EVENT, SDKConfigs.URL_TPYE_IMPLICIT, null);
            }
        }else {
            LogHelper.showLog("传入的服务器ID非法，请检查！");
        }
    }

    /**
     * Reads "loginedSevers" as text holding a JSON array and returns its elements as strings. If
     * the record or key is missing, or the text does not parse, the result is an empty list.
     */
    public static List getLoginedServerList(){
        JSONObject userInfoJSON = User.sharedInstance().getUserInfo();

        String loginedServersStr = null;
        try {
            if (userInfoJSON != null) {
                // The key is read exactly as spelled, so it must match the stored field name.
                loginedServersStr = (String) userInfoJSON.get("loginedSevers");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray loginedServersJSONArr = null;
        if (loginedServersStr != null) {
            try {
                loginedServersJSONArr = new JSONArray(loginedServersStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List loginedServerList = new ArrayList();
        if (loginedServersJSONArr != null) {
            for (int i = 0; i < loginedServersJSONArr.length(); i++) {
                try {
                    // Each element is turned into a string with + "". A stored number 101 becomes
                    // "101", so the list holds only strings.
                    loginedServerList.add(loginedServersJSONArr.get(i) + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return loginedServerList;
    }

    public static void clearLocalUserInfo(){
        // The clearing is done by the same User singleton that every other method in this class
        // reads from.
        User.sharedInstance().clearLocalUserInfo();
    }

}
