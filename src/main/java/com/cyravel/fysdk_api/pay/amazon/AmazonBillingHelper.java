/*
 * Runs an Amazon in-app purchase alongside the platform server, with all progress kept in static
 * fields. pay saves the SKU and listener and asks the server for a platform order. Once the order
 * exists, Amazon receipts still awaiting fulfillment are queried; any found are sent to the server
 * to be checked and fulfilled before a new purchase of SKU starts. A completed purchase sets the
 * success flag and has its own receipt checked. AMAZON_BILLING_ACTION and
 * AMAZON_BILLING_SUCCESS_FLAG decide whether each callback reports to the pay listener or starts
 * the purchase, so initAmazonBillingHelper must register the Amazon listener first.
 */
package com.cyravel.fysdk_api.pay.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.cyravel.fysdk_api.ad_tracking.appsflyer.AppsFlyerHelper;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amazon支付帮助类
 * 
 */
public class AmazonBillingHelper {
	/**
	 * 当前PRODUCT_ID
	 */
	private static String SKU = "";
	/**
	 * 延时数据
	 */
	private static String EXT_DATA = "";
	/**
	 * 当前平台订单号
	 */
	private static String ORDER_ID = "";
	/**
	 * 是否正在进行支付
	 */
	private static boolean AMAZON_BILLING_ACTION = false;
	/**
	 * 支付是否成功
	 */
	private static boolean AMAZON_BILLING_SUCCESS_FLAG = false;
	/**
	 * 所有商品PID
	 */
	private static ArrayList<String> AMAZON_BILLING_SKUS;
	/**
	 * 当前商品信息
	 */
	private static JSONObject PRODUCTS_INFO;
	/**
	 * 当前支付监听器
	 */
	private static OnPayListener mPayListener;
	/**
	 * 临时延迟数据数组
	 */
	private static ArrayList<String> TEMP_EXT_DATA_ARRAYLIST;

	/**
	 * 支付失败code：初始化失败
	 */
	private static final String PAY_STATE_CODE_INIT_FAIL = "1001";
	/**
	 * 支付失败code：创建订单失败
	 */
	private static final String PAY_STATE_CODE_CREATE_ORDER_FAIL = "1002";
	/**
	 * 支付失败code：查询失败
	 */
	private static final String PAY_STATE_CODE_QUERY_FAIL = "1003";
	/**
	 * 支付失败code：验证商品失败
	 */
	private static final String PAY_STATE_CODE_CHECK_PRODUCTS_FAIL = "1004";
	/**
	 * 支付失败code：消耗失败
	 */
	private static final String PAY_STATE_CODE_CONSUME_FAIL = "1005";
	/**
	 * 支付失败code：Amazon支付失败
	 */
	private static final String PAY_STATE_CODE_AMAZON_PAY_FAIL = "1006";
	/**
	 * 支付状态code：支付成功
	 */
	private static final String PAY_STATE_CODE_AMAZON_PAY_SUCCESS = "1007";

	/**
	 * amazon创建平台订单监听器
	 */
	private static OnOrderListener mOrderListener = new OnOrderListener() {

		// Instead of buying straight away, it asks Amazon for unfulfilled receipts;
		// onPurchaseUpdatesResponse then either checks them first or starts the purchase.
		public void fySdkCreateSuccess(HashMap<String, Object> createOrderData) {
			ORDER_ID = (String) createOrderData.get("order_id");
			LogHelper.showLog("订单号为：" + ORDER_ID);
			PurchasingService.getPurchaseUpdates(true);
		}

		// The payment is ended and the failure passed on only while a pay call is in progress;
		// otherwise it is just logged.
		public void fySdkCreateFail(HashMap<String, Object> data) {
			LogHelper.showLog("创建订单失败：" + data.toString());
			if (AMAZON_BILLING_ACTION == true) {
				AMAZON_BILLING_ACTION = false;
				AMAZON_BILLING_SUCCESS_FLAG = false;
				JLoadingMask.hidenLoadingMask();
				if (mPayListener != null) {
					HashMap<String, Object> payData = new HashMap<String, Object>();
					payData.put("code", PAY_STATE_CODE_CREATE_ORDER_FAIL);
					payData.put(
							"msg",
							GlobalVarHelper.getMainActivityObject().getString(
									MethodHelper.getResId("pay_fail", "string")));
					mPayListener.fySdkPayFail(payData);
				}
			}
		}
	};

