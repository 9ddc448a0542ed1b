/*
 * Checks BillingManager against the billing stub through the messages it sends to Unity, read back
 * from the stub's "UnityPlayer" log lines. setUp empties the store, lists two in-app products and
 * one subscription, sets a fresh activity and calls init, so each test starts from the same state.
 * messages() drains the log, so each assertion sees only the messages that arrived since the
 * previous drain.
 */
package com.norrivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private final BillingManager store = BillingManager.getInstance();

    @Before
    public void setUp() {
        BillingClient.clearStore();
        BillingClient.addProduct("gold", BillingClient.SkuType.INAPP, "Gold", 990_000, "USD");
        BillingClient.addProduct("gems", BillingClient.SkuType.INAPP, "Gems", 1_990_000, "USD");
        BillingClient.addProduct("vip", BillingClient.SkuType.SUBS, "VIP", 4_990_000, "USD");
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The two in-app SKUs are joined with "##", the same separator that divides fields in the
        // OnItems messages asserted below.
        store.init("Shop", "OnBuy", "OnItems", "OnRecover", "gold##gems", "vip", false);
    }

    /** Unity's messages since the last call. */
    private List<String> messages() {
        List<String> unread = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            unread.add(item.msg);
        }
        // Clearing the log means the next call returns only newer lines; without it, earlier
        // messages would appear again.
        ShadowLog.clear();
        return unread;
    }

    @Test
    public void initSendsEachListedProduct() {
        // Each product adds seven "##"-ended fields: SKU, title, price twice, false for in-app or
        // true for vip, micros and currency. For example, 990000 micros shows as $0.99.
        assertEquals(Arrays.asList(
                "Shop.OnItems(gold##Gold##$0.99##$0.99##false##990000##USD##gems##Gems##$1.99##$1.99##false##1990000##USD##)",
                "Shop.OnItems(vip##VIP##$4.99##$4.99##true##4990000##USD##)"), messages());
    }

    @Test
    public void buyConsumesAPaidInAppProduct() {
        // Drains the OnItems messages that setUp's init produced.
        messages();
        assertFalse(store.buy("coins"));
        assertTrue(store.buy("gold"));
        // buy returns false for the unlisted "coins" and true for the listed gold even though the
        // stub cancels the unpaid flow. The only message is an empty OnBuy.
        assertEquals(Arrays.asList("Shop.OnBuy()"), messages());

        BillingClient.setPaying(true);
        for (int i = 0; i < 2; i++) { // consumed, so it can be bought again
            assertTrue(store.buy("gold"));
            List<String> bought = messages();
            assertEquals(2, bought.size());
            // A paid purchase gives two messages: first OnBuy carrying the product and purchase
            // data, then an empty OnBuy.
            assertTrue(bought.get(0), bought.get(0).matches("Shop\\.OnBuy\\(gold##.+\\)"));
            assertEquals("Shop.OnBuy()", bought.get(1));
        }
        store.queryPurchase("inapp");
        // Both gold purchases were consumed, so the stub owns no in-app purchase and the query
        // sends nothing.
        assertEquals(Arrays.asList(), messages());
    }

    @Test
    public void aPaidSubscriptionIsAcknowledgedAndRestored() {
        BillingClient.setPaying(true);
        store.buy("vip");
        messages();
        store.queryPurchase("subs");
        // The paid subscription stays owned in the stub, so the query reports it as
        // OnRecover(vip).
        assertEquals(Arrays.asList("Shop.OnRecover(vip)"), messages());
        store.buy("vip");
        // Buying an owned subscription gets ITEM_ALREADY_OWNED from the stub, and the expected
        // result is the same OnRecover message rather than OnBuy.
        assertEquals(Arrays.asList("Shop.OnRecover(vip)"), messages());
    }
}
