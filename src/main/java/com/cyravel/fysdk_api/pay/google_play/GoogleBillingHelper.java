/*
 * Runs a Google Play in-app purchase as a static state machine shared by several IabHelper
 * callbacks. pay records the SKU, listener and game data, creates a platform order, and then
 * queries the inventory. Any unconsumed purchases of the configured SKUs are sent to a server
 * check and consumed before the new purchase flow is launched. After the purchase, the same query,
 * check and consume chain runs again and ends in one OnPayListener callback. Two static flags
 * decide at each step whether to continue, report or stay silent. initGoogleBillingHelper must run
 * before pay, and activity results must be forwarded to handlePayResult.
 */
package com.cyravel.fysdk_api.pay.google_play;

import android.content.Intent;

import com.cyravel.fysdk_api.ad_tracking.appsflyer.AppsFlyerHelper;
import com.cyravel.fysdk_api.config.SDKConfigs;
import com.cyravel.fysdk_api.custom_controller.JAlert;
import com.cyravel.fysdk_api.custom_controller.JLoadingMask;
import com.cyravel.fysdk_api.listener.OnCheckProductInfoListener;
import com.cyravel.fysdk_api.listener.OnOrderListener;
import com.cyravel.fysdk_api.listener.OnPayListener;
import com.cyravel.fysdk_api.network.NetworkerHelper;
import com.cyravel.fysdk_api.pay.google_play.components.IabHelper;
import com.cyravel.fysdk_api.pay.google_play.components.IabResult;
import com.cyravel.fysdk_api.pay.google_play.components.Inventory;
import com.cyravel.fysdk_api.pay.google_play.components.Purchase;
import com.cyravel.fysdk_api.user.UserHelper;
import com.cyravel.fysdk_api.utils.GlobalVarHelper;
import com.cyravel.fysdk_api.utils.LogHelper;
import com.cyravel.fysdk_api.utils.MethodHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Covers the raw Set, Map and HashMap uses in the product-check listener and in the AppsFlyer
 * revenue report.
 */
@SuppressWarnings("unchecked")
public class GoogleBillingHelper {
    /**
     * Created by initGoogleBillingHelper and set to null by dispose. Every listener treats a null
     * helper as a failure, but queryInventory, googlePay and consume call it directly, so
     * initGoogleBillingHelper must have run first.
     */
    private static IabHelper mHelper = null;//Billing帮助类

    /**
     * Set to true only by the setup listener on success. queryInventory reads it to choose between
     * querying the inventory and running initialization again.
     */
    private static boolean mIsSetup = false;//是否初始化完成

    //支付商品列表
    private static ArrayList<String> GOOGLE_BILLING_SKUS;

    /**
     * Passed to launchPurchaseFlow. The activity gets it back in onActivityResult, and
     * handlePayResult hands it to IabHelper.handleActivityResult so the purchase listener can
     * fire.
     */
    private static final int RC_REQUEST = 10001; // 支付请求码

    //商品编号
    private static String SKU = "";

    /**
     * Developer payload, rebuilt on each successful order creation as cpId, channelId, pid,
     * serverId, gameOrderId and order id joined by commas. For example 7, 3, 88, s1, g9 and o5
     * give "7,3,88,s1,g9,o5". A null part is concatenated as the text "null".
     */
    private static String EXT_DATA = "";

    /**
     * Last inventory handed to the query listener, stored even when the query failed. The
     * product-check listener looks up the server-verified SKUs here to get the Purchase objects it
     * consumes.
     */
    private static Inventory TEMP_INVENTORY;

    //CP传递的参数
    private static HashMap<String, String> TEMP_EXT_DATA;

    //支付监听器
    private static OnPayListener mPayListener;

    //plat平台订单号监听器
    private static OnOrderListener mOrderListener;

    //商品校验监听器
    private static OnCheckProductInfoListener mCheckProductInfoListener;

    //是否执行支付
    private static boolean GOOGLE_BILLING_ACTION_PAY = false;

