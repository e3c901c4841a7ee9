/*
 * Stand-in for the outside billing SDK and its payment service, which can't be had here. No money
 * moves: every purchase ends unpaid. See README, "Stand-ins".
 */
package biz.payment.billing;

import javax.microedition.midlet.MIDlet;

/**
 * One app's billing session. A purchase answers its listener with a response of status 2; on
 * proceed the listener gets an unpaid result for the purchase, and then the session finishes.
 */
public class BillingSession {
    private final BillingListener listener;
    private String price;
    private String currency;
    private String item;
    private String reference;

    public BillingSession(BillingListener listener, MIDlet midlet, String appId) {
        this.listener = listener;
    }

    public void purchase(String price, String currency, String channel, String user,
            String item, String reference) {
        this.price = price;
        this.currency = currency;
        this.item = item;
        this.reference = reference;
        listener.onResponse(new BillingResponse(2));
    }

    public void proceed() {
        if (item == null) {
            return;
        }
        listener.onBillingResult(new BillingResult(item, price, currency, reference));
        item = null;
        listener.onSessionFinished();
    }

    /**
     * Drops a purchase that has not proceeded yet.
     */
    public void close() {
        item = null;
    }
}
