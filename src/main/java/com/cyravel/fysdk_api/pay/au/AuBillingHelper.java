/*
 * Runs in-app purchases through an ALMLClient billing service, wrapped between platform order
 * creation and a backend receipt check. All state sits in static fields shared by the public entry
 * points and the asynchronous callbacks. initAuBillingHelper binds and sweeps for leftover
 * receipts. pay stores the request and repeats that sweep; startPay then creates a platform order
 * once the sweep finds nothing, fails, or has settled its leftover. A successful order triggers
 * issueReceipt. Fresh and leftover receipts are posted to the backend by replenishProducts,
 * backend-approved products are invalidated, and the invalidate callback reports the outcome to
 * the stored OnPayListener.
 */
package com.cyravel.fysdk_api.pay.au;

import android.util.Base64;

import com.cyravel.fysdk_api.config.SDKConfigs;
import com.cyravel.fysdk_api.custom_controller.JLoadingMask;
import com.cyravel.fysdk_api.listener.OnCheckProductInfoListener;
import com.cyravel.fysdk_api.listener.OnOrderListener;
import com.cyravel.fysdk_api.listener.OnPayListener;
import com.cyravel.fysdk_api.network.NetworkerHelper;
import com.cyravel.fysdk_api.user.UserHelper;
import com.cyravel.fysdk_api.utils.GlobalVarHelper;
import com.cyravel.fysdk_api.utils.LogHelper;
import com.cyravel.fysdk_api.utils.MethodHelper;
import com.kddi.market.alml.lib.ALMLClient;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AuBillingHelper {
    /**
     * Created lazily by initAuBillingHelper; auPay, invalidateItem and confirmReceipt use it
     * directly, so initAuBillingHelper must have run before any of them.
     */
    private static ALMLClient almlClient;
    /**
     * Product id of the current pay request, overwritten by each pay call and read later by
     * startPay and by the callbacks' log lines.
     */
    private static String SKU = "";
    /**
     * Supplies the serverId and gameOrderId entries that startPay forwards into the platform
     * order.
     */
    private static HashMap<String, String> GAME_EXT_DATA;
    /**
     * Set to true only when bind returns 0 and cleared by unbind; pay refuses with code 1003 while
     * it is false.
     */
    private static boolean IS_BINDING_SUCCESS;
    /**
     * True while a pay request is in flight, which separates a startup sweep (only validates and
     * invalidates) from a payment (may create orders and must report to mPayListener).
     */
    private static boolean AU_BILLING_ACTION_PAY;
    /**
     * Becomes true once issueReceipt reports 0, so later failures end the payment with an error
     * instead of restarting order creation; every reporting path resets both flags to false.
     */
    private static boolean AU_BILLING_PAY_SUCCESS_FLAG;

    /**
     * These codes go into the "code" entry of the result map passed to OnPayListener, beside a
     * localized "msg".
     */
    private static final String PAY_STATE_CODE_INIT_FAIL             = "1001";
    private static final String PAY_STATE_CODE_CREATE_ORDER_FAIL     = "1002";
    private static final String PAY_STATE_CODE_BINDING_FAIL          = "1003";
    private static final String PAY_STATE_CODE_AUTH_FAIL             = "1004";
    private static final String PAY_STATE_CODE_CONSUME_FAIL          = "1005";
    private static final String PAY_STATE_CODE_AU_PAY_FAIL    = "1006";
    private static final String PAY_STATE_CODE_AU_PAY_SUCCESS = "1007";
    private static final String PAY_STATE_CODE_CHECK_PRODUCTS_FAIL = "1008";

    private static OnPayListener mPayListener;

    private static final long AUTHORIZE_LISENSE_CACHE_TIME = 3600;

    /**
     * Key under which onIssueReceiptResult stores the most recent purchase receipt through
     * MethodHelper.saveDataToLocal.
     */
    private static String LOCAL_RECEIPT_FLAG = "LOCAL_RECEIPT_FLAG";

    /**
     * 初始化Au支付插件，执行绑定操作
     */
    public static void initAuBillingHelper() {
        // Binding happens in a posted Runnable, so IS_BINDING_SUCCESS is still false if pay is
        // called before this Runnable runs, and that pay fails with 1003.
        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogHelper.showLog("Au 支付插件初始化！");

                //实例化au服务类
                if (null == almlClient) {
                    // An existing client is reused when initialization runs again, for example
                    // after unbind.
                    almlClient = new ALMLClient();
                }

                //调用绑定接口
                int rval = almlClient.bind(GlobalVarHelper.getMainActivityObject());
                if (0 == rval) {//绑定成功
                    IS_BINDING_SUCCESS = true;
                    LogHelper.showLog("AU 服务绑定成功！开始查询是否有漏单！");
                    // With AU_BILLING_ACTION_PAY still false, this sweep can validate and
                    // invalidate a leftover receipt but never starts a new order.
                    confirmReceipt();
                } else {
                    LogHelper.showLog("AU 服务绑定失败！错误码为：" + rval);
                    IS_BINDING_SUCCESS = false;
                }
            }
        });
    }

    /**
     * 发起支付请求，包含绑定失败的前置回调
     *
     * @param sku          支付点
     * @param gameExtData  游戏扩展数据
     * @param payListener  支付回调接口
     */
    public static void pay(String sku, HashMap<String, String> gameExtData, OnPayListener payListener) {
        // The request fields must be stored before confirmReceipt, because the asynchronous
        // callbacks read them; the loading mask shown here is hidden by whichever path ends the
        // flow.
        if (IS_BINDING_SUCCESS) {
            LogHelper.showLog("绑定 AU 服务成功！可以支付！");
            JLoadingMask.showLoadingMask();
            SKU = sku;
            GAME_EXT_DATA = gameExtData;
            mPayListener = payListener;
            AU_BILLING_ACTION_PAY = true;
            // Clearing the flag keeps a finished earlier purchase from making this request's
            // failures look like post-purchase failures.
            AU_BILLING_PAY_SUCCESS_FLAG = false;
            // Settles any leftover receipt first; onConfirmReceiptResult calls startPay when there
            // is none or the confirm call fails.
            confirmReceipt();
        } else {
            LogHelper.showLog("绑定 AU 服务失败！不可支付！");
            // A refused request leaves SKU, GAME_EXT_DATA and mPayListener unchanged and reports
            // directly to the given listener.
            AU_BILLING_ACTION_PAY = false;
            AU_BILLING_PAY_SUCCESS_FLAG = false;
            JLoadingMask.hidenLoadingMask();
            if (payListener != null) {
                HashMap<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", PAY_STATE_CODE_BINDING_FAIL);
                resultMap.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_fail", "string")));
                payListener.fySdkPayFail(resultMap);
            }
        }
    }

    /**
     * 支付订单创建回调
     */
    private static OnOrderListener mOrderListener = new OnOrderListener() {
        @Override
        public void fySdkCreateSuccess(HashMap<String, Object> orderInfo) {
            // An order id that is null, the text "null" or empty ends the flow here without
            // calling auPay.
            String fyOrderId = (String) orderInfo.get("order_id");
            LogHelper.showLog("创建Fy订单成功！订单号为：" + fyOrderId);
            //调用支付
            if (fyOrderId != null && !"null".equals(fyOrderId) && fyOrderId.length() > 0) {
                LogHelper.showLog("调用Au支付接口，支付点为：" + SKU);
                auPay(SKU);
            }
        }

        @Override
        public void fySdkCreateFail(HashMap<String, Object> errInfo) {
            LogHelper.showLog("创建订单失败：" + errInfo.toString());
            // During a startup sweep no order is created, so a failure is reported only while a
            // pay request is active.
            if (AU_BILLING_ACTION_PAY) {
                AU_BILLING_ACTION_PAY = false;
                AU_BILLING_PAY_SUCCESS_FLAG = false;
                JLoadingMask.hidenLoadingMask();
                if (mPayListener != null) {
                    HashMap<String, Object> resultMap = new HashMap<>();
                    resultMap.put("code", PAY_STATE_CODE_CREATE_ORDER_FAIL);
                    resultMap.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_fail", "string")));
                    mPayListener.fySdkPayFail(resultMap);
                }
            }
        }
    };

    /**
     * Au支付接口（购买接口）
     */
    private static void auPay(String sku) {
        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogHelper.showLog("支付接口：当前App包名为：" + MethodHelper.getPackageName() + " 支付点为：" + sku);
                // The outcome arrives in itemReceiptCallback.onIssueReceiptResult, which starts
                // backend validation on result 0.
                almlClient.issueReceipt(
                        MethodHelper.getPackageName(),
                        itemReceiptCallback,
                        sku,
                        "",
                        ""
                );
            }
        });
    }

    /**
     * 票据无效化接口
     */
    public static void invalidateItem(String sku) {
        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogHelper.showLog("票据无效化接口：当前App包名为：" + MethodHelper.getPackageName() + " 支付点为：" + sku);
                // The result is delivered to onInvalidateItemResult, which either restarts
                // ordering or finishes the payment depending on the two flags.
                almlClient.invalidateItem(
                        MethodHelper.getPackageName(),
                        itemReceiptCallback,
                        sku,
                        "",
                        ""
                );
            }
        });
    }

    /**
     * 票据确认接口
     */
    public static void confirmReceipt() {
        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogHelper.showLog("发票确认接口：当前App包名为：" + MethodHelper.getPackageName());
                // Looks up a pending receipt for this package; onConfirmReceiptResult decides
                // between validating it and starting a new order.
                almlClient.confirmReceipt(
                        MethodHelper.getPackageName(),
                        itemReceiptCallback,
                        "",
                        "",
                        "",
                        1
                );
            }
        });
    }

    /**
     * AU 支付回调
     */
    private static ALMLClient.IItemReceiptCallback itemReceiptCallback = new ALMLClient.IItemReceiptCallback() {
        //支付结果回调
        @Override
        public void onIssueReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extras) {
            // A resultCode of 0 means the purchase went through; any other value is treated as a
            // failed purchase.
            LogHelper.showLog("resultCode is : " + resultCode + "\nsignature is : " + signature + "\nreceipt is : " + receipt);
            if (0 == resultCode) {
                LogHelper.showLog("支付点 " + SKU + "购买成功！开始验证票据信息！");

                //添加支付成功标志
                AU_BILLING_PAY_SUCCESS_FLAG = true;

                //组装需要验证的数据
                JSONObject receipts = new JSONObject();
                JSONObject receiptDe = new JSONObject();

                try {
                    receiptDe.put("receipt", receipt);
                    receiptDe.put("signature", signature);
                    // The entry is keyed by the string that base64DecodeReceiptInfo derives from
                    // the signature; the keys in the backend reply are later passed to
                    // invalidateItem as product ids.
                    receipts.put(base64DecodeReceiptInfo(signature), receiptDe);

                    //保存当前票据信息到本地
                    MethodHelper.saveDataToLocal(LOCAL_RECEIPT_FLAG, receipts);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //开始票据信息后端验签
                replenishProducts(receipts);
            } else {
                LogHelper.showLog("购买失败！错误码为：" + resultCode);
                // Outside a pay request, for example during a startup sweep, a failed purchase is
                // only logged.
                if (AU_BILLING_ACTION_PAY) {
                    AU_BILLING_ACTION_PAY = false;
                    AU_BILLING_PAY_SUCCESS_FLAG = false;
                    JLoadingMask.hidenLoadingMask();
                    if (mPayListener != null) {
                        HashMap<String, Object> resultMap = new HashMap<>();
                        resultMap.put("code", PAY_STATE_CODE_AUTH_FAIL);
                        resultMap.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_fail", "string")));
                        mPayListener.fySdkPayFail(resultMap);
                    }
                }
            }
        }

        //更新收据回调
        @Override
        public void onUpdateReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extras) {
            if (0 == resultCode) {
                LogHelper.showLog("商品信息更新成功！");
            } else {
                LogHelper.showLog("商品信息更新失败！错误码为：" + resultCode);
            }
        }

        //确认收据回调
        @Override
        public void onConfirmReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extras) {
            // The two log branches only label whether this result belongs to the startup sweep or
            // the sweep made before a payment.
            if (!AU_BILLING_ACTION_PAY) {
                LogHelper.showLog("应用启动后，补单查询结果：\nresultCode is : " + resultCode);
            } else if (AU_BILLING_ACTION_PAY && !AU_BILLING_PAY_SUCCESS_FLAG) {
                LogHelper.showLog("调用支付接口前，补单查询结果：\nresultCode is : " + resultCode);
            }

            if (0 == resultCode) {
                // A non-empty receipt and signature mean an unfinished earlier purchase; it is
                // validated like a fresh one but is not saved locally.
                if (null != receipt && receipt.length() > 0 && null != signature && signature.length() > 0) {
                    if (!AU_BILLING_ACTION_PAY) {
                        LogHelper.showLog("应用启动后,漏单票据信息为：\nsignature is : " + signature + "\nreceipt is : " + receipt);
                    } else if (AU_BILLING_ACTION_PAY && !AU_BILLING_PAY_SUCCESS_FLAG) {
                        LogHelper.showLog("调用支付接口前,漏单票据信息为：\nsignature is : " + signature + "\nreceipt is : " + receipt);
                    }

                    //组装验证票据请求信息
                    JSONObject receipts = new JSONObject();
                    JSONObject receiptDe = new JSONObject();
                    try {
                        receiptDe.put("receipt", receipt);
                        receiptDe.put("signature", signature);
                        receipts.put(base64DecodeReceiptInfo(signature), receiptDe);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogHelper.showLog("开始验证漏单票据的有效性！");
                    replenishProducts(receipts);
                } else {
                    LogHelper.showLog("没有漏单！");
                    // With nothing left over, a pending payment moves on to order creation; at
                    // startup the sweep simply ends.
                    if (AU_BILLING_ACTION_PAY && !AU_BILLING_PAY_SUCCESS_FLAG) {
                        //启动支付流程
                        startPay();
                    }
                }
            } else {
                LogHelper.showLog("票据确认失败！错误码为：" + resultCode);
                // A failed confirm does not block a new payment; once a purchase has already
                // succeeded it ends the request with 1008.
                if (AU_BILLING_ACTION_PAY && !AU_BILLING_PAY_SUCCESS_FLAG) {
                    //启动支付流程
                    startPay();
                } else if (AU_BILLING_ACTION_PAY && AU_BILLING_PAY_SUCCESS_FLAG) {
                    AU_BILLING_ACTION_PAY = false;
                    AU_BILLING_PAY_SUCCESS_FLAG = false;
                    JLoadingMask.hidenLoadingMask();
                    if (mPayListener != null) {
                        HashMap<String, Object> resultMap = new HashMap<>();
                        resultMap.put("code", PAY_STATE_CODE_CHECK_PRODUCTS_FAIL);
                        resultMap.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_fail", "string")));
                        mPayListener.fySdkPayFail(resultMap);
                    }
                }
            }
        }

        //票据无效化回调
        @Override
        public void onInvalidateItemResult(int resultCode, Map<String, Object> extras) {
            // After a leftover from the pre-payment sweep is settled, ordering starts; after this
            // request's own purchase, the payment is reported as 1007 success. At startup nothing
            // further happens.
            if (0 == resultCode) {
                LogHelper.showLog("票据无效化成功！");
                if (AU_BILLING_ACTION_PAY && !AU_BILLING_PAY_SUCCESS_FLAG) {
                    //启动支付流程
                    startPay();
                } else if (AU_BILLING_ACTION_PAY && AU_BILLING_PAY_SUCCESS_FLAG) {
                    AU_BILLING_ACTION_PAY = false;
                    AU_BILLING_PAY_SUCCESS_FLAG = false;
                    JLoadingMask.hidenLoadingMask();
                    if (mPayListener != null) {
                        LogHelper.showLog("支付点 " + SKU + " 购买成功！");
                        HashMap<String, Object> resultMap = new HashMap<>();
                        resultMap.put("code", PAY_STATE_CODE_AU_PAY_SUCCESS);
                        resultMap.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_success", "string")));
                        mPayListener.fySdkPaySuccess(resultMap);
                    }
                }
            } else {
                LogHelper.showLog("票据无效化失败！错误码为：" + resultCode);
                // Failure still lets a pending payment proceed to ordering, but after this
                // request's purchase it is reported as 1004.
                if (AU_BILLING_ACTION_PAY && !AU_BILLING_PAY_SUCCESS_FLAG) {
                    //启动支付流程
                    startPay();
                } else if (AU_BILLING_ACTION_PAY && AU_BILLING_PAY_SUCCESS_FLAG) {
                    AU_BILLING_ACTION_PAY = false;
                    AU_BILLING_PAY_SUCCESS_FLAG = false;
                    JLoadingMask.hidenLoadingMask();
                    if (mPayListener != null) {
                        LogHelper.showLog("支付点 " + SKU + " 购买失败！");
                        HashMap<String, Object> resultMap = new HashMap<>();
                        resultMap.put("code", PAY_STATE_CODE_AUTH_FAIL);
                        resultMap.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_fail", "string")));
                        mPayListener.fySdkPayFail(resultMap);
                    }
                }
            }
        }
    };

    /**
     * 票据信息合规校验
     */
    private static OnCheckProductInfoListener mCheckProductInfoListener = new OnCheckProductInfoListener() {
        @Override
        public void fySdkCheckProductInfoSuccess(HashMap<String, Object> productResult) {
            // At startup the mask is hidden right away; during a payment it stays until a terminal
            // callback hides it.
            if (!AU_BILLING_ACTION_PAY) {
                JLoadingMask.hidenLoadingMask();
            }

            if (productResult != null && productResult.size() > 0) {
                for (Map.Entry<String, Object> entry : productResult.entrySet()) {
                    String key = entry.getKey();
                    String value = (String) entry.getValue();
                    LogHelper.showLog("商品：" + key + "  验证结果为：" + value);
                    // Only entries whose value is exactly "success" are invalidated. For a reply
                    // {"p1":"success","p2":"fail"}, only invalidateItem("p1") runs, and nothing
                    // else happens for p2.
                    if ("success".equals(value)) {
                        LogHelper.showLog("商品ID为： " + key + " 的票据后端验证成功！开始票据无效化操作！");
                        invalidateItem(key);
                    }
                }
            } else {
                LogHelper.showLog("票据信息验证接口返回的数据异常！");
                // A null or empty reply is handled like a validation failure: order creation
                // before a purchase, error 1008 after one.
                if (AU_BILLING_ACTION_PAY && !AU_BILLING_PAY_SUCCESS_FLAG) {
                    //启动支付流程
                    startPay();
                } else if (AU_BILLING_ACTION_PAY && AU_BILLING_PAY_SUCCESS_FLAG) {
                    AU_BILLING_ACTION_PAY = false;
                    AU_BILLING_PAY_SUCCESS_FLAG = false;
                    JLoadingMask.hidenLoadingMask();
                    if (mPayListener != null) {
                        HashMap<String, Object> resultMap = new HashMap<>();
                        resultMap.put("code", PAY_STATE_CODE_CHECK_PRODUCTS_FAIL);
                        resultMap.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_fail", "string")));
                        mPayListener.fySdkPayFail(resultMap);
                    }
                }
            }
        }

        @Override
        public void fySdkCheckProductInfoFail(HashMap<String, Object> errInfo) {
            LogHelper.showLog("验证商品信息失败：" + errInfo.toString());
            // A failed check before a purchase does not block the payment, while after a purchase
            // it ends the request with 1008.
            if (AU_BILLING_ACTION_PAY && !AU_BILLING_PAY_SUCCESS_FLAG) {
                //启动支付流程
                startPay();
            } else if (AU_BILLING_ACTION_PAY && AU_BILLING_PAY_SUCCESS_FLAG) {
                AU_BILLING_ACTION_PAY = false;
                AU_BILLING_PAY_SUCCESS_FLAG = false;
                JLoadingMask.hidenLoadingMask();
                if (mPayListener != null) {
                    HashMap<String, Object> resultMap = new HashMap<>();
                    resultMap.put("code", PAY_STATE_CODE_CHECK_PRODUCTS_FAIL);
                    resultMap.put("msg", GlobalVarHelper.getMainActivityObject().getString(MethodHelper.getResId("pay_fail", "string")));
                    mPayListener.fySdkPayFail(resultMap);
                }
            }
        }
    };

    /**
     * 后端验证接口
     */
    private static void replenishProducts(JSONObject receipts) {
        // The request body is {"pid": user pid, "receipts": {key: {"receipt", "signature"}}}, and
        // the reply is handled by mCheckProductInfoListener.
        JSONObject data = new JSONObject();

        try {
            data.put("pid", UserHelper.getUserPid());
            data.put("receipts", receipts);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogHelper.showLog("组装好的票据验证请求信息为：" + data.toString());

        //发起后端验证请求
        NetworkerHelper.sendPostRequest(
                SDKConfigs.PAY_CHECK_AU_ORDER_URL,
                data,
                SDKConfigs.PAY_CHECK_PRODUCT_EVENT,
                SDKConfigs.URL_TYPE_WEAK_EXPlICIT,
                mCheckProductInfoListener
        );
    }

    /**
     * 启动支付流程：
     * 创建FY订单
     * 调用支付接口
     */
    private static void startPay() {
        LogHelper.showLog("开始支付！创建Fy订单");
        // A missing serverId or gameOrderId gives null, and JSONObject.put removes the mapping for
        // a null value, so that field is left out of the order request.
        String serverId = GAME_EXT_DATA.get("serverId");
        String gameOrderId = GAME_EXT_DATA.get("gameOrderId");
        createFyPlatformOrder(SKU, serverId, gameOrderId);
    }

    /**
     * 创建Fy订单接口
     */
    private static void createFyPlatformOrder(String sku, String serverId, String gameOrderId) {
        //发起创建订单请求
        JSONObject data = new JSONObject();
        try {
            data.put("payId", sku);
            data.put("serverId", serverId);
            data.put("gameOrderId", gameOrderId);
            data.put("pid", UserHelper.getUserPid());
            data.put("token", UserHelper.getUserToken());

            // The request is inside the try, so a JSONException skips it entirely and
            // mOrderListener is never called.
            NetworkerHelper.sendPostRequest(
                    SDKConfigs.PAY_CREATE_ORDER_URL,
                    data,
                    SDKConfigs.PAY_CREATE_ORDER_EVENT,
                    SDKConfigs.URL_TYPE_WEAK_EXPlICIT,
                    mOrderListener
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解绑AU支付服务接口
     */
    public static void unbind() {
        // Clearing IS_BINDING_SUCCESS makes later pay calls fail with 1003 until
        // initAuBillingHelper binds again.
        GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != almlClient) {
                    LogHelper.showLog("AU 服务解除绑定！");
                    almlClient.unbind();
                    IS_BINDING_SUCCESS = false;
                }
            }
        });
    }

    /**
     * 自定义RSA解密
     */
    private static String base64DecodeReceiptInfo(String encryptStr) {
        // A null or empty input returns this empty string; otherwise the Base64 text is decrypted
        // with the RSA public key from GlobalVarHelper and the plain bytes are returned as a
        // string.
        String decryptStr = "";

        if (null != encryptStr && encryptStr.length() > 0) {
            //base64转码
            byte[] encryptData = Base64.decode(encryptStr, Base64.NO_WRAP);

            //RSA解密
            Cipher cipher = null;
            try {
                // In decrypt mode with a public key, PKCS1 padding recovers the content that the
                // matching private key produced. Exceptions in this method are logged or printed,
                // and execution continues.
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            } catch (NoSuchAlgorithmException e) {
                LogHelper.showLog(e.toString());
            } catch (NoSuchPaddingException e) {
                LogHelper.showLog(e.toString());
            }

            try {
                String au_public_key = GlobalVarHelper.getAuPublicKey();
                byte[] encodedKey = Base64.decode(au_public_key, Base64.NO_WRAP);
                KeyFactory kf = null;
                try {
                    kf = KeyFactory.getInstance("RSA");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
               // X509EncodedKeySpec expects DER-encoded SubjectPublicKeyInfo bytes, which is why
               // the configured key is Base64-decoded first.
               X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
                PublicKey key = null;
                try {
                    key = kf.generatePublic(keySpec);
                } catch (InvalidKeySpecException e) {
                    e.printStackTrace();
                }
                cipher.init(Cipher.DECRYPT_MODE, key);
            } catch (InvalidKeyException e) {
                LogHelper.showLog(e.toString());
            }

            byte[] decryptData = null;
            try {
                decryptData = cipher.doFinal(encryptData);
            } catch (IllegalBlockSizeException e) {
                LogHelper.showLog(e.toString());
            } catch (BadPaddingException e) {
                LogHelper.showLog(e.toString());
            }

            // The bytes are turned into a string with the platform default charset.
            decryptStr = new String(decryptData);
        }

        return decryptStr;
    }
}
