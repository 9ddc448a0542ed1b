/*
 * Connects the Unity game to Google Play Billing and reports the results back through
 * UnitySendMessage. init stores the Unity receiver names and the two SKU lists, builds the
 * BillingClient with this object as every listener, and starts the connection. A successful setup
 * loads SKU details into skuDetailsMap and sends them to Unity. buy can only launch a flow once
 * that map holds the id. Purchase results then go through handlePurchase, which consumes,
 * acknowledges or reports each purchase as recovered.
 */
package com.norrivex;

import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {
    /**
     * Lazily created by getInstance, so every caller shares one client, one map and one set of
     * receiver names.
     */
    private static BillingManager _instance;

    private BillingClient mBillingClient;
    /**
     * Unity GameObject name; with the three method names below it addresses every UnitySendMessage
     * call made here.
     */
    private String objName;
    private String buyMethodName;
    private String itemMethodName;
    private String recoverMethodName;
    /**
     * Both SKU lists hold ids joined by "##" and are requested again each time setup succeeds.
     */
    private String inappSkus;
    private String subsSkus;
    private boolean debug;
    /**
     * Keyed by SKU id and filled only by onSkuDetailsResponse. buy refuses any id missing here,
     * and handlePurchase reads the product type from here.
     */
    private HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();

    public static BillingManager getInstance() {
        if (_instance == null) {
            _instance = new BillingManager();
        }
        return _instance;
    }

    private String TAG = "BillingManager";

    /**
     * Must run before any other instance method, since mBillingClient is only created here; the
     * connection result arrives later in onBillingSetupFinished.
     */
    public void init(String objName,
                     String buyMethodName,
                     String itemMethodName,
                     String recoverMethodName,
                     String inappSkus,
                     String subsSkus,
                     boolean debug
    ) {
        this.objName = objName;
        this.buyMethodName = buyMethodName;
        this.itemMethodName = itemMethodName;
        this.recoverMethodName = recoverMethodName;
        this.inappSkus = inappSkus;
        this.subsSkus = subsSkus;
        this.debug = debug;

        // Purchase results from launched flows come back to onPurchasesUpdated on this object.
        mBillingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        mBillingClient.startConnection(this);
        log("BillingManager.init ： " + objName + "  " + buyMethodName + "  " + itemMethodName);
    }

    public void querySkuDetailsAsync(String skusString, String type) {
        log("querySkuDetailsAsync :||" + skusString + "||" + type);
        List<String> skusList = new ArrayList<>();
        // Empty pieces are dropped, so "gem_10##gem_50##" gives [gem_10, gem_50] and an empty
        // string gives an empty list.
        for (String sku : skusString.split("##")) {
            if (!sku.isEmpty()) skusList.add(sku);
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skusList).setType(type);
        mBillingClient.querySkuDetailsAsync(params.build(), this);
    }

    public boolean buy(String id) {
        // Details are missing before the first successful onSkuDetailsResponse or for an unknown
        // id. The call then returns false and sends nothing to Unity.
        if (!skuDetailsMap.containsKey(id)) {
            for (String key : skuDetailsMap.keySet()) {
                log(key + " xxx " + key.equals(id));
            }
            log(id);
            return false;
        }
        // A true result only means the launch was scheduled on the UI thread; the purchase outcome
        // arrives later in onPurchasesUpdated.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SkuDetails skuDetails = skuDetailsMap.get(id);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

                BillingResult billingResult = mBillingClient.launchBillingFlow(UnityPlayer.currentActivity, flowParams);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing flow is launched successfully
                    log("buy getResponseCode: true");
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    log("buy getResponseCode: ITEM_ALREADY_OWNED");
                    // Re-reads owned purchases of this type, so handlePurchase consumes or
                    // acknowledges the owned item, or reports it through the recover receiver.
                    onQueryPurchase(skuDetails.getType());
                } else {
                    log("buy getResponseCode: " + billingResult.getResponseCode());
                    // Any other launch failure is reported to the buy receiver as an empty
                    // message.
                    BuyMessage("");
                }
            }
        });
        return true;
    }

    // 刷新，恢复商品
    public void queryPurchase(String skuType) {
        log("queryPurchase");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onQueryPurchase(skuType);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            log("onPurchasesUpdated : OK");
            for (Purchase purchase : list) {
                log(purchase.getOriginalJson() + "  signature : " + purchase.getSignature());
                // Each purchase is sent as "sku##token" before it is consumed or acknowledged.
                BuyMessage(purchase.getSku() + "##" + purchase.getPurchaseToken());
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            log("onPurchasesUpdated: ITEM_ALREADY_OWNED");
            // The type of the owned item is not known here, so both subscriptions and in-app
            // purchases are re-read.
            onQueryPurchase(BillingClient.SkuType.SUBS);
            onQueryPurchase(BillingClient.SkuType.INAPP);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            log("onPurchasesUpdated : USER_CANCELED  ");
        } else {
            // Handle any other error codes.
            log("onPurchasesUpdated : " + billingResult.getResponseCode());
        }

        // Reached on every response code, including success and cancel, so each callback ends with
        // an empty message to the buy receiver.
        BuyMessage("");
    }

    private void handlePurchase(Purchase purchase) {
        log("handlePurchase :   getPurchaseState: " + purchase.getPurchaseState() + "  isAcknowledged: " + purchase.isAcknowledged());
        // Purchases in any other state, such as pending, get no action and no message.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // Subscriptions are acknowledged, while every other type is consumed so it can be
                // bought again.
                if (skuDetailsMap.get(purchase.getSku()).getType().equals(BillingClient.SkuType.SUBS)) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            log("onAcknowledgePurchaseResponse : " + billingResult.getResponseCode());
                        }
                    });
                } else {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            log("onConsumeResponse : " + billingResult.getResponseCode());
                        }
                    });
                }
            } else {
                // A purchase that is already acknowledged is reported by SKU alone to the recover
                // receiver.
                RecoverMessage(purchase.getSku());
            }
        }
    }

    private void onQueryPurchase(String skuType) {
        // Reads owned purchases for the type synchronously from the client; a null list is
        // skipped.
        List<Purchase> purchases = mBillingClient.queryPurchases(skuType).getPurchasesList();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        log("onBillingSetupFinished : " + (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK));
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The map is rebuilt on every successful setup. The two queries answer in separate
            // onSkuDetailsResponse callbacks, so Unity receives one items message per type.
            skuDetailsMap.clear();
            querySkuDetailsAsync(inappSkus, BillingClient.SkuType.INAPP);
            querySkuDetailsAsync(subsSkus, BillingClient.SkuType.SUBS);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        log("onBillingServiceDisconnected");
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        log("onSkuDetailsResponse : " + (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK));
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            // Entries from all returned SKUs are appended into one string, which is sent once
            // after the loop.
            String itembuff = "";
            for (SkuDetails skuDetails : list) {
                log(skuDetails.getOriginalJson());

                String sku = skuDetails.getSku();
                String name = skuDetails.getTitle();
                String price = skuDetails.getPrice();
                String oldprice = skuDetails.getOriginalPrice();
                boolean isSubs = skuDetails.getType().equals(BillingClient.SkuType.SUBS);


                long priceMicros = skuDetails.getPriceAmountMicros();
                String priceCurrencyCode = skuDetails.getPriceCurrencyCode();

                // 放入容器中
                skuDetailsMap.put(sku, skuDetails);

                //传给 C#
                itembuff += String.format("%s##%s##%s##%s##%b##%d##%s##",
                        sku, name, price, oldprice, isSubs,
                        priceMicros, priceCurrencyCode
                );
            }
            ItemsMessage(itembuff);
        } else {
            log("onSkuDetailsResponse fail: " + billingResult.getResponseCode());
        }
    }

    private void BuyMessage(String msg) {
        log(msg);
        UnityPlayer.UnitySendMessage(objName, buyMethodName, msg);
    }

    private void ItemsMessage(String msg) {
        log(msg);
        UnityPlayer.UnitySendMessage(objName, itemMethodName, msg);
    }

    private void RecoverMessage(String msg) {
        log("RecoverMessage");
        log(msg);
        UnityPlayer.UnitySendMessage(objName, recoverMethodName, msg);
    }

    /**
     * Logging stays silent unless init was called with debug true.
     */
    private void log(String msg) {
        if (debug)
            Log.i(TAG, msg);
    }
}
