/*
 * Holds one user's login profile in fields and mirrors it into SharedPreferences as a serialized
 * JSON object. sharedInstance creates a single static instance on first call. updateUserInfo
 * copies recognised keys from a JSON object into the fields, then stores a snapshot of the fields
 * through setUserInfo. clearLocalUserInfo blanks the fields and stores a blank snapshot.
 * getUserInfo reads the stored text back and deserializes it, but it does not refill the fields.
 * Every preference access goes through the activity object returned by
 * GlobalVarHelper.getMainActivityObject().
 */
package com.cyravel.fysdk_api.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyravel.fysdk_api.config.SDKConfigs;
import com.cyravel.fysdk_api.utils.GlobalVarHelper;
import com.cyravel.fysdk_api.utils.MethodHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */

public class User implements Serializable {

    /**
     * Each string field is filled either by its setter or by updateUserInfo, and
     * clearLocalUserInfo resets each one to an empty string.
     */
    private String username;//用户名
    private String password;//密码
    private String account;//账户
    private String token;//token值
    /**
     * Filled from the JSON key "createdAt" in updateUserInfo, not from a key named "createdTime".
     */
    private String createdTime;//创建时间
    /**
     * Filled from the JSON key "updatedAt" in updateUserInfo.
     */
    private String updateTime;//更新时间
    private String nickname;//昵称
    private String pid;
    private String tel;//电话号码
    private String telZone;//电话区号
    private String email;//邮箱
    /**
     * Kept as text, so any flag value is carried as a string rather than a boolean.
     */
    private String isBinding;//是否绑定
    private String accountV;
    /**
     * Filled in updateUserInfo from the JSON key "loginedSevers", with each entry turned into a
     * string.
     */
    private ArrayList<String> serverList;

    public void setUsername(String usr){
        this.username=usr;
    }
    public String getUsername(){
        return username;
    }
    public void setPassword(String pwd){
        this.password=pwd;
    }
    public String getPassword(){
        return password;
    }
    public void setAccount(String account){
        this.account=account;
    }
    public String getAccount(){
        return account;
    }
    public void setToken(String token){
        this.token=token;
    }
    public String getToken(){
        return token;
    }
    public void setCreatedTime(String createdTime){
        this.createdTime=createdTime;
    }
    public String getCreatedTime(){
        return createdTime;
    }
    public void setUpdateTime(String updateTime){
        this.updateTime=updateTime;
    }
    public String getUpdateTime(){
        return updateTime;
    }
    public void setNickname(String nickname){
        this.nickname=nickname;
    }
    public String getNickname(){
        return nickname;
    }
    public void setPid(String pid){this.pid=pid;}
    public String getPid(){return pid;}
    public void setEmail(String email){this.email=email;}
    public String getEmail(){return email;}
    public void setTel(String tel){this.tel=tel;}
    public String getTel(){return tel;}
    public void setTelZone(String telZone){this.telZone=telZone;}
    public String getTelZone(){return telZone;}
    public void setIsBinding(String isBinding){this.isBinding=isBinding;}
    public String getIsBinding(){return isBinding;}
    public void setAccountV(String v){this.accountV=v;}
    public String getAccountV(){return accountV;}
    /**
     * The given list is stored by reference, so later edits to it by the caller show up here.
     */
    public void setServerList(ArrayList<String> serverList){this.serverList=serverList;}
    public ArrayList<String> getServerList(){return serverList;}

    /**
     * Created on the first call to sharedInstance and reused by every later call.
     */
    private static User user = null;

    /**
     * 获取User对象
     */
    public static User sharedInstance() {
        if (user == null) {
            user = new User();
        }

        return user;
    }

    /**
     * 存储用户信息（登录信息）
     */
    public void setUserInfo(JSONObject obj) {

        // A null argument returns without touching the stored value.
        if (obj != null) {
            String userInfoStr = MethodHelper.serialize(obj);
            // SDKConfigs.USER_INFO serves both as the preferences file name and as the key inside
            // that file.
            SharedPreferences sp = GlobalVarHelper.getMainActivityObject().getBaseContext().getSharedPreferences(SDKConfigs.USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SDKConfigs.USER_INFO, userInfoStr);
            // commit writes synchronously, so a getUserInfo call made right after it sees the new
            // text.
            editor.commit();
        }
    }

