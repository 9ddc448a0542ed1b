/*
 * Stand-in for the Play billing client (version 3 API), whose store service can't be had here. The store
 * keeps its products and the purchases owned on this device for real: addProduct is the store console's
 * part; the billing flow answers unpaid (the buyer cancels) unless a test's own call to setPaying says so.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final Map<String, SkuDetails> products = new HashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean paying;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** The store console's part: lists a product of type SkuType.INAPP or SkuType.SUBS. */
    public static void addProduct(String sku, String type, String title, long priceMicros, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        String price = format.format(priceMicros / 1_000_000.0);
        products.put(sku, new SkuDetails(json("productId", sku, "type", type, "title", title, "price", price,
                "original_price", price, "price_amount_micros", priceMicros, "price_currency_code", currencyCode)));
    }

    /** A test's own call: whether the buyer pays in the next billing flows. */
    public static void setPaying(boolean pays) {
        paying = pays;
    }

    /** A test's own call: empties the store and stops paying. */
    public static void clearStore() {
        products.clear();
        owned.clear();
        paying = false;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Answers at once on the caller's thread; the Play library connects to its service and
        // answers later.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skusList) {
            SkuDetails details = products.get(sku);
            if (details != null && details.getType().equals(params.skuType)) {
                found.add(details);
            }
        }
        // Calls back before returning, on the caller's thread, unlike the Play library, which
        // answers asynchronously.
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        if (findOwned(sku, null) != null) {
            return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
        }
        if (!paying) {
            // The listener hears the outcome before launchBillingFlow returns; the Play library
            // shows the store's screen and reports later.
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else {
            Purchase purchase = new Purchase(json("productId", sku, "purchaseToken", UUID.randomUUID().toString(),
                    "purchaseState", Purchase.PurchaseState.PURCHASED, "acknowledged", false));
            owned.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = findOwned(null, params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledge();
        }
        responseListener.onAcknowledgePurchaseResponse(result(purchase));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = findOwned(null, params.purchaseToken);
        owned.remove(purchase);
        responseListener.onConsumeResponse(result(purchase), params.purchaseToken);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (products.get(purchase.getSku()).getType().equals(skuType)) {
                found.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(found);
    }

    private static Purchase findOwned(String sku, String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku) || purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(Purchase owned) {
        return new BillingResult(owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
    }

    private static JSONObject json(Object... keysAndValues) {
        Map<String, Object> fields = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            fields.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(fields);
    }
}
