// Stand-in for the billing library's product query callback (not served here): the store answers unpaid. See README.
package products;

public interface ProductQueryCallback {
    /** result is an ArrayList of StoreProduct. */
    void onSuccess(Object result);

    void onFailure(Object error);
}
