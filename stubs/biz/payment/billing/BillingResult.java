/*
 * Stand-in for the outside billing SDK: only the members the app calls.
 */
package biz.payment.billing;

/**
 * The outcome of a purchase, which the stand-in never charges: always unpaid.
 */
public class BillingResult {
    private final String item;
    private final String price;
    private final String currency;
    private final String reference;

    BillingResult(String item, String price, String currency, String reference) {
        this.item = item;
        this.price = price;
        this.currency = currency;
        this.reference = reference;
    }

    public String toString() {
        return "unpaid " + item + " " + price + " " + currency
            + " ref " + reference;
    }
}
