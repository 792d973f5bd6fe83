/*
 * Runs UnityFYPlatform.pay on the Amazon channel build; overriding channel() makes the shared
 * setup use ANDROID-AMAZON. Each test checks the codes sent back to the game, the order and verify
 * requests sent to the server, and the receipts PurchasingService holds as fulfilled or
 * unfulfilled. Purchases are answered unpaid unless a test wraps the app's listener, as the paid
 * test does.
 */
package com.cyravel.tthl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.cyravel.fysdk_u3d.UnityFYPlatform;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Amazon Appstore payments as the game makes them: UnityFYPlatform.pay on the ANDROID-AMAZON build. */
public class AmazonPayTest extends AppTest {
    private static final String SKU = "com.cyravel.tthl_120";
    private static final String VERIFY = "/channels/v1/amazon/order/verify/";

    @Override
    protected String channel() {
        return "ANDROID-AMAZON";
    }

    @Test
    public void unpaidStoreFailsTheOrder() throws Exception {
        login();
        UnityFYPlatform.pay(SKU, "1", "A1");
        AppHost.settle();

        // Unpaid case: exactly one order is created, then the game gets fail code 1006 and no
        // success message.
        assertEquals("1006", code("OnPayFailNotify"));
        assertEquals(1, mine("/pay/v1/order/create/").size());
        assertNull(received("OnPaySuccessNotify"));
    }

    @Test
    public void payBeforeLoginFailsTheOrderAndStartsNoPurchase() throws Exception {
        UnityFYPlatform.pay(SKU, "1", "A0");
        AppHost.settle();

        // The last answer: a purchase would answer the game again (1006), or fail with no store listener registered.
        assertEquals("1002", code("OnPayFailNotify"));
    }

    @Test
    public void paidPurchaseIsVerifiedFulfilledAndReported() throws Exception {
        login();
        // The store stand-in answers unpaid: the test turns its purchase answer into a paid one.
        final PurchasingListener app = ReflectionHelpers.getStaticField(PurchasingService.class, "listener");
        PurchasingService.registerListener(game, new PurchasingListener() {
            public void onUserDataResponse(UserDataResponse response) {
                app.onUserDataResponse(response);
            }

            public void onProductDataResponse(ProductDataResponse response) {
                app.onProductDataResponse(response);
            }

            public void onPurchaseResponse(PurchaseResponse response) {
                // The paid receipt is also added to the unfulfilled list so its move can be seen:
                // after pay there must be one verify request, one fulfilled id and an empty
                // unfulfilled list.
                Receipt receipt = new Receipt("receipt-paid", SKU);
                PurchasingService.unfulfilledReceipts.add(receipt);
                app.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL,
                        response.getUserData(), receipt));
            }

            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
                app.onPurchaseUpdatesResponse(response);
            }
        });
        UnityFYPlatform.pay(SKU, "1", "A1");
        AppHost.settle();

        assertEquals("1007", code("OnPaySuccessNotify"));
        assertEquals(1, mine(VERIFY).size());
        assertEquals(1, PurchasingService.fulfilledReceiptIds.size());
        assertTrue(PurchasingService.unfulfilledReceipts.isEmpty());
    }

    @Test
    public void leftoverReceiptIsSettledBeforeThePurchase() throws Exception {
        login();
        // The earlier receipt must be settled first, with its id in the first verify request and
        // in the fulfilled list, while the new purchase still answers unpaid with 1006.
        PurchasingService.unfulfilledReceipts.add(new Receipt("receipt-old", SKU));
        UnityFYPlatform.pay(SKU, "1", "A1");
        AppHost.settle();

        assertTrue(mine(VERIFY).get(0).get("data").contains("receipt-old"));
        assertEquals(List.of("receipt-old"), PurchasingService.fulfilledReceiptIds);
        assertEquals("1006", code("OnPayFailNotify"));
    }
}
