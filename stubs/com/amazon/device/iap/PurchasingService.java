// Stand-in for the Amazon Appstore IAP SDK's PurchasingService: no Appstore app, so nothing is paid.
// Purchase updates answer SUCCESSFUL with the still-unfulfilled receipts, a purchase answers FAILED,
// and a fulfilment is recorded. Answers reach the registered listener later on the main thread.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PurchasingService {
    /** Receipts bought and not yet fulfilled; tests may fill or read it. */
    public static final List<Receipt> unfulfilledReceipts = new ArrayList<Receipt>();
    /** Receipt ids passed to notifyFulfillment, in order; tests may read it. */
    public static final List<String> fulfilledReceiptIds = new ArrayList<String>();

    private static final UserData USER = new UserData(UUID.randomUUID().toString());
    private static PurchasingListener listener;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getPurchaseUpdates(boolean reset) {
        final PurchasingListener target = listener;
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER, new ArrayList<Receipt>(unfulfilledReceipts));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onPurchaseUpdatesResponse(response);
            }
        });
    }

    public static void purchase(String sku) {
        final PurchasingListener target = listener;
        final PurchaseResponse response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, USER, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onPurchaseResponse(response);
            }
        });
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        Iterator<Receipt> it = unfulfilledReceipts.iterator();
        while (it.hasNext()) {
            if (it.next().getReceiptId().equals(receiptId)) {
                it.remove();
            }
        }
        fulfilledReceiptIds.add(receiptId);
    }
}
