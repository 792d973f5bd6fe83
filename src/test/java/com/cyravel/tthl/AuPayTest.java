/*
 * Drives au Market payments through the game's pay entry point on the ANDROID-AU build, checking
 * the result codes the game receives and the requests the shared server logs for the logged-in
 * pid. The paying test injects an au client that signs the item id with a fresh RSA key and starts
 * the au SDK with the matching public key, so the receipt carries a signature that key can check.
 */
package com.cyravel.tthl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.cyravel.fysdk_api.FySDK;
import com.cyravel.fysdk_api.pay.au.AuBillingHelper;
import com.cyravel.fysdk_u3d.GameConfig;
import com.cyravel.fysdk_u3d.UnityFYPlatform;
import com.kddi.market.alml.lib.ALMLClient;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;

import javax.crypto.Cipher;

import org.junit.Test;

/** au Market payments as the game makes them: UnityFYPlatform.pay on the ANDROID-AU build. */
public class AuPayTest extends AppTest {
    private static final String SKU = "com.cyravel.tthl_120";

    @Override
    protected String channel() {
        // Makes launchApp set CHANNEL_ID before the launch, so the pay plugin type is AU, as
        // ConfigTest checks.
        return "ANDROID-AU";
    }

    @Test
    public void unpaidStoreFailsTheOrder() throws Exception {
        login();
        UnityFYPlatform.pay(SKU, "1", "A1");
        AppHost.settle();

        // With no injected client the purchase cannot complete, yet the order was already created
        // on the server once for this user.
        assertEquals("1004", code("OnPayFailNotify"));
        assertEquals(1, mine("/pay/v1/order/create/").size());
        assertNull(received("OnPaySuccessNotify"));
    }

    @Test
    public void payBeforeTheServiceIsBoundFails() throws Exception {
        UnityFYPlatform.pay(SKU, "1", "A1");
        AppHost.settle();

        // No login and no au SDK start here; the game reports 1003 rather than the 1004 seen after
        // login.
        assertEquals("1003", code("OnPayFailNotify"));
    }

    @Test
    public void paidPurchaseIsVerifiedAndReported() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // Injected after the launch in launchApp, because fresh() there resets almlClient to null.
        AppHost.set(AuBillingHelper.class, "almlClient", new PaidClient(keys));
        // The public key goes over as Base64 of its X.509 encoding, on one line (NO_WRAP).
        FySDK.initSDKWithAu(game, GameConfig.appId, GameConfig.appKey, GameConfig.bDebug, GameConfig.channelIDStr,
                Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        login();
        UnityFYPlatform.pay(SKU, "1", "A1");
        AppHost.settle();

        assertEquals("1007", code("OnPaySuccessNotify"));
        // Exactly one verify request for this pid shows the receipt reached the server once.
        assertEquals(1, mine("/channels/v1/au/order/verify/").size());
    }

    /** au Market once the user pays: the receipt is signed with au's private key over the item id. */
    private static class PaidClient extends ALMLClient {
        private final KeyPair keys;

        PaidClient(KeyPair keys) {
            this.keys = keys;
        }

        @Override
        public void issueReceipt(String packageName, final IItemReceiptCallback callback, final String itemId,
                String extra1, String extra2) {
            // Answers later on the main looper, not inside the call, so the callback runs when
            // AppHost.settle idles the looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Encrypting with the private key under PKCS#1 padding gives bytes only
                        // the public key handed to initSDKWithAu can recover, which serves as the
                        // signature; for an item id X the receipt is "receipt-X", with result 0
                        // and empty extras.
                        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                        cipher.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
                        String signature = Base64.encodeToString(
                                cipher.doFinal(itemId.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
                        callback.onIssueReceiptResult(0, "receipt-" + itemId, signature, new HashMap<String, Object>());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    }
}
