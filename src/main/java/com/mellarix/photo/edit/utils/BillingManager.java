/*
 * Every public request is wrapped in a Runnable and passed to executeServiceRequest. That method
 * runs it at once while connected, or queues it and starts at most one connection. The setup
 * callback then runs the queue in order on success, or drops it on failure. Results of a launched
 * billing flow come back through onPurchasesUpdated and reach the BillingUpdateListener as a bare
 * response code with the purchase list. A disconnect clears both state flags, so the next request
 * connects again.
 */
package com.mellarix.photo.edit.utils;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mellarix.photo.edit.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps the Play Billing client. It connects at once; requests made before the connection is
 * set up wait for it and are dropped if the setup fails.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Needed to launch the billing flow and to show the failure toast.
     */
    private final Activity activity;
    private final BillingUpdateListener billingUpdateListener;
    private final BillingClient billingClient;
    /**
     * Requests waiting for the connection, kept in arrival order.
     */
    private final List<Runnable> pendingRequests = new ArrayList<>();
    private boolean isServiceConnected;
    /**
     * Stops a second request from starting another connection while one is in progress.
     */
    private boolean isConnecting;
    private boolean notifyIfSetupFailed = true;
    private BillingSetupFailedListener billingSetupFailedListener;

    public BillingManager(Activity activity, BillingUpdateListener billingUpdateListener) {
        this.activity = activity;
        this.billingUpdateListener = billingUpdateListener;
        // The library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();

        // This first queued request is what starts the connection. onBillingClientSetupFinished is
        // reported only after a successful setup; a failed setup drops it.
        executeServiceRequest(() -> {
            if (billingUpdateListener != null)
                billingUpdateListener.onBillingClientSetupFinished();
        });
    }

    /**
     * When true (the default) a failed setup is told to the user with a toast.
     */
    public void setNotifyIfSetupFailed(boolean notifyIfSetupFailed) {
        // Read only when a setup fails.
        this.notifyIfSetupFailed = notifyIfSetupFailed;
    }

    public void setBillingSetupFailedListener(BillingSetupFailedListener billingSetupFailedListener) {
        this.billingSetupFailedListener = billingSetupFailedListener;
    }

    /**
     * The flow needs the sku's details first. When they can't be had, the listener gets that
     * response code (ITEM_UNAVAILABLE for an unknown sku) and no purchases. oldSkus is not used.
     */
    public void initiatePurchaseFlow(String skuId, ArrayList<String> oldSkus, String skuType) {
        executeServiceRequest(() -> {
            // Queries the details of this one sku, of the given type.
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(Collections.singletonList(skuId)).setType(skuType).build();
            billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    // Only the first details entry is used; the query asked for a single sku.
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                    // The outcome comes to onPurchasesUpdated.
                    billingClient.launchBillingFlow(activity, flowParams);
                } else if (billingUpdateListener != null) {
                    billingUpdateListener.onPurchasesUpdated(responseCode == BillingClient.BillingResponseCode.OK ?
                            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : responseCode, null);
                }
            });
        });
    }

    public void querySkuDetailsAsync(List<String> skuList, SkuDetailsResponseListener listener) {
        executeServiceRequest(() -> {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
            // The caller's listener receives the library's response directly.
            billingClient.querySkuDetailsAsync(params, listener);
        });
    }

    public void queryPurchaseHistory(PurchaseHistoryResponseListener listener) {
        // Purchase history of in-app products only, passed straight to the listener.
        executeServiceRequest(() -> billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, listener));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only the response code is forwarded; the debug message is dropped, and purchases may be
        // null when nothing was bought.
        if (billingUpdateListener != null)
            billingUpdateListener.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
    }

    private void executeServiceRequest(Runnable request) {
        if (isServiceConnected) {
            // Runs synchronously on the caller's thread.
            request.run();
        } else {
            pendingRequests.add(request);
            // Returns at once if a connection is already starting, so many queued requests share
            // one connection.
            startServiceConnection();
        }
    }

    private void startServiceConnection() {
        if (isConnecting)
            return;
        isConnecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                isConnecting = false;
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Set before the queue is run, so a queued request that itself calls
                    // executeServiceRequest runs immediately instead of adding to the list during
                    // the loop.
                    isServiceConnected = true;
                    for (Runnable request : pendingRequests)
                        request.run();
                    // Cleared only after every request has run.
                    pendingRequests.clear();
                } else {
                    // Dropped requests never reach their listeners.
                    pendingRequests.clear();
                    if (notifyIfSetupFailed)
                        Toast.makeText(activity, R.string.billing_setup_failed_message, Toast.LENGTH_SHORT).show();
                    if (billingSetupFailedListener != null)
                        billingSetupFailedListener.onFailed(responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isConnecting = false;
                // The next request sees no connection and starts a new one.
                isServiceConnected = false;
            }
        });
    }

    public interface BillingUpdateListener {

        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        /**
         * responseCode is a BillingClient.BillingResponseCode value; purchases is null when none
         * are given.
         */
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface BillingSetupFailedListener {

        /**
         * Receives the failing setup's response code.
         */
        void onFailed(int responseCode);
    }
}