	/**
	 * amazon校验商品信息监听器
	 */
	private static OnCheckProductInfoListener mCheckProductInfoListener = new OnCheckProductInfoListener() {

		// The reply maps each SKU to a status string, and PRODUCTS_INFO maps the SKUs sent in the
		// last check to their Amazon receipt ids.
		public void fySdkCheckProductInfoSuccess(
				HashMap<String, Object> resultData) {
			// 隐藏loading页
			if (AMAZON_BILLING_ACTION == false) {
				// With no payment in progress, for example after the startup receipt query,
				// nothing else follows, so the mask is hidden here. During a payment it stays up
				// for the purchase or the success report.
				JLoadingMask.hidenLoadingMask();
			}
			Iterator iterator = resultData.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry entry = (Entry) iterator.next();
				String key = (String) entry.getKey();
				String val = (String) entry.getValue();
				// Only SKUs from the last check are handled. For example, PRODUCTS_INFO
				// {"sku_a":"R1"} with the reply {"sku_a":"success"} leads to
				// notifyFulfillment("R1").
				if (PRODUCTS_INFO != null && PRODUCTS_INFO.has(key)) {
					try {
						String receiptId = PRODUCTS_INFO.getString(key);
						if ("success".equals(val)) {
							// 发货
							PurchasingService.notifyFulfillment(receiptId,
									FulfillmentResult.FULFILLED);
							// Success is reported only after this payment's own purchase has
							// completed; fulfilling leftover receipts from earlier purchases
							// reports nothing.
							if (AMAZON_BILLING_ACTION == true
									&& AMAZON_BILLING_SUCCESS_FLAG == true) {

								if (mPayListener != null) {
									LogHelper.showLog("消耗成功！");
									// 隐藏loading页
									JLoadingMask.hidenLoadingMask();
									HashMap<String, Object> payData = new HashMap<String, Object>();
									payData.put("code",
											PAY_STATE_CODE_AMAZON_PAY_SUCCESS);
									payData.put("msg", GlobalVarHelper
											.getMainActivityObject().getString(
													MethodHelper.getResId(
															"pay_success",
															"string")));
									mPayListener.fySdkPaySuccess(payData);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			/**
			 * 支付中且尚未成功时发起购买
			 */
			if (AMAZON_BILLING_ACTION == true && AMAZON_BILLING_SUCCESS_FLAG != true) {
				// During a payment whose purchase has not completed, the checked items were old
				// receipts, so the purchase of SKU starts only now, after they were handled. It is
				// posted to the main activity's UI thread.
				GlobalVarHelper.getMainActivityObject().runOnUiThread(new Runnable() {
					public void run() {
						PurchasingService.purchase(SKU);
					}
				});
			}
		}

		public void fySdkCheckProductInfoFail(HashMap<String, Object> data) {
			LogHelper.showLog("验证商品信息失败：" + data.toString());
			JLoadingMask.hidenLoadingMask();
			// A failure is passed to the pay listener only when it comes after this payment's
			// purchase completed; before that, it just hides the mask and logs.
			if (AMAZON_BILLING_ACTION == true
					&& AMAZON_BILLING_SUCCESS_FLAG == true) {
				AMAZON_BILLING_ACTION = false;
				AMAZON_BILLING_SUCCESS_FLAG = false;
				if (mPayListener != null) {
					HashMap<String, Object> payData = new HashMap<String, Object>();
					payData.put("code", PAY_STATE_CODE_CHECK_PRODUCTS_FAIL);
					payData.put(
							"msg",
							GlobalVarHelper.getMainActivityObject().getString(
									MethodHelper.getResId("pay_fail", "string")));
					mPayListener.fySdkPayFail(payData);
				}
			}
		}
	};

	/**
	 * Amazon支付监听器
	 */
	private static PurchasingListener purchasingListener = new PurchasingListener() {

		// 用户信息回调
		public void onUserDataResponse(UserDataResponse response) {

			// The user id from this response is only logged and is not stored; the ids used for
			// checks come from purchase responses.
			final UserDataResponse.RequestStatus status = response.getRequestStatus();

			switch (status) {
			case SUCCESSFUL:

				// 获取用户ID
				final String amazonUid = response.getUserData().getUserId();

				LogHelper.showLog("Amazon User ID 是 : " + amazonUid);

				break;
			case FAILED:
			case NOT_SUPPORTED:
				LogHelper.showLog("获取 Amazon User ID 失败！");
				break;
			default:
				break;
			}
		}

		// 商品信息回调
		public void onProductDataResponse(ProductDataResponse response) {
			// 获取响应状态
			final ProductDataResponse.RequestStatus status = response.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				LogHelper.showLog("获取商品信息成功！");
				response.getProductData();
				break;
			case FAILED:
			case NOT_SUPPORTED:
				LogHelper.showLog("获取商品信息失败！");
				break;
			default:
				break;
			}
		}

		// 内购支付回调
		public void onPurchaseResponse(PurchaseResponse response) {
			// 获取请求状态
			final PurchaseResponse.RequestStatus status = response.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				// AppsFlyer revenue打点
				if (GlobalVarHelper.getDevelopMode() == false) {
					if (SKU != null && !"null".equals(SKU) && SKU.length() > 0) {
						// The last underscore-separated part of SKU is sent as revenue, so
						// "gem_pack_499" gives af_revenue "499". A SKU with no underscore is sent
						// whole.
						String[] skuSplit = SKU.split("_");
						if (skuSplit != null && skuSplit.length > 0) {
							String af_revenue = skuSplit[skuSplit.length - 1];
							Map afRevenueData = new HashMap();
							afRevenueData.put("af_revenue", af_revenue);
							afRevenueData.put("af_content_id", SKU);
							AppsFlyerHelper.trackRevenue(afRevenueData);
						}
					} else {
						LogHelper.showLog("SKU异常，请检查！");
					}
				}
				// The flag is set before the check, so fySdkCheckProductInfoSuccess reports
				// success instead of starting another purchase.
				AMAZON_BILLING_SUCCESS_FLAG = true;
				final String receiptId = response.getReceipt().getReceiptId();
				final String amazonUid = response.getUserData().getUserId();
				JSONObject PRODUCTS = new JSONObject();
				try {
					PRODUCTS.put(SKU, receiptId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// PRODUCTS_INFO now holds only this receipt, so the check reply is matched against
				// this purchase alone.
				PRODUCTS_INFO = PRODUCTS;
				checkProductInfo(PRODUCTS_INFO, amazonUid);
				break;
			case INVALID_SKU:
			case FAILED:
			case NOT_SUPPORTED:
				// INVALID_SKU, FAILED and NOT_SUPPORTED all end the attempt the same way: the mask
				// is hidden and the listener gets PAY_STATE_CODE_AMAZON_PAY_FAIL.
				LogHelper.showLog("支付失败！");
				JLoadingMask.hidenLoadingMask();
				AMAZON_BILLING_SUCCESS_FLAG = false;
				if (mPayListener != null) {
					HashMap<String, Object> payData = new HashMap<String, Object>();
					payData.put("code", PAY_STATE_CODE_AMAZON_PAY_FAIL);
					payData.put(
							"msg",
							GlobalVarHelper.getMainActivityObject().getString(
									MethodHelper.getResId("pay_fail", "string")));
					mPayListener.fySdkPayFail(payData);
				}
				break;
			default:
				break;
			}
		}

		// 购买记录更新回调
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
			// 获取请求状态
			final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				final List<Receipt> receipts = response.getReceipts();
				// An empty list means nothing awaits fulfillment, so a payment in progress goes
				// straight to purchase. When receipts exist, the purchase waits for the check
				// reply.
				if (receipts.size() > 0) {
					final String amazonUid = response.getUserData().getUserId();
					JSONObject PRODUCTS = new JSONObject();
					for (Receipt receipt : receipts) {
						// 获取商品id与收据号
						String sku = receipt.getSku();
						String receiptId = receipt.getReceiptId();
						try {
							// JSONObject.put replaces an existing key, so for receipts sharing a
							// SKU only the last receipt id is checked.
							PRODUCTS.put(sku, receiptId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					PRODUCTS_INFO = PRODUCTS;
					checkProductInfo(PRODUCTS_INFO, amazonUid);
				} else {
					if (AMAZON_BILLING_ACTION == true) {
						GlobalVarHelper.getMainActivityObject().runOnUiThread(
								new Runnable() {
									public void run() {
										PurchasingService.purchase(SKU);
									}
								});
					}
				}
				break;
			case FAILED:
			case NOT_SUPPORTED:
				LogHelper.showLog("查询失败！");
				JLoadingMask.hidenLoadingMask();
				// The query failure is passed on only during a payment whose purchase has already
				// completed; otherwise the mask is hidden and the failure only logged.
				if (mPayListener != null && AMAZON_BILLING_ACTION == true
						&& AMAZON_BILLING_SUCCESS_FLAG == true) {
					AMAZON_BILLING_ACTION = false;
					AMAZON_BILLING_SUCCESS_FLAG = false;
					HashMap<String, Object> payData = new HashMap<String, Object>();
					payData.put("code", PAY_STATE_CODE_QUERY_FAIL);
					payData.put(
							"msg",
							GlobalVarHelper.getMainActivityObject().getString(
									MethodHelper.getResId("pay_fail", "string")));
					mPayListener.fySdkPayFail(payData);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 初始化AmazonBillingHelper
	 */
	public static void initAmazonBillingHelper() {
		// Amazon支付相关初始化
		SKU = "";
		// Clearing the listener and flags here means the startup receipt query below checks and
		// fulfills receipts from earlier sessions without reporting to anyone.
		mPayListener = null;
		AMAZON_BILLING_ACTION = false;
		AMAZON_BILLING_SUCCESS_FLAG = false;
		// The listener must be registered before getPurchaseUpdates, or the response has nowhere
		// to go.
		PurchasingService.registerListener(
				GlobalVarHelper.getMainActivityObject(), purchasingListener);
		// 查询购买记录
		PurchasingService.getPurchaseUpdates(true);
	}

	/**
	 * 发起Amazon支付
	 * 
	 * @param payId
	 *            必传参数：商品id
	 * 
	 * @param params
	 *            必传参数：
	 *            serverId——服务器id，gameOrderId——游戏方订单号
	 * 
	 * @param payListener
	 *            支付回调监听器
	 * 
	 */
	public static void pay(String payId, HashMap<String, String> params,
			OnPayListener payListener) {
		// The mask shown here is hidden by the later callbacks. All payment state is set before
		// the order request so the order and Amazon callbacks treat this as a payment in progress.
		JLoadingMask.showLoadingMask();
		SKU = payId;
		mPayListener = payListener;
		AMAZON_BILLING_ACTION = true;
		AMAZON_BILLING_SUCCESS_FLAG = false;
		String cpId = GlobalVarHelper.getCpId();
		String channelId = GlobalVarHelper.getChannelId();
		String userPid = UserHelper.getUserPid();
		// params must not be null; the serverId and gameOrderId values are read here and passed on
		// to the order request.
		String serverId = params.get("serverId");
		String gameOrderId = params.get("gameOrderId");
		TEMP_EXT_DATA_ARRAYLIST = new ArrayList<String>();
		TEMP_EXT_DATA_ARRAYLIST.add(cpId);
		TEMP_EXT_DATA_ARRAYLIST.add(channelId);
		TEMP_EXT_DATA_ARRAYLIST.add(userPid);
		TEMP_EXT_DATA_ARRAYLIST.add(serverId);
		TEMP_EXT_DATA_ARRAYLIST.add(gameOrderId);
		createFyPlatformOrder(payId, serverId, gameOrderId);
	}

	/**
	 * 创建平台订单
	 * 
	 * @param productId
	 *            商品ID
	 */
	private static void createFyPlatformOrder(String productId,
			String serverId, String gameOrderId) {
		// Clearing ORDER_ID keeps the previous order's id from lingering until the new one arrives
		// in fySdkCreateSuccess.
		ORDER_ID = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("payId", productId);
			jsonObject.put("serverId", serverId);
			jsonObject.put("gameOrderId", gameOrderId);
			jsonObject.put("pid", UserHelper.getUserPid());
			jsonObject.put("token", UserHelper.getUserToken());
			// The reply goes to mOrderListener, which either queries receipts or ends the payment.
			NetworkerHelper.sendPostRequest(
					SDKConfigs.PAY_CREATE_ORDER_URL, jsonObject,
					SDKConfigs.PAY_CREATE_ORDER_EVENT, SDKConfigs.URL_TYPE_WEAK_EXPlICIT, mOrderListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 校验订单
	 * 
	 * @param productsInfo
	 *            amazon商品消息
	 * @param amazonUid
	 *            amazonUid
	 */
	private static void checkProductInfo(JSONObject productsInfo,
			String amazonUid) {
		JSONObject jsonObject = new JSONObject();
		try {
			// The SKU-to-receipt map is sent as a JSON string under "data", with the Amazon user
			// id; mCheckProductInfoListener handles the reply.
			jsonObject.put("data", productsInfo.toString());
			jsonObject.put("amazonUid", amazonUid);
			jsonObject.put("pid", UserHelper.getUserPid());
			NetworkerHelper.sendPostRequest(
					SDKConfigs.PAY_CHECK_AMAZON_ORDER_URL, jsonObject,
					SDKConfigs.PAY_CHECK_PRODUCT_EVENT, SDKConfigs.URL_TYPE_WEAK_EXPlICIT,
					mCheckProductInfoListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
