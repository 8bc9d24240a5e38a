/*
 * Checks the store screen against BillingManager, whose products and purchases each test sets
 * before building StoreActivity. The tests cover the full list of offers and a failed purchase,
 * the error for an empty catalogue and the reconnect after the screen is destroyed, and how owned
 * products change the purchase button and the list. The lifecycle plugin in TestSupport clears
 * both lists before each test's application, so a test that sets nothing sees an empty catalogue.
 */
package com.brarono.pooplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarono.pooplog.activities.StoreActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.helpers.AppConstants;
import billing.BillingManager;
import products.StoreProduct;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    /**
     * Sets up the content providers and android id that a device has before any activity opens.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startProcess();
    }

    /** The store's whole catalogue: the 16 subscriptions (1, 3, 6, 12 months), premium and ad removal. */
    private static void offerAllProducts() {
        // Prices cycle by index mod 4, so each block of four SKUs is priced 2.99, 7.99, 14.99 and
        // 23.99 for its 1, 3, 6 and 12 month plans.
        double[] prices = {2.99, 7.99, 14.99, 23.99};
        List<StoreProduct> products = new ArrayList<>();
        for (int i = 0; i < AppConstants.SUBSCRIPTION_SKUS.length; i++) {
            String sku = AppConstants.SUBSCRIPTION_SKUS[i];
            products.add(new StoreProduct(sku, "Plan " + sku + " (Poop Log)", "$" + prices[i % 4], prices[i % 4], "USD"));
        }
        // Premium and ad removal go last, after all the subscriptions.
        products.add(new StoreProduct("pooptrackerpremium", "Premium (Poop Log)", "$39.99", 39.99, "USD"));
        products.add(new StoreProduct("pooptrackeradrm", "Remove Ads (Poop Log)", "$4.99", 4.99, "USD"));
        // Replaces the whole catalogue, so calling this twice leaves only the second list.
        BillingManager.getInstance().setProductsForTest(products.toArray(new StoreProduct[0]));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOptionsAndRedrawsAfterFailedPurchase() {
        offerAllProducts();
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.store_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.error).getVisibility());

        // remote config price_2021 is false: the first block of four, then premium and ad removal
        LinearLayout rows = activity.findViewById(R.id.sub_options);
        assertEquals(6, rows.getChildCount());
        View monthly = rows.getChildAt(0);
        // The parenthesised app name is cut from the title, which leaves the trailing space.
        assertEquals("Plan sub_1_month ", text(monthly, R.id.sub_title));
        assertEquals("$2.99 /month", text(monthly, R.id.sub_description));
        // The one-month plan is the base that savings are measured against, so it shows no
        // discount.
        assertEquals(View.INVISIBLE, monthly.findViewById(R.id.sub_discount).getVisibility());
        View yearly = rows.getChildAt(3);
        // 23.99 over 12 months is 1.999, shown as $2.00; against 12 × 2.99 = 35.88 it saves 1 −
        // 23.99/35.88 ≈ 0.331, shown as 33%.
        assertEquals("$2.00 /month", text(yearly, R.id.sub_description));
        assertEquals("(Save 33%)", text(yearly, R.id.sub_discount));
        assertEquals("$23.99", text(yearly, R.id.sub_price));
        assertEquals(View.VISIBLE, yearly.findViewById(R.id.sub_best_deal).getVisibility());
        assertEquals("Never Expires!", text(rows.getChildAt(4), R.id.sub_best_deal));
        assertEquals("Lifetime Ad Free Only", text(rows.getChildAt(5), R.id.sub_description));

        // buying premium: the stand-in answers BILLING_UNAVAILABLE, the screen is drawn again
        rows.getChildAt(4).performClick();
        // Row 1 is read from the list after the redraw; clicking a subscription row tries a
        // subscription, which fails the same way.
        rows.getChildAt(1).performClick();
        assertEquals(6, rows.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.store_content).getVisibility());
        // Nothing was bought and no other screen opened, so after the failure the user is still on
        // the store.
        assertFalse(BillingManager.getInstance().hasPurchase("pooptrackerpremium"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noProductsOrNoConnectionShowTheError() {
        // No products were set, so the catalogue comes back empty and the screen shows the load
        // error in place of the list.
        ActivityController<StoreActivity> first = Robolectric.buildActivity(StoreActivity.class).setup();
        StoreActivity activity = first.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.store_content).getVisibility());
        assertEquals(activity.getString(R.string.store_error_failed_load), ((TextView) activity.findViewById(R.id.error_message)).getText().toString());

        // leaving the store ends the connection; the next visit connects again
        first.pause().stop().destroy();
        offerAllProducts();
        activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.store_content).getVisibility());
        assertEquals(6, ((LinearLayout) activity.findViewById(R.id.sub_options)).getChildCount());
    }

    @Test
    public void ownedProductsChangeTheScreen() {
        offerAllProducts();
        // Premium outranks the owned subscription: the options are hidden, and the button shows
        // the premium text and is disabled.
        BillingManager.getInstance().setPurchasesForTest("pooptrackerpremium", "sub_1_month");
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        Button button = activity.findViewById(R.id.purchase_btn_title);
        assertEquals(View.GONE, activity.findViewById(R.id.sub_options).getVisibility());
        assertEquals(activity.getString(R.string.store_have_premium), button.getText().toString());
        assertFalse(button.isEnabled());

        // Replaces the owned list; a subscription on its own turns the button into a cancel
        // button.
        BillingManager.getInstance().setPurchasesForTest("sub_12_months");
        activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        button = activity.findViewById(R.id.purchase_btn_title);
        assertEquals(activity.getString(R.string.cancel_subscription), button.getText().toString());
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/account/subscriptions", intent.getDataString());

        // ad removal owned: its row is left out and the note is shown
        BillingManager.getInstance().setPurchasesForTest("pooptrackeradrm");
        activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // Five rows: the ad removal row is dropped from the usual six.
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.sub_options)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_rmv_tv).getVisibility());
    }
}
