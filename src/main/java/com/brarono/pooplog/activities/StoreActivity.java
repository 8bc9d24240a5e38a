/*
 * Shows the in-app store: the activity registers with the BillingManager singleton, connects if
 * needed, and then draws one of three states depending on what the user already owns.
 * updateStoreState is the one place that decides the screen. It runs from onCreate when billing is
 * already connected and from every PurchaseListener callback, so each purchase result redraws the
 * store. createSubscriptionButton builds one option row per product and wires its click to a
 * one-time purchase or a subscription. showSection keeps at most one of the progress bar, error
 * layout and content layout visible, and purchase outcomes are logged as analytics events tagged
 * with the launching source.
 */
package com.brarono.pooplog.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brarono.pooplog.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.helpers.AppConstants;
import app.helpers.AppUtils;
import billing.BillingManager;
import data.db.AppDatabase;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import products.ProductQueryCallback;
import products.StoreProduct;
import purchases.PurchaseListener;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;

/**
 * The activity is passed to makePurchase and makeSubscription, and its PurchaseListener callbacks
 * refresh the screen after each result.
 */
public class StoreActivity extends AppCompatActivity implements PurchaseListener {

    // views
    private LinearLayout contentLayout, errorLayout;
    private TextView errorTitle, errorMessage;
    private ProgressBar progressBar;
    private Button purchaseButton;
    private View subOptions;

    /**
     * Holds the "source" intent extra, which may be null; the analytics callbacks replace null
     * with "unknown" before logging it as sub_source.
     */
    private String source;