    /**
     * Set to true when Google reports the purchase succeeded. With GOOGLE_BILLING_ACTION_PAY true,
     * a false value means the purchase still has to be launched after old purchases are recovered.
     * A true value means it was bought and now waits for verification and consumption before the
     * listener is told.
     */
    private static boolean GOOGLE_BILLING_PAY_SUCCESS_FLAG = false;

    /*初始化失败
     */
    private static final String PAY_STATE_CODE_INIT_FAIL = "1001";

    /*创建订单失败
     */
    private static final String PAY_STATE_CODE_CREATE_ORDER_FAIL = "1002";

    /*查询失败
     */
    private static final String PAY_STATE_CODE_QUERY_FAIL = "1003";

    /*验证进行中单号失败
     */
    private static final String PAY_STATE_CODE_CHECK_PRODUCTS_FAIL = "1004";

    /*消耗订单失败
     */
    private static final String PAY_STATE_CODE_CONSUME_FAIL = "1005";

    //Google支付失败
    private static final String PAY_STATE_CODE_GOOGLE_PAY_FAIL = "1006";

    //Google支付成功
    private static final String PAY_STATE_CODE_GOOGLE_PAY_SUCCESS = "1007";

    //未登录
    private static final String PAY_STATE_CODE_NOT_LOGINED = "1008";

    //商品编号错误
    private static final String PAY_STATE_CODE_SKU_ERROR = "1009";

    //监听器属性
    //1、GoogleBilling初始化的Setup监听器
    //2、GoogleBilling查询监听器
    //3、GoogleBilling支付监听器
    //4、GoogleBilling消耗监听器

