// Stand-in for the Amazon Appstore IAP SDK's ProductDataResponse (product data keyed by sku).
package com.amazon.device.iap.model;

import java.util.Map;

public class ProductDataResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final Map<String, Object> productData;

    public ProductDataResponse(RequestStatus requestStatus, Map<String, Object> productData) {
        this.requestStatus = requestStatus;
        this.productData = productData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /**
     * Values here are plain Objects, whereas the SDK maps each sku to a Product.
     */
    public Map<String, Object> getProductData() {
        return productData;
    }
}
