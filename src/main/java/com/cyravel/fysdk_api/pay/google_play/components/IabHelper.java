/*
 * Wraps the Play Store's in-app billing v3 service for one-time "inapp" items. startSetup binds
 * the service and reports whether billing is supported; after that, launchPurchaseFlow,
 * queryInventoryAsync and consumeAsync all call it through the shared mService binder. A purchase
 * spans two calls: launchPurchaseFlow stores the request code and listener, and the hosting
 * activity must pass its result to handleActivityResult, which verifies the signed purchase JSON
 * and answers that listener. Queries and consumes run on a new thread, are guarded by the
 * mAsyncInProgress flag, and post their answer to the main looper. dispose unbinds the service and
 * clears the shared state.
 */
package com.cyravel.fysdk_api.pay.google_play.components;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.cyravel.fysdk_api.utils.LogHelper;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's billing service (In-app Billing API v3, item type "inapp").
 * Listeners are always called on the main thread. Only one async operation (query or consume)
 * may run at a time.
 */
public class IabHelper {
    /**
     * Both values are passed on every service call, so the setup check, purchases, queries and
     * consumes all use the same API version and item type.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Keys read from the service's reply Bundles and result Intents; RESPONSE_CODE is only read
     * through getResponseCode.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * Service codes: 0 is success, the same test IabResult.isSuccess uses; startSetup reports 3
     * when the service cannot be bound at all.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // IabHelper's own failures
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * These local failure codes are negative to keep them apart from the service's own codes; each
     * failure path below wraps one of them in an IabResult or IabException.
     */
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Context mContext;
    private final String mPackageName;
    private final String mSignatureBase64;
    /**
     * Every listener posted through this handler runs on the main thread, whichever thread
     * finished the work.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mDebugLog = false;
    /**
     * volatile because the background threads clear it in flagEndAsync while flagStartAsync reads
     * it on the caller's thread.
     */
    private volatile boolean mAsyncInProgress = false;
    /**
     * Set on connect and cleared on disconnect or dispose; the query and consume threads read it,
     * hence volatile.
     */
    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Records whether bindService succeeded; dispose unbinds only when it is true.
     */
    private boolean mBound = false;

    // The purchase flow waiting for its activity result
    private int mRequestCode;
    /**
     * Non-null only while a purchase flow is waiting; handleActivityResult clears it before
     * answering, so each flow is answered once.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is used so the long-lived service binding is not tied to the
        // activity passed in.
        mContext = ctx.getApplicationContext();
        mPackageName = ctx.getPackageName();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** May be called from any thread; the listener is called on the main thread. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // Kept in a field because dispose must pass this same instance to unbindService.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // A RemoteException becomes IABHELPER_REMOTE_EXCEPTION, so the setup listener
                    // always gets an answer once the service connects.
                    response = mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // This runs as a ServiceConnection callback, which Android delivers on the main
                // thread, so this listener is also called there.
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "Error checking for billing v3 support."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the binder is dropped here; mBound stays true, so dispose still unbinds.
                mService = null;
            }
        };

        // Binding is tried only if some service in the Play Store package answers this action; on
        // a device without one, mBound stays false and the failure branch runs.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            mBound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
        // The failure is posted rather than called directly, so it reaches the listener on the
        // main thread after startSetup has returned.
        if (!mBound) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            });
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        if (mBound) {
            mContext.unbindService(mServiceConn);
            mBound = false;
        }
        mService = null;
        mServiceConn = null;
        // With the listener cleared, a late activity result makes handleActivityResult return
        // false instead of answering through a disposed helper.
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult result;
        try {
            logDebug("Constructing buy intent for " + sku);
            // extraData goes to the service as the developer payload, which Purchase later reads
            // from the JSON's developerPayload field.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mPackageName, sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
            // Stored before the intent starts so that handleActivityResult can recognise the
            // matching result; on this path the listener is answered only there.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            return;
        } catch (SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // A SendIntentException happens after the listener was stored, so clearing it stops
        // handleActivityResult from answering this flow a second time.
        mPurchaseListener = null;
        listener.onIabPurchaseFinished(result, null);
    }

    /** Returns false when the result is not for the pending purchase flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with no flow waiting, are handed back to the
        // caller untouched.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        // A reply without RESPONSE_CODE counts as OK, so success depends on resultCode and this
        // code together.
        int response = getResponseCode(data == null ? null : data.getExtras());
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(INAPP_DATA_SIGNATURE);
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            // The signature is checked before parsing, so JSON that fails verification never
            // becomes a Purchase.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                logDebug("Purchase signature verification FAILED.");
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            // Example: resultCode RESULT_OK with RESPONSE_CODE 7 ends here, and the listener gets
            // response 7 with a null purchase.
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel always maps to IABHELPER_USER_CANCELLED, whatever response code the reply
            // held.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "Unknown purchase response."), null);
        }
        return true;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Throws IllegalStateException if a query or consume is still running, so a caller must
        // wait for the previous listener first.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryPurchases();
                } catch (IabException e) {
                    result = e.getResult();
                }
                // The flag is cleared before the answer is posted, so the listener itself may
                // start the next async operation.
                flagEndAsync();
                final IabResult fResult = result;
                final Inventory fInv = inv;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(fResult, fInv);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<IabResult>();
                // Each purchase adds exactly one result, so results line up with purchases by
                // index, and one failed consume does not stop the rest.
                for (Purchase purchase : purchases) {
                    try {
                        consume(purchase);
                        results.add(new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                    } catch (IabException e) {
                        results.add(e.getResult());
                    }
                }
                flagEndAsync();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        }).start();
    }

    /** Ends the async operation in progress, so a new one may start. */
    public void flagEndAsync() {
        mAsyncInProgress = false;
    }

