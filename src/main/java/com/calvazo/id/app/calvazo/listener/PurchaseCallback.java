/*
 * Tells the caller whether a purchase succeeded or was cancelled.
 */
package com.calvazo.id.app.calvazo.listener;

public interface PurchaseCallback {
    void onPurchaseSuccess();

    void onPurchaseCancelled();
}
