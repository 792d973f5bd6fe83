// Stand-in for the Amazon Appstore IAP SDK's Receipt: one bought item.
package com.amazon.device.iap.model;

public class Receipt {
    private final String receiptId;
    private final String sku;

    public Receipt(String receiptId, String sku) {
        this.receiptId = receiptId;
        this.sku = sku;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }
}