    //Setup监听器
    private static IabHelper.OnIabSetupFinishedListener mIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        // Called once IabHelper setup ends; success starts the inventory query, and failure is
        // reported only while a pay is in progress.
        @Override
        public void onIabSetupFinished(final IabResult result) {
            LogHelper.showLog("Setup方法执行完成！");
            // If initialization was not started by pay, a failure is only logged and the mask is
            // hidden; no listener is called.
            if (mHelper == null || result.isFailure()) {//初始化失败
                LogHelper.showLog("Setup方法执行失败！");
                JLoadingMask.hidenLoadingMask();
                if (GOOGLE_BILLING_ACTION_PAY == true){
                    //重置标志
                    GOOGLE_BILLING_ACTION_PAY = false;
                    GOOGLE_BILLING_PAY_SUCCESS_FLAG = false;//初始化失败支付肯定失败

                    //执行支付失败的监听器
                    if (mPayListener != null){
                        HashMap<String, Object> failMap = new HashMap<String, Object>();
                        failMap.put("code", PAY_STATE_CODE_INIT_FAIL);//支付初始化失败
                        failMap.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_fail", "string")));
                        mPayListener.fySdkPayFail(failMap);
                    }
                }
            }

            // On success an inventory query starts at once, so unconsumed purchases are recovered
            // right after init even when nobody is paying.
            if (result.isSuccess()) {//初始化成功
                mIsSetup = true;
                LogHelper.showLog("Setup成功！");

                //查询库存
                queryInventory();
            }
        }
    };

    //Plat平台订单号的监听器
    static {
        // Receives the answer to the order request that createFyPlatformOrder posts; success
        // builds the payload and continues with the inventory query.
        mOrderListener = new OnOrderListener() {

            @Override
            public void fySdkCreateSuccess(HashMap<String, Object> orderMap) {
                // The order id is cast to String, so a non-String value would throw
                // ClassCastException.
                String orderId = (String) orderMap.get("order_id");
                LogHelper.showLog("订单号为：" + orderId);

                //拼接数据 {cpId, channelId, pid, serverId, gameOrderId} + {orderId}，以逗号分隔
                String cpId = GlobalVarHelper.getCpId();
                String channelId = GlobalVarHelper.getChannelId();
                String pid = UserHelper.getUserPid();
                String serverId = "";
                String gameOrderId = "";

                // serverId and gameOrderId stay empty strings when the map is empty. A missing key
                // yields null, which later appears as "null" in EXT_DATA.
                if (TEMP_EXT_DATA != null && TEMP_EXT_DATA.size() > 0 ){
                    serverId = TEMP_EXT_DATA.get("serverId");
                    gameOrderId = TEMP_EXT_DATA.get("gameOrderId");
                }

                ArrayList<String> targets = new ArrayList<String>();
                targets.add(cpId);
                targets.add(channelId);
                targets.add(pid);
                targets.add(serverId);
                targets.add(gameOrderId);

                // A missing, "null" or empty order id ends the flow here: no query is started and
                // no pay callback is sent.
                if (orderId == null || "null".equals(orderId) || orderId.length() <= 0) {//订单号异常
                    //下单错误
                } else {
                    targets.add(orderId);

                    //组装数据
                    EXT_DATA = "";
                    // Every element except the last is followed by a comma. When the loop ends,
                    // queryInventory starts the recovery and purchase chain.
                    for (int i = 0; i < targets.size(); i++) {
                        if (i == targets.size() - 1) {
                            EXT_DATA = EXT_DATA + targets.get(i);
                        } else {
                            EXT_DATA = EXT_DATA + targets.get(i) + ",";
                        }
                    }

                    //FY平台创建订单成功，执行查询
                    //调用查询库存方法
                    queryInventory();
                }

            }

            // Order creation failed. Only a pending pay is reported, with the create-order code;
            // otherwise the failure is only logged.
            @Override
            public void fySdkCreateFail(HashMap<String, Object> failMap) {
                LogHelper.showLog("创建订单失败：" + failMap.toString());
                //执行支付失败回调
                if (GOOGLE_BILLING_ACTION_PAY == true){
                    //重置标志
                    GOOGLE_BILLING_ACTION_PAY = false;
                    GOOGLE_BILLING_PAY_SUCCESS_FLAG = false;

                    //隐藏遮罩
                    JLoadingMask.hidenLoadingMask();

                    if (mPayListener != null){
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("code", PAY_STATE_CODE_CREATE_ORDER_FAIL);
                        map.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_fail", "string")));
                        mPayListener.fySdkPayFail(map);
                    }
                }
            }
        };
    }

    //商品校验监听器
    static {
        // Handles the server's verdict on the receipts that checkProductInfo posted.
        mCheckProductInfoListener = new OnCheckProductInfoListener() {
            @Override
            public void fySdkCheckProductInfoSuccess(HashMap<String, Object> productVerifyMap) {
                // During a pay the mask stays up, because the flow goes on to consumption or to
                // the purchase.
                if (GOOGLE_BILLING_ACTION_PAY == false){//不执行购买的时候，验证成功也要关闭loading遮罩
                    JLoadingMask.hidenLoadingMask();
                }

                // Each entry maps a SKU to a verification string, and the value is cast to String.
                // Only "success" SKUs also present in TEMP_INVENTORY are kept. For example,
                // {a:"success", b:"fail"} with both in the inventory consumes only a.
                Set verifyKeySet = productVerifyMap.entrySet();
                String key;
                String verifyState;
                List<Purchase> targets = new ArrayList<Purchase>();

                Iterator<Map.Entry<String, Object>> entryIterator;
                entryIterator = verifyKeySet.iterator();
                Map.Entry<String, Object> me;

                while (entryIterator.hasNext()) {
                    me = entryIterator.next();
                    key = me.getKey();
                    verifyState = (String) me.getValue();

                    if ("success".equals(verifyState)) {
                        if (TEMP_INVENTORY != null && TEMP_INVENTORY.hasPurchase(key)) {
                            targets.add(TEMP_INVENTORY.getPurchase(key));
                        }
                    }
                }

                // If verified purchases exist, the consume listener later decides between
                // reporting and launching the purchase. With none, a requested pay launches the
                // purchase directly.
                if (targets.size() > 0) {
                    //执行补单消耗
                    consume(targets);
                } else {//不执行 consume() 方法的时候，验证成功后没有未消耗订单，需要执行进行中的支付
                    if (GOOGLE_BILLING_ACTION_PAY == true){//执行支付
                        googlePay();//开始支付
                    }
                }
            }

            // A check failure is reported only after the purchase was made (both flags true).
            // Before that, the mask is hidden and the flags are left unchanged.
            @Override
            public void fySdkCheckProductInfoFail(HashMap<String, Object> failMap) {
                LogHelper.showLog("验证商品信息失败：" + failMap.toString());
                JLoadingMask.hidenLoadingMask();
                //执行支付失败回调
                if (GOOGLE_BILLING_ACTION_PAY == true && GOOGLE_BILLING_PAY_SUCCESS_FLAG == true){//支付后校验异常
                    //重置标志
                    GOOGLE_BILLING_ACTION_PAY = false;
                    GOOGLE_BILLING_PAY_SUCCESS_FLAG = false;

                    if (mPayListener != null){
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("code", PAY_STATE_CODE_CHECK_PRODUCTS_FAIL);
                        map.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_fail", "string")));
                        mPayListener.fySdkPayFail(map);
                    }
                }
            }
        };
    }

    //支付监听器
    private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Runs when IabHelper finishes the purchase flow started by googlePay, through
        // handlePayResult.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogHelper.showLog("支付结果： " + result + ", 支付信息： " + purchase);

            // A failure is a missing helper, a Google failure, or a payload that differs from
            // EXT_DATA. Each of these resets both flags and reports the Google pay failure code.
            if (mHelper == null || result.isFailure() || !verifyDeveloperPayload(purchase)) {//支付失败
                LogHelper.showLog("支付失败，错误信息为: " + result);
                //隐藏遮罩
                JLoadingMask.hidenLoadingMask();
                //重置标志
                GOOGLE_BILLING_ACTION_PAY = false;
                GOOGLE_BILLING_PAY_SUCCESS_FLAG = false;
                //执行支付失败回调
                if (mPayListener != null) {
                    HashMap<String, Object> failMap = new HashMap<String, Object>();
                    failMap.put("code", PAY_STATE_CODE_GOOGLE_PAY_FAIL);//支付失败：Google
                    failMap.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_fail", "string")));
                    mPayListener.fySdkPayFail(failMap);
                }else{
                    LogHelper.showLog("监听器 mPayListener 异常，请检查！");
                }
            }
            if (result.isSuccess()) {
                LogHelper.showLog("支付成功！");
                // Revenue goes to AppsFlyer only outside develop mode, taken from the last
                // underscore-separated part of SKU. For example, "gem_4.99" reports "4.99". A SKU
                // of only underscores splits to an empty array, and nothing is sent.
                if(!GlobalVarHelper.getDevelopMode()) {
                    //执行appsflyer上报
                    if (SKU == null || SKU.equals("null") || SKU.length() <= 0) {
                        LogHelper.showLog("SKU异常，请检查！");
                    } else {
                        String[] param = SKU.split("_");
                        if (param != null && param.length > 0) {
                            String revenue = param[param.length - 1];
                            Map afMap = new HashMap();
                            afMap.put("af_revenue", revenue);
                            afMap.put("af_content_id", SKU);//商品id
                            AppsFlyerHelper.trackRevenue(afMap);
                        }
                    }
                }

                // Marks the purchase as made, so that later check, query and consume failures
                // report to the listener and consume success reports success.
                GOOGLE_BILLING_PAY_SUCCESS_FLAG = true;

                // Only a purchase of the requested SKU triggers the new query. That query finds
                // the purchase as unconsumed, and check and consume follow.
                if(purchase.getSku().equals(SKU)) {
                    //上报服务器
                    queryInventory();
                }
            }
        }
    };

    //消耗监听器
    private static IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinished = new IabHelper.OnConsumeMultiFinishedListener() {
        // purchases and results are parallel lists matched by index. The loop reports at most once
        // per batch, because the flags are reset by the first purchase that reports.
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            //隐藏遮罩
            JLoadingMask.hidenLoadingMask();

            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                IabResult result = results.get(i);

                LogHelper.showLog("消耗完成，支付信息为：" + purchase + ", 结果为: " + result);

                // A failed consume is reported only if the purchase was already made. In a
                // recovery batch before the purchase, it is just logged.
                if (mHelper == null || result.isFailure()) {
                    LogHelper.showLog("消耗失败，错误信息为: " + result);

                    if (GOOGLE_BILLING_ACTION_PAY == true && GOOGLE_BILLING_PAY_SUCCESS_FLAG == true){//执行支付
                        //重置标志
                        GOOGLE_BILLING_ACTION_PAY = false;
                        GOOGLE_BILLING_PAY_SUCCESS_FLAG = false;

                        //执行支付失败回调
                        if (mPayListener != null){
                            LogHelper.showLog("发送支付失败回调！");
                            HashMap<String, Object> failMap = new HashMap<String, Object>();
                            failMap.put("code", PAY_STATE_CODE_CONSUME_FAIL);//消耗失败
                            failMap.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_fail", "string")));
                            mPayListener.fySdkPayFail(failMap);
                        }
                    }
                }
                // A successful consume after the purchase sends the success code. This is the only
                // place a pay success callback is sent.
                if (result.isSuccess()) {//消耗成功
                    LogHelper.showLog(purchase.getSku() +"消耗成功！");
                    if (GOOGLE_BILLING_ACTION_PAY == true && GOOGLE_BILLING_PAY_SUCCESS_FLAG == true){//执行支付
                        //重置标志
                        GOOGLE_BILLING_ACTION_PAY = false;
                        GOOGLE_BILLING_PAY_SUCCESS_FLAG = false;

                        //执行支付成功回调
                        if (mPayListener != null){
                            LogHelper.showLog("发送支付成功回调！");
                            HashMap<String, Object> successMap = new HashMap<String, Object>();
                            successMap.put("code", PAY_STATE_CODE_GOOGLE_PAY_SUCCESS);//支付成功
                            successMap.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_success", "string")));
                            mPayListener.fySdkPaySuccess(successMap);
                        }
                    }
                }
            }

            // After a recovery batch (pay requested, nothing bought yet), the pending purchase is
            // launched now, whatever the individual consume results were.
            if (GOOGLE_BILLING_ACTION_PAY == true && GOOGLE_BILLING_PAY_SUCCESS_FLAG == false){//补单后需要执行本次留存的支付
                googlePay();//开始支付
            }
        }
    };

    //查询监听器
    private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Stores the inventory before looking at the result, so TEMP_INVENTORY may hold a failed
        // query's value.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogHelper.showLog("查询完成！");
            TEMP_INVENTORY = inventory;

            // A query failure is reported only after the purchase; otherwise it is just logged. In
            // both cases the return stops the chain.
            if (mHelper == null || result.isFailure()) {
                LogHelper.showLog("查询失败，错误信息为: " + result);

                //隐藏遮罩
                JLoadingMask.hidenLoadingMask();

                //执行支付失败回调
                if (mPayListener != null && GOOGLE_BILLING_ACTION_PAY == true && GOOGLE_BILLING_PAY_SUCCESS_FLAG == true){
                    //重置标志
                    GOOGLE_BILLING_ACTION_PAY = false;
                    GOOGLE_BILLING_PAY_SUCCESS_FLAG = false;

                    HashMap<String, Object> failMap = new HashMap<String, Object>();
                    failMap.put("code", PAY_STATE_CODE_QUERY_FAIL);//查询失败
                    failMap.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_fail", "string")));
                    mPayListener.fySdkPayFail(failMap);
                }
                return;
            }
            if (result.isSuccess()) {
                LogHelper.showLog("查询成功！");
                //检查是否存在未消耗商品，如果有，上报到GooglePlay订单验证接口
                if (isExistNoConsumeProducts(inventory)) {
                    checkProductInfo(inventory);
                } else {
                    LogHelper.showLog("检查支付动作！");
                    if (GOOGLE_BILLING_ACTION_PAY == true) {//执行支付
                        LogHelper.showLog("开始支付！");
                        googlePay();//开始支付
                    }
                }
            }
        }
    };

    //Google 初始化方法
    public static void initGoogleBillingHelper(String base64PublicKey, ArrayList<String> skuList){
        // Keeps the SKU list for re-initialization and the unconsumed checks in this class, and
        // also stores it in GlobalVarHelper.
        GOOGLE_BILLING_SKUS = skuList;
        GlobalVarHelper.setGoogleProducts(skuList);//支付商品列表设置到GlobalVarHelper中

        // hasGoogleAccount returns true, so this branch always creates a new IabHelper and starts
        // its asynchronous setup.
        if(hasGoogleAccount()) {
            LogHelper.showLog("创建IabHelper对象！");
            mHelper = new IabHelper(GlobalVarHelper.getMainActivityObject(), base64PublicKey);//初始化IabHelper对象
            mHelper.enableDebugLogging(GlobalVarHelper.getDevelopMode());//开发模式下开启日志

            LogHelper.showLog("执行IabHelper的setup方法！");
            mHelper.startSetup(mIabSetupFinishedListener);//执行初始化Setup方法
        }else {
            LogHelper.showLog("请设置 google play 账号！");
            // When no pay is pending, this branch just returns. Otherwise it clears both flags and
            // shows the account alert without calling the pay listener.
            if (GOOGLE_BILLING_ACTION_PAY == false){
                return;
            }

            //重置标志
            GOOGLE_BILLING_ACTION_PAY = false;
            GOOGLE_BILLING_PAY_SUCCESS_FLAG = false;//初始化失败支付肯定失败

            JAlert.showConfirmAlert(GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("please_setting_google_play_account", "string")));
        }
    }

    //查询库存
    private static void queryInventory(){
        // Runs on the main activity's UI thread, because the callers include network and IabHelper
        // listeners.
        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsSetup == true){//初始化没有异常再执行查询
                    // Clears IabHelper's in-progress async marker, so the query is not refused
                    // while an earlier async call is still marked as running.
                    mHelper.flagEndAsync();//重置异步操作状态
                    mHelper.queryInventoryAsync(mGotInventoryListener);//查询库存
                }else{//未初始化，重新初始化
                    LogHelper.showLog("IAB初始化失败，重新初始化！");
                    // When setup has not succeeded, init is run again with the stored key and
                    // SKUs, and its setup listener queries once it is ready. An empty or null SKU
                    // list fails a pending pay with the SKU error code instead.
                    if (GOOGLE_BILLING_SKUS != null && GOOGLE_BILLING_SKUS.size() > 0) {
                        initGoogleBillingHelper(GlobalVarHelper.getGooglePublicKey(), GOOGLE_BILLING_SKUS);
                    } else {
                        LogHelper.showLog("支付点异常，请检查！");
                        JLoadingMask.hidenLoadingMask();
                        if (mPayListener != null && GOOGLE_BILLING_ACTION_PAY == true) {
                            GOOGLE_BILLING_ACTION_PAY = false;
                            HashMap<String, Object> failMap = new HashMap<String, Object>();
                            failMap.put("code", PAY_STATE_CODE_SKU_ERROR);//支付点异常
                            failMap.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_fail", "string")));
                            mPayListener.fySdkPayFail(failMap);
                        }
                    }
                }
            }
        });
    }

    //开始支付
    private static void googlePay(){//GooglePlay 支付API
        // Starts Google's purchase UI for SKU with EXT_DATA as the payload. The result comes back
        // through handlePayResult to mPurchaseFinishedListener.
        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogHelper.showLog("SKU is : " + SKU);
                mHelper.launchPurchaseFlow(GlobalVarHelper.getMainActivityObject(), SKU, RC_REQUEST,
                        mPurchaseFinishedListener, EXT_DATA);
            }
        });
    }

    //执行消耗
    private static void consume(final List<Purchase> purchases) {
        // An empty list is skipped, and then no consume callback fires.
        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchases.size() > 0) {
                    LogHelper.showLog("补单消耗！");
                    mHelper.consumeAsync(purchases, mConsumeMultiFinished);//使用多个消耗接口
                }
            }
        });
    }

    /**
     * Exact string match against the payload of the current order. A null payload gives false.
     */
    private static boolean verifyDeveloperPayload(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        if (EXT_DATA.equals(payload)) {
            return true;
        }
        return false;
    }
    //GooglePlay 销毁
    public static void dispose(){
        if (mHelper != null){
            mHelper.dispose();
        }
        mHelper = null;
    }

    //Google支付
    public static void pay(String pay_id, HashMap<String, String> gameExtDataMap,OnPayListener payListener) {
        // gameExtDataMap must be non-null, because its serverId and gameOrderId are read directly
        // when logged in.
        boolean logined = GlobalVarHelper.getIsLogined();
        if (logined){//已登陆，才能完成以下流程，否则进行提示
            // The mask stays up until one of the listeners ends the flow.
            JLoadingMask.showLoadingMask();//显示遮罩

            //设置全局监听器
            SKU = pay_id;//传递过来的，商品编号
            // Marks a pay as requested and not yet purchased; these two flag values steer every
            // later callback.
            GOOGLE_BILLING_ACTION_PAY = true;
            GOOGLE_BILLING_PAY_SUCCESS_FLAG = false;

            //设置支付监听器
            mPayListener = payListener;

            //CP传递过来的参数
            TEMP_EXT_DATA = gameExtDataMap;

            //创建订单
            createFyPlatformOrder(pay_id, gameExtDataMap.get("serverId"), gameExtDataMap.get("gameOrderId"));

        }else{//未登陆，返回固定原因
            // Not logged in: the not-logged-in code is sent at once, and no state is changed.
            if (payListener != null){
                HashMap<String, Object> failMap = new HashMap<String, Object>();
                failMap.put("code", PAY_STATE_CODE_NOT_LOGINED);//未登录
                failMap.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_fail", "string")));
                payListener.fySdkPayFail(failMap);
            }
        }
    }

    //FY平台创建订单
    private static void createFyPlatformOrder(String payId, String serverId, String gameOrderId){
        // A JSONException is only printed, and the request is still posted with whatever fields
        // were added.
        JSONObject dataJSON = new JSONObject();
        try {
            dataJSON.put("payId", payId);
            dataJSON.put("serverId", serverId);
            dataJSON.put("gameOrderId", gameOrderId);
            dataJSON.put("pid", UserHelper.getUserPid());
            dataJSON.put("token", UserHelper.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response reaches mOrderListener, which builds EXT_DATA and queries the inventory.
        NetworkerHelper.sendPostRequest(SDKConfigs.PAY_CREATE_ORDER_URL, dataJSON, SDKConfigs.PAY_CREATE_ORDER_EVENT, SDKConfigs.URL_TYPE_WEAK_EXPlICIT, mOrderListener);
    }

    //检测商品信息是否合法
    private static void checkProductInfo(Object target){
        //需要在后端发送的， JSONObject verifyJSON
        JSONObject verifyJSON = new JSONObject();

        //传递到后端的商品信息
        String originalJson;
        String signature;

        Inventory inventory = null;
        Purchase purchase = null;

        // The Inventory branch adds one entry per configured SKU that has a purchase, keyed by
        // SKU, with receipt and sign. For example {"a":{"receipt":…,"sign":…}}.
        if (target instanceof Inventory){
            inventory = (Inventory)target;
            // 存在没有消耗的商品
            for (int i = 0; i < GOOGLE_BILLING_SKUS.size(); i++) {
                if (inventory.hasPurchase(GOOGLE_BILLING_SKUS.get(i))) {
                    originalJson = inventory.getPurchase(GOOGLE_BILLING_SKUS.get(i)).getOriginalJson();
                    signature = inventory.getPurchase(GOOGLE_BILLING_SKUS.get(i)).getSignature();

                    LogHelper.showLog("originalJson is : " + originalJson);
                    LogHelper.showLog("signature is : " + signature);
                    LogHelper.showLog("有未消耗的商品，SKU 为 ： " + GOOGLE_BILLING_SKUS.get(i));
                    try {//组装基础数据
                        JSONObject dataJSON = new JSONObject();
                        dataJSON.put("receipt", originalJson);
                        dataJSON.put("sign", signature);
                        verifyJSON.put(GOOGLE_BILLING_SKUS.get(i), dataJSON);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if (target instanceof Purchase){
            // The Purchase branch keys its entry by the current SKU, not by purchase.getSku().
            purchase = (Purchase)target;
            originalJson = purchase.getOriginalJson();
            signature = purchase.getSignature();

            LogHelper.showLog("originalJson is : " + originalJson);
            LogHelper.showLog("signature is : " + signature);
            LogHelper.showLog("有未消耗的商品，SKU 为 ： " + SKU);
            try {//组装基础数据
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("receipt", originalJson);
                dataJSON.put("sign", signature);
                verifyJSON.put(SKU, dataJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // data holds verifyJSON as a JSON string, not as a nested object, next to the user's pid.
        JSONObject validJSON = new JSONObject();
        try {
            validJSON.put("data", verifyJSON.toString());
            validJSON.put("pid", UserHelper.getUserPid());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // An inventory is sent only if it holds an unconsumed purchase, and a purchase only if its
        // SKU equals SKU. Otherwise nothing is posted and no check listener fires.
        if (target instanceof Inventory){
            if (isExistNoConsumeProducts(inventory)){
                NetworkerHelper.sendPostRequest(SDKConfigs.PAY_CHECK_GOOGLE_ORDER_URL, validJSON, SDKConfigs.PAY_CHECK_PRODUCT_EVENT, SDKConfigs.URL_TYPE_WEAK_EXPlICIT, mCheckProductInfoListener);
            }
        }else if (target instanceof Purchase && purchase != null){
            if (SKU.equals(purchase.getSku())){
                NetworkerHelper.sendPostRequest(SDKConfigs.PAY_CHECK_GOOGLE_ORDER_URL, validJSON, SDKConfigs.PAY_CHECK_PRODUCT_EVENT, SDKConfigs.URL_TYPE_WEAK_EXPlICIT, mCheckProductInfoListener);
            }
        }
    }

    //判断是否存在没有消耗的商品
    private static boolean isExistNoConsumeProducts(Inventory inventory){
        // Returns true at the first configured SKU with a purchase. Purchases of SKUs outside
        // GOOGLE_BILLING_SKUS are ignored, and the list must be set by init.
        boolean isExist = false;
        for (int i = 0; i < GOOGLE_BILLING_SKUS.size(); i++) {
            if (inventory.hasPurchase(GOOGLE_BILLING_SKUS.get(i))) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    //支付结果的状态码：成功
    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    //获取支付的结果码，没有结果码时视为成功
    private static int getResponseCodeFromIntent(Intent data) {
        // A missing code counts as OK (0), Integer and Long values are converted to int, and any
        // other type throws.
        Object responseCode = data.getExtras().get(SDKConfigs.RESPONSE_CODE);
        if (responseCode == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        else if (responseCode instanceof Integer) {
            return ((Integer) responseCode).intValue();
        }
        else if (responseCode instanceof Long) {
            return (int) ((Long) responseCode).longValue();
        }
        else {
            throw new RuntimeException("Unexpected type for intent response code: " + responseCode.getClass().getName());
        }
    }

    //处理支付结果
    public static void handlePayResult(int requestCode, int resultCode, Intent data){
        LogHelper.showLog("onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
        // handleActivityResult returns false for results that do not belong to IabHelper. For
        // handled results the response code is only logged; the outcome is acted on in
        // mPurchaseFinishedListener.
        if (mHelper != null && data != null) {
            LogHelper.showLog("处理支付结果！");
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                LogHelper.showLog("未处理支付结果！");
            } else {
                int responseCode = GoogleBillingHelper.getResponseCodeFromIntent(data);
                LogHelper.showLog("支付状态码为：" + responseCode);
                if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                    LogHelper.showLog("支付成功！");
                } else {
                    LogHelper.showLog("支付失败，状态码为：" + responseCode + " ！");
                }
            }
        }
    }

    //检查用户是否有谷歌账号，当前始终视为有
    private static boolean hasGoogleAccount(){
        // Always reports an account, so the alert branch in initGoogleBillingHelper is not
        // reached.
        return true;
    }
}
