// Stand-in for the billing library's purchase listener (not served here): the store answers unpaid. See README.
package purchases;

public interface PurchaseListener {
    void onPurchaseSuccess(String productId);

    /** Reports what the store knows of a product after the purchases are read again. */
    void onPurchaseStatus(boolean purchased, String productId);

    /** code is a Play Billing response code, e.g. 3 for billing unavailable. */
    void onPurchaseFailed(int code);
}
