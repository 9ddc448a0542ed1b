/* Stand-in for the Play billing client; see BillingClient. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** The stand-in signs nothing. */
public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final JSONObject json;

    Purchase(JSONObject json) {
        this.json = json;
    }

    public String getOriginalJson() {
        return json.toString();
    }

    public String getSignature() {
        return "";
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    /**
     * This is not a Play library method. It changes the owned Purchase in place, so isAcknowledged
     * turns true on that object.
     */
    void acknowledge() {
        try {
            json.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
