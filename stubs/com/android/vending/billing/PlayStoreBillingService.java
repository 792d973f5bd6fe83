// Stand-in for the Play Store's billing service on the device: nothing owned, nothing paid.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class PlayStoreBillingService extends IInAppBillingService.Stub {

    public PlayStoreBillingService() {
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // The purchase list is always empty and has no continuation token, whatever the account
        // owns.
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // The bundle never carries a BUY_INTENT, so no purchase screen can open.
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 1);//用户取消，未付款
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return 8;//未拥有该商品
    }
}