    /**
     * synchronized so two callers cannot both see the flag false and both start; flagEndAsync
     * clears it without the lock and relies on volatile.
     */
    private synchronized void flagStartAsync(String operation) {
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation is in progress.");
        }
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private Inventory queryPurchases() throws IabException {
        Inventory inv = new Inventory();
        String continueToken = null;
        // Pages through getPurchases: each reply may carry a continuation token, which is sent
        // back on the next call until it comes back null or empty.
        do {
            Bundle ownedItems;
            try {
                ownedItems = mService.getPurchases(API_VERSION, mPackageName, ITEM_TYPE_INAPP, continueToken);
            } catch (RemoteException e) {
                throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
            }
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList(INAPP_PURCHASE_ITEM_LIST);
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            if (ownedSkus == null || purchaseDataList == null || signatureList == null) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            // The three lists are read at the same index, so entry i of each one describes the
            // same purchase.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // A purchase that fails verification is logged and left out, and the query goes
                // on; a verified one that fails to parse fails the whole query.
                if (verifyPurchase(purchaseData, signature)) {
                    try {
                        inv.addPurchase(new Purchase(purchaseData, signature));
                    } catch (JSONException e) {
                        throw new IabException(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.", e);
                    }
                } else {
                    logDebug("Purchase signature verification FAILED for sku " + ownedSkus.get(i));
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return inv;
    }

    private void consume(Purchase purchase) throws IabException {
        int response;
        try {
            // The token comes from the purchase JSON's purchaseToken field.
            response = mService.consumePurchase(API_VERSION, mPackageName, purchase.getToken());
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error consuming sku " + purchase.getSku());
        }
    }

    /** Checks the purchase JSON's SHA1withRSA signature against the app's public key. */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded and rebuilt on every call; any exception while decoding, parsing
            // the key or verifying returns false, so an unusable key fails every purchase.
            byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature is checked over the UTF-8 bytes of the JSON string exactly as
            // received.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    // A missing code counts as OK; Integer and Long are accepted.
    private static int getResponseCode(Bundle b) {
        // A null Bundle is treated the same as a missing code, so it also yields OK.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return ((Integer) o).intValue();
        } else if (o instanceof Long) {
            // A Long is narrowed to int by a cast; any other type, such as a String, falls through
            // to IABHELPER_BAD_RESPONSE.
            return (int) ((Long) o).longValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            LogHelper.showLog("IabHelper: " + msg);
        }
    }
}
