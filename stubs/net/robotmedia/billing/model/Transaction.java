/*
 * Stand-in for robotmedia's AndroidBillingLibrary Transaction (net.robotmedia.billing.model): one in-app
 * billing transaction, as the library keeps it. The app sends it to the purchase check as Gson JSON, so it
 * holds the library's public fields under their names.
 */
package net.robotmedia.billing.model;

public class Transaction {

    public enum PurchaseState {
        PURCHASED, CANCELLED, REFUNDED, EXPIRED
    }

    public String developerPayload;
    public String notificationId;
    public String orderId;
    public String packageName;
    public String productId;
    public PurchaseState purchaseState;
    public long purchaseTime;
}
