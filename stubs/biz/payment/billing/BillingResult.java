/*
 * Stand-in for the outside billing SDK: only the members the app calls.
 */
package biz.payment.billing;

/**
 * The outcome of a purchase: whether it was paid, and what it was for.
 */
public class BillingResult {
    private final boolean paid;
    private final String item;
    private final String price;
    private final String currency;
    private final String reference;

    BillingResult(boolean paid, String item, String price, String currency, String reference) {
        this.paid = paid;
        this.item = item;
        this.price = price;
        this.currency = currency;
        this.reference = reference;
    }

    public String toString() {
        return (paid ? "paid" : "unpaid") + " " + item + " " + price + " " + currency
            + " ref " + reference;
    }
}