    /**
     * Chooses the screen by priority: lifetime premium first, then an active subscription,
     * otherwise the product list. If billing is not ready it shows the load error instead. It can
     * run many times, so each branch resets the views it uses.
     */
    private void updateStoreState() {
        if (BillingManager.getInstance().isReady()) {

            // check if user has lifetime premium
            if (BillingManager.getInstance().hasPurchase("pooptrackerpremium")) {
                // An owner of lifetime premium gets a disabled button and no options, since there
                // is nothing left to buy.
                subOptions.setVisibility(View.GONE);
                purchaseButton.setVisibility(View.VISIBLE);
                purchaseButton.setText(getResources().getString(R.string.store_have_premium));
                purchaseButton.setEnabled(false);
                showSection(contentLayout);
            } else if (BillingManager.getInstance().hasSubscription()) {
                subOptions.setVisibility(View.GONE);
                purchaseButton.setVisibility(View.VISIBLE);
                purchaseButton.setText(R.string.cancel_subscription);
                purchaseButton.setEnabled(true);
                purchaseButton.setBackgroundColor(ContextCompat.getColor(this, R.color.orangeLight));
                purchaseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(StoreActivity.this);
                        builder.setMessage("Subscription cancellation can be done from the Google Play Store App. " +
                                "This will cancel auto-renewal but you will still have access to the subscription " +
                                "features for the duration paid for.");
                        // The negative button carries the "Play Store" action and opens the
                        // subscriptions page in whatever app handles the link.
                        builder.setNegativeButton("Play Store", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/account/subscriptions"));
                                startActivity(browserIntent);
                            }
                        });
                        // The "Cancel" button has a null listener, so it only closes the dialog.
                        builder.setPositiveButton("Cancel", null);
                        builder.show();
                    }
                });
                showSection(contentLayout);
            } else {
                // With no purchase, the options container is shown and rebuilt from a fresh
                // product query.
                subOptions.setVisibility(View.VISIBLE);
                purchaseButton.setVisibility(View.GONE);
                final LinearLayout subOptionLL = findViewById(R.id.sub_options);
                // Clears rows from an earlier call so that refreshes after purchase callbacks
                // don't stack duplicate buttons.
                subOptionLL.removeAllViews();
                final TextView adRemoveTextView = findViewById(R.id.ad_rmv_tv);
                // The query is asynchronous, and the section switch happens only inside its
                // callbacks.
                BillingManager.getInstance().queryAvailableProducts(new ProductQueryCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // Indexes products by productId so each button can look up its SKU
                        // directly; a duplicate id keeps the last product.
                        HashMap<String, StoreProduct> productsMap = new HashMap<>();
                        for (StoreProduct product : (ArrayList<StoreProduct>) result) {
                            // map products by sku so we can find them easily
                            productsMap.put(product.productId, product);
                        }
                        // An empty product list is treated the same as a failed load.
                        if (productsMap.size() == 0) {
                            errorTitle.setText(getString(R.string.error));
                            errorMessage.setText(getString(R.string.store_error_failed_load));
                            showSection(errorLayout);
                            return;
                        } else {
                            if (productsMap.size() > AppConstants.SUBSCRIPTION_SKUS.length) {
                                // The remote config flag "price_2021" picks which block of four
                                // SKUs is shown: indices 12 to 15 when true, 0 to 3 otherwise.
                                if (FirebaseRemoteConfig.getInstance().getBoolean("price_2021")) {
                                    // The first SKU of the block is the base monthly price that
                                    // the longer plans compare against. For example, a base of
                                    // 5.00 and a 3-month price of 12.00 gives 4.00 a month, a 20%
                                    // saving.
                                    double base = productsMap.get(AppConstants.SUBSCRIPTION_SKUS[12]).priceValue;
                                    subOptionLL.addView(createSubscriptionButton(productsMap.get(AppConstants.SUBSCRIPTION_SKUS[12]), base, 0));
                                    subOptionLL.addView(createSubscriptionButton(productsMap.get(AppConstants.SUBSCRIPTION_SKUS[13]), base, 1));
                                    subOptionLL.addView(createSubscriptionButton(productsMap.get(AppConstants.SUBSCRIPTION_SKUS[14]), base, 2));
                                    subOptionLL.addView(createSubscriptionButton(productsMap.get(AppConstants.SUBSCRIPTION_SKUS[15]), base, 3));
                                } else {
                                    // Same four buttons as above, built from the other SKU block
                                    // with its own base price.
                                    double base = productsMap.get(AppConstants.SUBSCRIPTION_SKUS[0]).priceValue;
                                    subOptionLL.addView(createSubscriptionButton(productsMap.get(AppConstants.SUBSCRIPTION_SKUS[0]), base, 0));
                                    subOptionLL.addView(createSubscriptionButton(productsMap.get(AppConstants.SUBSCRIPTION_SKUS[1]), base, 1));
                                    subOptionLL.addView(createSubscriptionButton(productsMap.get(AppConstants.SUBSCRIPTION_SKUS[2]), base, 2));
                                    subOptionLL.addView(createSubscriptionButton(productsMap.get(AppConstants.SUBSCRIPTION_SKUS[3]), base, 3));
                                }
                                // Lifetime premium and ad removal pass a base of 0, because their
                                // type codes 4 and 5 skip the discount math.
                                View premiumButton = createSubscriptionButton(productsMap.get("pooptrackerpremium"), 0, 4);
                                if (premiumButton != null) {
                                    subOptionLL.addView(premiumButton);
                                }
                                View adRmvButton = createSubscriptionButton(productsMap.get("pooptrackeradrm"), 0, 5);
                                if (adRmvButton != null) {
                                    // if user has purchased the ad removal display message and skip button
                                    if (BillingManager.getInstance().hasPurchase("pooptrackeradrm")) {
                                        adRemoveTextView.setVisibility(View.VISIBLE);
                                    } else {
                                        // if not, display ad removal button
                                        adRemoveTextView.setVisibility(View.GONE);
                                        subOptionLL.addView(adRmvButton);
                                    }
                                }
                            }
                        }
                        // Reached for any non-empty product list, even when no rows were added.
                        showSection(contentLayout);
                    }

                    @Override
                    public void onFailure(Object error) {
                        errorTitle.setText(getString(R.string.error));
                        errorMessage.setText(getString(R.string.store_error_failed_load));
                        showSection(errorLayout);
                    }
                });
            }
        } else {
            // Billing is not ready, so the generic load error is shown.
            errorTitle.setText(getString(R.string.error));
            errorMessage.setText(getString(R.string.store_error_failed_load));
            showSection(errorLayout);
        }
    }

    /**
     * Builds one option row for a product. type selects the layout: 0 is the base monthly plan,
     * and 1, 2 and 3 are the 3, 6 and 12 month plans, shown as a monthly price with a saving
     * against baseCost. 4 is lifetime premium and 5 is ad removal.
     */
    private View createSubscriptionButton(final StoreProduct details, double baseCost, int type) {
        // A missing product yields an empty placeholder View rather than null.
        if (details == null) return new View(this);
        View v = getLayoutInflater().inflate(R.layout.view_sub_button2, null, false);
        TextView title = v.findViewById(R.id.sub_title);
        TextView discount = v.findViewById(R.id.sub_discount);
        TextView price = v.findViewById(R.id.sub_price);
        TextView description = v.findViewById(R.id.sub_description);
        TextView freeTrialTextView = v.findViewById(R.id.sub_free_trial);
        LinearLayout discountLayout = v.findViewById(R.id.discount_row_ll);
        LinearLayout tagsLayout = v.findViewById(R.id.tags_row_ll);

        String title_s = "", discount_s = "", price_s = "";
        // Both rows start visible; types 4 and 5 each hide one of them below.
        discountLayout.setVisibility(View.VISIBLE);
        tagsLayout.setVisibility(View.VISIBLE);

        // Keeps only the text before the first '(' in the product title, so "Monthly (App)"
        // becomes "Monthly ".
        title_s = details.title.split("[(]")[0];
        // Default line: the full price with a "/month" suffix. Multi-month plans overwrite it
        // below, and types 4 and 5 hide or replace it.
        price_s = Currency.getInstance(details.currencyCode).getSymbol() + String.format("%.02f", details.priceValue) + " /month";
        if (type > 0 && type < 4) {
            int months = 0;
            if (type == 1) {
                months = 3;
            } else if (type == 2) {
                months = 6;
            } else {
                TextView bestDeal = v.findViewById(R.id.sub_best_deal);
                bestDeal.setVisibility(View.VISIBLE);
                months = 12;
            }
            // The monthly equivalent is rounded to three significant digits, so a 6-month price of
            // 25.99 gives 4.33166… and then 4.33.
            double monthly_price = (details.priceValue / months);
            // round the price so it doesn't get super long on the buttons
            monthly_price = new BigDecimal(monthly_price).round(new MathContext(3)).doubleValue();
            // calculate discount in percent
            double discount_p = (1 - (details.priceValue / months / baseCost)) * 100;
            // The saving uses the unrounded monthly price: 39.99 over 12 months is 3.3325, which
            // against a base of 5.00 is about a 33% saving.
            discount_s = "(Save " + AppUtils.formatDecimal(discount_p, 0, false) + "%" + ")";
            price_s = Currency.getInstance(details.currencyCode).getSymbol() + String.format("%.02f", monthly_price) + " /month";
        }
        title.setText(title_s);
        description.setText(price_s);

        // Only multi-month plans set discount_s. Otherwise the label is INVISIBLE, so it still
        // holds its space in the row.
        if (!discount_s.isEmpty()) {
            discount.setVisibility(View.VISIBLE);
            discount.setText(discount_s);
        } else {
            discount.setVisibility(View.INVISIBLE);
        }

        // The price field shows the store's own formatted price text, while description carries
        // the computed per-month figure.
        price.setText(details.priceText);

        // Lifetime premium hides the monthly line and the discount row, and reuses the best-deal
        // tag for a no-expiry label.
        if (type == 4) { // pooptrackerpremium
            description.setVisibility(View.GONE);
            TextView bestDeal = v.findViewById(R.id.sub_best_deal);
            bestDeal.setVisibility(View.VISIBLE);
            bestDeal.setText("Never Expires!");
            discountLayout.setVisibility(View.GONE);
        } else if (type == 5) { // pooptrackeradrm
            TextView bestDeal = v.findViewById(R.id.sub_best_deal);
            description.setText("Lifetime Ad Free Only");
            description.setVisibility(View.VISIBLE);
            bestDeal.setVisibility(View.INVISIBLE);
            tagsLayout.setVisibility(View.GONE);
        }

        // Any product id containing "trial" gets the free-trial label.
        if (details.productId.contains("trial")) {
            freeTrialTextView.setVisibility(View.VISIBLE);
        } else {
            freeTrialTextView.setVisibility(View.GONE);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lifetime premium and ad removal are one-time products and go through
                // makePurchase; every other SKU goes through makeSubscription. Both calls receive
                // this activity for the result callbacks.
                String sku = details.productId;
                // if this is premium or ad removal
                if (sku.equalsIgnoreCase("pooptrackerpremium") || sku.equalsIgnoreCase("pooptrackeradrm")) {
                    BillingManager.getInstance().makePurchase(sku, StoreActivity.this);
                } else {
                    BillingManager.getInstance().makeSubscription(sku, StoreActivity.this);
                }
            }
        });

        return v;
    }

    /**
     * Hides progress, error and content, then shows the given view, which may also be the progress
     * bar. Passing null leaves all three hidden.
     */
    private void showSection(View sectionLayout) {
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        if (sectionLayout != null) {
            sectionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to the views
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_3);

        // configure the action bar
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.store_get_premium);

        // get extra info
        source = getIntent().getStringExtra("source");

        contentLayout = findViewById(R.id.store_content);
        errorLayout = findViewById(R.id.error);
        errorTitle = findViewById(R.id.error_title);
        errorMessage = findViewById(R.id.error_message);
        progressBar = findViewById(R.id.progressBar);
        purchaseButton = findViewById(R.id.purchase_btn_title);
        subOptions = findViewById(R.id.sub_options);


        // Registers this activity with the billing singleton before any connection or query is
        // started.
        BillingManager.getInstance().registerParentContext(this);
        // check if we need to create a billing client and kick off the process to connect
        if (!BillingManager.getInstance().isReady()) {
            // When billing is not connected, it starts connecting and keeps the progress bar up.
            // In this file, updateStoreState is then reached only through a PurchaseListener
            // callback.
            showSection(progressBar);
            BillingManager.getInstance().createClient(this);
        } else {
            // already connected
            showSection(progressBar);
            // When billing is already connected, it refreshes purchases and then draws the store
            // straight away.
            BillingManager.getInstance().updatePurchases();
            updateStoreState();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.store, menu);

        return true;
    }


    @Override
    public void onDestroy() {
        // Releases the billing client when the activity ends.
        BillingManager.getInstance().destroyClient();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPurchaseSuccess(String sku) {
        if (source == null)
            source = "unknown";
        // Logs a success event with days since install and the launching source, then redraws so
        // the new purchase shows.
        Bundle bundle = new Bundle();
        bundle.putString("usr_age", String.valueOf(AppUtils.getDaysSinceInstall(this)));
        bundle.putString("sub_source", source);
        FirebaseAnalytics.getInstance(StoreActivity.this).logEvent("sub_success", bundle);
        updateStoreState();
    }

    @Override
    public void onPurchaseStatus(boolean success, String sku) {
        // Any status report, successful or not, redraws the store from the current billing state.
        updateStoreState();
    }

    @Override
    public void onPurchaseFailed(final int code) {
        if (source == null)
            source = "unknown";
        // Failure events also carry the country code, the number of stored logs and the billing
        // error code, all as strings.
        Bundle bundle = new Bundle();
        bundle.putString("usr_locale", AppUtils.getCountryCode(this));
        bundle.putString("usr_age", String.valueOf(AppUtils.getDaysSinceInstall(this)));
        bundle.putString("usr_items", String.valueOf(AppDatabase.getInstance(this).getAllLogs().size()));
        bundle.putString("sub_source", source);
        bundle.putString("sub_error", String.valueOf(code));
        FirebaseAnalytics.getInstance(StoreActivity.this).logEvent("sub_fail", bundle);
        updateStoreState();
    }
}
