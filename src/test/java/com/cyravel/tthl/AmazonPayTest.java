package com.cyravel.tthl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Receipt;
import com.cyravel.fysdk_u3d.UnityFYPlatform;

import java.util.List;

import org.junit.Test;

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

        assertEquals("1006", code("OnPayFailNotify"));
        assertEquals(1, mine("/pay/v1/order/create/").size());
        assertNull(received("OnPaySuccessNotify"));
    }

    @Test
    public void paidPurchaseIsVerifiedFulfilledAndReported() throws Exception {
        PurchasingService.testPurchasesSucceed = true;
        login();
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
        PurchasingService.unfulfilledReceipts.add(new Receipt("receipt-old", SKU));
        UnityFYPlatform.pay(SKU, "1", "A1");
        AppHost.settle();

        assertTrue(mine(VERIFY).get(0).get("data").contains("receipt-old"));
        assertEquals(List.of("receipt-old"), PurchasingService.fulfilledReceiptIds);
        assertEquals("1006", code("OnPayFailNotify"));
    }
}
