/*
 * Stand-in for the outside billing SDK, which can't be had here: only the members the app calls.
 * See README, "Stand-ins".
 */
package biz.payment.billing;

/**
 * Receives the callbacks of a BillingSession.
 */
public interface BillingListener {
    void onResponse(BillingResponse response);

    void onBillingResult(BillingResult result);

    void onCloseRequested();

    void onSessionFinished();
}
