/*
 * Parses a purchase JSON string with org.json and keeps its productId, developerPayload and
 * purchaseToken fields next to the unchanged JSON and its signature. optString yields an empty
 * string for an absent field, so only malformed JSON throws JSONException. IabHelper verifies the
 * signature over this same original string.
 */
package com.cyravel.fysdk_api.pay.google_play.components;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase: the purchase JSON as Google sent it, and its signature. */
public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject o = new JSONObject(originalJson);
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
