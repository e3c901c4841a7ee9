/*
 * Stand-in for the outside billing SDK: only the members the app calls.
 */
package biz.payment.billing;

import biz.core.events.CacheEvent;

/**
 * The billing service's answer to a purchase request; status 2 asks the app to proceed.
 */
public class BillingResponse extends CacheEvent {
    public int status;

    BillingResponse(int status) {
        this.status = status;
    }
}
