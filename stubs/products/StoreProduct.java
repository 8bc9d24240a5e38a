// Stand-in for the billing library's product (not served here): the store answers unpaid. See README.
package products;

/** A product the store offers, as the store screen reads it. */
public class StoreProduct {
    public final String productId;
    public final String title;
    public final String priceText;
    public final double priceValue;
    public final String currencyCode;

    public StoreProduct(String productId, String title, String priceText, double priceValue,
            String currencyCode) {
        this.productId = productId;
        this.title = title;
        this.priceText = priceText;
        this.priceValue = priceValue;
        this.currencyCode = currencyCode;
    }
}
