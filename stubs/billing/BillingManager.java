// Stand-in for the billing library (not served here): no store, it answers unpaid unless a test adds a purchase. See README.
package billing;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import products.ProductQueryCallback;
import products.StoreProduct;
import purchases.PurchaseListener;

/**
 * One manager for the app. There is no store: it knows only the products and purchases that a
 * test sets, and every purchase attempt fails with BILLING_UNAVAILABLE.
 */
public final class BillingManager {
    /** Play Billing's response code for "billing is not available on this device". */
    private static final int BILLING_UNAVAILABLE = 3;

    private static BillingManager instance;

    private final List<StoreProduct> products = new ArrayList<>();
    private final List<String> purchases = new ArrayList<>();
    private List<String> inAppIds = new ArrayList<>();
    private Context parentContext;
    private boolean connected;

    private BillingManager() {
    }

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /** Kept for the app's call; there are no real purchases to verify with it. */
    public void setPublicKey(String publicKey) {
    }

    /** Subscription ids and one-time (in-app) product ids; only the in-app ids are kept. */
    public void setProducts(List<String> subscriptionIds, List<String> inAppIds) {
        this.inAppIds = new ArrayList<>(inAppIds);
    }

    /** Connects to the (absent) store: the manager is ready at once. */
    public void start(Context context) {
        connected = true;
    }

    public boolean isReady() {
        return connected;
    }

    /** The screen that hears purchase results, if it is a PurchaseListener. */
    public void registerParentContext(Context context) {
        parentContext = context;
    }

    /** Connects, then reports the purchases to the registered screen. */
    public void createClient(Context context) {
        connected = true;
        updatePurchases();
    }

    /** Ends the connection and forgets the registered screen. */
    public void destroyClient() {
        connected = false;
        parentContext = null;
    }

    /**
     * Reads the purchases again and reports them to the registered screen: each owned product as
     * onPurchaseStatus(true, id), or onPurchaseStatus(false, null) when nothing is owned.
     */
    public void updatePurchases() {
        if (!(parentContext instanceof PurchaseListener)) {
            return;
        }
        PurchaseListener listener = (PurchaseListener) parentContext;
        if (purchases.isEmpty()) {
            listener.onPurchaseStatus(false, null);
        }
        for (String productId : new ArrayList<>(purchases)) {
            listener.onPurchaseStatus(true, productId);
        }
    }

    /** Answers at once: onSuccess with an ArrayList of the known products, or onFailure when not connected. */
    public void queryAvailableProducts(ProductQueryCallback callback) {
        if (connected) {
            callback.onSuccess(new ArrayList<>(products));
        } else {
            callback.onFailure("Billing is not connected");
        }
    }

    public boolean hasPurchase(String productId) {
        return purchases.contains(productId);
    }

    /** True when a purchase is not one of the in-app ids given to setProducts. */
    public boolean hasSubscription() {
        for (String productId : purchases) {
            if (!inAppIds.contains(productId)) {
                return true;
            }
        }
        return false;
    }

    /** Every product of the app removes the ads, so any purchase does. */
    public boolean hasAdFreePurchase() {
        return !purchases.isEmpty();
    }

    /** A one-time purchase: fails at once (no store), reported to the activity or the registered screen. */
    public void makePurchase(String productId, Activity activity) {
        reportFailure(activity);
    }

    /** A subscription: fails at once (no store), reported to the activity or the registered screen. */
    public void makeSubscription(String productId, Activity activity) {
        reportFailure(activity);
    }

    private void reportFailure(Activity activity) {
        Object target = activity instanceof PurchaseListener ? activity : parentContext;
        if (target instanceof PurchaseListener) {
            ((PurchaseListener) target).onPurchaseFailed(BILLING_UNAVAILABLE);
        }
    }

    /** TEST ONLY (nothing in the app calls it): the products the store offers; none clears them. */
    public void setProductsForTest(StoreProduct... products) {
        this.products.clear();
        this.products.addAll(Arrays.asList(products));
    }

    /** TEST ONLY (nothing in the app calls it): the product ids the user owns; none clears them. */
    public void setPurchasesForTest(String... productIds) {
        this.purchases.clear();
        this.purchases.addAll(Arrays.asList(productIds));
    }
}
