/* Stand-in for the Play billing client; see BillingClient. */
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    /**
     * Package-private and takes parsed JSON; the Play library's constructor is public and takes
     * the JSON string.
     */
    SkuDetails(JSONObject json) {
        this.json = json;
    }

    public String getOriginalJson() {
        return json.toString();
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getOriginalPrice() {
        return json.optString("original_price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }
}
