// Stand-in for the KDDI au Market billing client ALMLClient: no au Market app, so nothing is paid.
// bind answers 0, confirmReceipt finds no receipt, issueReceipt fails, invalidateItem succeeds.
// Answers reach the callback later on the main thread. Tests make it paid by overriding methods.
package com.kddi.market.alml.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class ALMLClient {
    /** Result code issueReceipt answers with: not paid. */
    public static final int RESULT_NOT_PAID = 1;

    public interface IItemReceiptCallback {
        void onIssueReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extras);

        void onUpdateReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extras);

        void onConfirmReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extras);

        void onInvalidateItemResult(int resultCode, Map<String, Object> extras);
    }

    public ALMLClient() {
    }

    public int bind(Context context) {
        return 0;
    }

    public void unbind() {
    }

    public void confirmReceipt(String packageName, final IItemReceiptCallback callback, String itemId,
            String extra1, String extra2, int flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onConfirmReceiptResult(0, null, null, new HashMap<String, Object>());
            }
        });
    }

    public void issueReceipt(String packageName, final IItemReceiptCallback callback, String itemId,
            String extra1, String extra2) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onIssueReceiptResult(RESULT_NOT_PAID, null, null, new HashMap<String, Object>());
            }
        });
    }

    public void invalidateItem(String packageName, final IItemReceiptCallback callback, String itemId,
            String extra1, String extra2) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onInvalidateItemResult(0, new HashMap<String, Object>());
            }
        });
    }
}
