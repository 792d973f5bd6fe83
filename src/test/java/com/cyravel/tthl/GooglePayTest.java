/*
 * Drives Google Play payments through the game's pay entry point against a fake Play Store binder,
 * checking result codes, the store calls in order and the verify requests the server logs for the
 * logged-in pid. A paying test switches the store on and starts the Google SDK with the public
 * half of a class-wide RSA key. The store then mints a signed purchase when asked for a buy
 * intent, and the test answers the buy screen as the Play Store would. Without userPays the store
 * answers as the base PlayStoreBillingService and the order fails.
 */
package com.cyravel.tthl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBillingService;
import com.cyravel.fysdk_api.FySDK;
import com.cyravel.fysdk_u3d.GameConfig;
import com.cyravel.fysdk_u3d.UnityFYPlatform;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Google Play payments as the game makes them: UnityFYPlatform.pay on the ANDROID-GOOGLE build. */
public class GooglePayTest extends AppTest {
    private static final String SKU = "com.cyravel.tthl_120";
    private static final String VERIFY = "/channels/v1/google/order/verify/";
    /**
     * Generated once per class and shared by its tests; the store signs with the private half and
     * the SDK is given the public half.
     */
    private static final KeyPair KEYS = keys();

    /**
     * A new Store per test, as JUnit creates the test object per test; launchApp registers it
     * through billingService().
     */
    private final Store store = new Store();

    @Override
    protected IBinder billingService() {
        return store;
    }

    @Test
    public void unpaidStoreFailsTheOrder() throws Exception {
        login();
        UnityFYPlatform.pay(SKU, "1", "A1");
        AppHost.settle();

        // The store is not paying, so getBuyIntent answers as the base service does and the game
        // gets 1006 after creating the order once.
        assertEquals("1006", code("OnPayFailNotify"));
        assertEquals(1, mine("/pay/v1/order/create/").size());
        assertNull(received("OnPaySuccessNotify"));
    }

    @Test
    public void payWithoutLoginFails() throws Exception {
        UnityFYPlatform.pay(SKU, "1", "A1");
        AppHost.settle();

        assertEquals("1008", code("OnPayFailNotify"));
    }

    @Test
    public void payWithoutBillingServiceFails() throws Exception {
        // Removes the resolve info registerDeviceServices added but leaves the bind mapping; the
        // SDK then finds no billing service and reports 1001.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(
                new Intent(AppHost.BILLING_ACTION).setPackage("com.android.vending"), "com.android.vending");
        login();
        UnityFYPlatform.pay(SKU, "1", "A1");
        AppHost.settle();

        assertEquals("1001", code("OnPayFailNotify"));
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() throws Exception {
        userPays();
        login();
        UnityFYPlatform.pay(SKU, "1", "A1");
        AppHost.settle();
        // The store's own signature matches its json, so the purchase passes the check.
        finishPurchase(store.signature);

        assertEquals("1007", code("OnPaySuccessNotify"));
        // The buy, then the consume of the token just bought, with no other store calls recorded.
        assertEquals(List.of("buy", "consume token-new"), store.calls);
        assertEquals(1, mine(VERIFY).size());
    }

    @Test
    public void purchaseWithBadSignatureIsNotBought() throws Exception {
        userPays();
        login();
        UnityFYPlatform.pay(SKU, "1", "A1");
        AppHost.settle();
        // A valid RSA signature over other text; the purchase is rejected and no verify request
        // reaches the server.
        finishPurchase(sign("forged"));

        assertEquals("1006", code("OnPayFailNotify"));
        assertNull(received("OnPaySuccessNotify"));
        assertTrue(mine(VERIFY).isEmpty());
    }

    @Test
    public void leftoverPurchaseIsSettledBeforeTheNewOne() throws Exception {
        userPays();
        login();
        // An owned purchase before paying, so getPurchases reports it to the SDK.
        store.own("token-old", "an earlier order");
        UnityFYPlatform.pay(SKU, "1", "A1");
        AppHost.settle();

        // The leftover is consumed before the buy, and verifiesBeforeBuy of 1 shows it was
        // verified on the server first; no buy screen is answered here.
        assertEquals(List.of("consume token-old", "buy"), store.calls);
        assertEquals(1, store.verifiesBeforeBuy);
    }

    /** The store takes the user's money, and the game hands the SDK the key the store signs with. */
    private void userPays() {
        // Must follow the launch, since fresh() resets the Google helper's state there; DEFAULT
        // Base64 adds line breaks, unlike the au test's NO_WRAP.
        store.pays = true;
        String key = Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.DEFAULT);
        FySDK.initSDKWithGoogle(game, GameConfig.appId, GameConfig.appKey, GameConfig.bDebug,
                GameConfig.channelIDStr, key, GameConfig.payInfos);
    }

    /** The Play Store's buy screen returns the purchase it now owns, with that signature. */
    private void finishPurchase(String signature) {
        // The screen the SDK started for a result from the store's PendingIntent.
        ShadowActivity.IntentForResult buy = shadowOf(game).getNextStartedActivityForResult();
        // json is the purchase getBuyIntent just stored, with token-new.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", store.json).putExtra("INAPP_DATA_SIGNATURE", signature);
        // Delivers RESULT_OK to the game activity as the result for that intent; settle then lets
        // verify and consume run.
        shadowOf(game).receiveResult(buy.intent, Activity.RESULT_OK, data);
        AppHost.settle();
    }

    private static String sign(String text) {
        try {
            // SHA1withRSA over the UTF-8 bytes, Base64 with line breaks.
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KEYS.getPrivate());
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.DEFAULT);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The Play Store once the user pays (pays = true): the buy screen opens and the store owns what was bought. */
    private class Store extends PlayStoreBillingService {
        boolean pays;
        String json;
        String signature;
        /**
         * -1 until a buy is asked for; then the number of this user's verify requests at that
         * moment.
         */
        int verifiesBeforeBuy = -1;
        /**
         * Store calls in order, e.g. "buy" or "consume token-new".
         */
        final List<String> calls = new ArrayList<>();

        /**
         * Makes the store own one purchase of SKU with that token and payload, replacing any
         * other; the signature covers the exact json string handed back.
         */
        synchronized void own(String token, String payload) {
            try {
                json = new JSONObject().put("productId", SKU).put("purchaseToken", token)
                        .put("developerPayload", payload).toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            signature = sign(json);
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // Adds to the three lists the base service returns, at matching positions, so item,
            // data and signature line up.
            Bundle owned = super.getPurchases(apiVersion, packageName, type, token);
            if (json != null) {
                owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(SKU);
                owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(json);
                owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(signature);
            }
            return owned;
        }

        @Override
        public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // Not paying: the base service's answer, with no call recorded.
            if (!pays) {
                return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
            }
            calls.add("buy");
            // Counted before the purchase exists, to show whether a leftover was verified first.
            verifiesBeforeBuy = mine(VERIFY).size();
            // The payload the SDK passed comes back in the purchase's developerPayload.
            own("token-new", payload);
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            // Launching this gives the started-for-result screen that finishPurchase answers.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(game, 0,
                    new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String token) {
            // Accepts any token with 0 and forgets the owned purchase, so later getPurchases
            // reports none.
            calls.add("consume " + token);
            json = null;
            return 0;
        }
    }
}