    /**
     * 获取用户存储的信息（登录信息）
     */
    public JSONObject getUserInfo() {
        SharedPreferences sp = GlobalVarHelper.getMainActivityObject().getBaseContext().getSharedPreferences(SDKConfigs.USER_INFO, Context.MODE_PRIVATE);
        // When nothing has been stored yet, the empty default string is what gets passed to
        // deSerialize.
        String userInfoStr = sp.getString(SDKConfigs.USER_INFO, "");
        return MethodHelper.deSerialize(userInfoStr);
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo(JSONObject userinfo) {
        if (userinfo != null) {
            // All keys are copied into a list first, and each one is then handled in turn.
            Iterator keys = userinfo.keys();
            ArrayList<Object> keyList = new ArrayList<>();
            while (keys.hasNext()) {
                keyList.add(keys.next());
            }
            JSONObject basicInfo = new JSONObject();//存储新的信息
            for (int i = 0; i < keyList.size(); i++) {
                String key = (String) keyList.get(i);
                // Starts as an empty string, so a key whose getString throws sets its field to "".
                String valueStr = "";
                if (userinfo.has(key)) {
                    try {
                        valueStr = userinfo.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Only the listed keys change fields, and any other key is ignored. For example,
                // {"token":"t1","foo":1} sets token to "t1", leaves every other field as it was
                // and skips foo.
                if ("username".equals(key)) {
                    this.username = valueStr;
                } else if ("password".equals(key)) {
                    this.password = valueStr;
                } else if ("account".equals(key)) {
                    this.account = valueStr;
                } else if ("token".equals(key)) {
                    this.token = valueStr;
                } else if ("createdAt".equals(key)) {
                    this.createdTime = valueStr;
                } else if ("updatedAt".equals(key)) {
                    this.updateTime = valueStr;
                }else if ("nickname".equals(key)) {
                    this.nickname = valueStr;
                }else if ("pid".equals(key)) {
                    this.pid = valueStr;
                }else if ("tel".equals(key)) {
                    this.tel = valueStr;
                }else if ("telZone".equals(key)) {
                    this.telZone= valueStr;
                }else if ("email".equals(key)) {
                    this.email = valueStr;
                }else if ("isBinding".equals(key)) {
                    this.isBinding = valueStr;
                }else if ("accountV".equals(key)) {
                    this.accountV = valueStr;
                }else if ("loginedSevers".equals(key)) {
                    // The array text is parsed again. If parsing fails, array stays null, the loop
                    // does not run, and serverList becomes an empty list.
                    JSONArray array=null;
                    try {
                        array=new JSONArray(valueStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ArrayList<String> servers=new ArrayList<>();
                    for(int si=0;array!=null&&si<array.length();si++){
                        String serverStr=null;
                        try {
                            // Appending "" turns numbers and other values into text. If get
                            // throws, a null entry is added.
                            serverStr=array.get(si)+"";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        servers.add(serverStr);
                    }
                    this.serverList=servers;
                }
                // basicInfo is rebuilt from all fields on every pass of the loop. The final pass
                // therefore holds every field, including ones the input did not mention.
                try {
                    basicInfo.put("username", this.username);
                    basicInfo.put("password", this.password);
                    basicInfo.put("account", this.account);
                    basicInfo.put("token", this.token);
                    basicInfo.put("createdAt", this.createdTime);
                    basicInfo.put("updatedAt", this.updateTime);
                    basicInfo.put("nickname", this.nickname);
                    basicInfo.put("pid", this.pid);
                    basicInfo.put("tel", this.tel);
                    basicInfo.put("telZone", this.telZone);
                    basicInfo.put("email", this.email);
                    basicInfo.put("isBinding", this.isBinding);
                    basicInfo.put("accountV", this.accountV);
                    // Stores the ArrayList object itself rather than a JSONArray.
                    basicInfo.put("loginedSevers", this.serverList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // An input with no keys skips the loop, so an empty JSONObject is stored and
            // overwrites the earlier saved info.
            this.setUserInfo(basicInfo);
        }
    }

    /**
     * 清除用户登录信息
     */
    public void clearLocalUserInfo() {
        // Fields are reset to empty strings rather than null, so getters return "" after a clear.
        JSONObject userInfo = new JSONObject();
        try {
            this.username = "";//用户名
            this.password = "";//密码
            this.account = "";//账户
            this.token = "";//token值
            this.createdTime = "";//创建时间
            this.updateTime = "";//更新时间
            this.nickname = "";
            this.pid = "";
            this.tel = "";
            this.telZone = "";
            this.email = "";
            this.isBinding = "";
            this.accountV = "";
            // A fresh empty list is assigned, so a list reference that a caller got earlier keeps
            // its old entries.
            this.serverList = new ArrayList<>();
            userInfo.put("username", this.username);
            userInfo.put("password", this.password);
            userInfo.put("account", this.account);
            userInfo.put("token", this.token);
            userInfo.put("createdAt", this.createdTime);
            userInfo.put("updatedAt", this.updateTime);
            userInfo.put("nickname", this.nickname);
            userInfo.put("pid", this.pid);
            userInfo.put("tel", this.tel);
            userInfo.put("telZone", this.telZone);
            userInfo.put("email", this.email);
            // The blank snapshot holds twelve keys. Unlike the snapshot in updateUserInfo, it
            // writes neither accountV nor loginedSevers.
            userInfo.put("isBinding", this.isBinding);
            // Saving happens inside the try block, so if any put throws, nothing is stored,
            // although the fields have already been cleared.
            this.setUserInfo(userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
