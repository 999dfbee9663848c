/*
 * Shows the store screen for one premium in-app product: it reflects the saved purchase state,
 * starts purchase and restore through BillingManager, and caches the product price.
 * setPurchaseView and setPrice read only from SharedPrefsUtil. onPurchasesUpdated and the two
 * companion helpers write to SharedPrefsUtil first and then refresh those views, but only when the
 * activity passed in is a StoreActivity. The companion helpers take any Activity and build their
 * own BillingManager, so other screens can call them too. While the screen is resumed, a
 * connectivity receiver fetches the price again each time a later connectivity broadcast arrives
 * and the network is connected.
 */
package com.mellarix.photo.edit

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.mellarix.photo.edit.prev_utils.CheckNetwork
import com.mellarix.photo.edit.prev_utils.Utility
import com.mellarix.photo.edit.utils.BillingManager
import com.mellarix.photo.edit.utils.SharedPrefsUtil
import com.mellarix.photo.edit.utils.toast

class StoreActivity : BaseActivity(), BillingManager.BillingUpdateListener {

    private lateinit var billingManager: BillingManager
    private var broadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store)

        findViewById<TextView>(R.id.restore_purchase_btn).apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
        findViewById<TextView>(R.id.terms_of_use_btn).apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
        findViewById<TextView>(R.id.privacy_policy_btn).apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        // This activity is passed as the update listener, so purchase results started by
        // clickEvent come back to onPurchasesUpdated; clickEvent needs this field to be set before
        // it runs.
        billingManager = BillingManager(this, this)

        // setPrice first shows the cached price; loadAndSavePrice then fetches it asynchronously
        // and calls setPrice again when the result matches.
        setPurchaseView()
        setPrice()
        loadAndSavePrice(this)
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden views' space in the layout. This runs again
     * after a successful purchase or restore, so it is what switches the screen between its two
     * states.
     */
    internal fun setPurchaseView() {
        val titleTextView = findViewById<TextView>(R.id.title_text)
        val purchasingView = findViewById<View>(R.id.view_for_purchasing)
        val purchasedView = findViewById<View>(R.id.view_for_purchased)
        if (SharedPrefsUtil.isAppPurchased(this)) {
            titleTextView.visibility = View.INVISIBLE
            purchasingView.visibility = View.INVISIBLE
            purchasedView.visibility = View.VISIBLE
        } else {
            titleTextView.visibility = View.VISIBLE
            purchasingView.visibility = View.VISIBLE
            purchasedView.visibility = View.INVISIBLE
        }
    }

    internal fun setPrice() {
        val priceView = findViewById<TextView>(R.id.price_text_view)
        priceView.text = SharedPrefsUtil.getAppPrice(this)
    }

    /**
     * Acts on the id of the clicked view; ids not listed here are ignored. Both billing actions
     * check the network first and show the no-internet alert instead of calling billing when
     * offline.
     */
    fun clickEvent(v: View) {
        when (v.id) {
            R.id.cross_btn -> {
                finish()
            }
            R.id.purchase_btn -> {
                if (CheckNetwork.isConnected(this)) {
                    billingManager.initiatePurchaseFlow(
                        getString(R.string.purchase_premium_sku),
                        null,
                        BillingClient.SkuType.INAPP
                    ) // INAPP for non-recurring
                } else {
                    Utility.showNoInternetAlert(this)
                }
            }
            R.id.restore_purchase_btn -> {
                if (CheckNetwork.isConnected(this)) {
                    restorePurchase(this)
                } else {
                    Utility.showNoInternetAlert(this)
                }
            }
        }
    }

    override fun onBillingClientSetupFinished() {
    }

    override fun onConsumeFinished(token: String, result: Int) {
    }

    /**
     * Success needs a non-null, non-empty list together with OK or ITEM_ALREADY_OWNED. For
     * example, ITEM_ALREADY_OWNED with one purchase marks the app purchased, while OK with a null
     * list, or any other response code, shows the failure toast.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        if ((purchases != null) && (purchases.size > 0) &&
            (responseCode == BillingClient.BillingResponseCode.OK || responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
        ) {
            SharedPrefsUtil.setAppPurchased(this)
            setPurchaseView()
        } else {
            val message = getString(R.string.purchase_unsuccessful_message)
            toast(message)
        }
    }

    companion object {

        @JvmStatic
        fun loadAndSavePrice(activity: Activity) {
            // Builds a separate manager with no update listener because only product details are
            // requested here, so it does not depend on any activity's own manager.
            val billingManager = BillingManager(activity, null)
            billingManager.setNotifyIfSetupFailed(false)
            val skuList = mutableListOf<String>()
            skuList.add(activity.getString(R.string.purchase_premium_sku))
            billingManager.querySkuDetailsAsync(skuList,
                object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(
                        billingResult: BillingResult,
                        skuDetailsList: MutableList<SkuDetails>?
                    ) {
                        Log.e("TAG", "loadAndSavePrice: ${skuDetailsList?.size}")
                        // Only an OK response with at least one entry is used; every entry whose
                        // sku equals the premium sku has its price saved. Any other activity only
                        // updates the stored price, because the view refresh is limited to
                        // StoreActivity.
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                            && skuDetailsList != null && skuDetailsList.size > 0
                        ) {
                            for (details in skuDetailsList) {
                                if (details.sku != null && details.sku == activity.getString(R.string.purchase_premium_sku)) {
                                    val price = details.price
                                    SharedPrefsUtil.saveAppPrice(activity, price)
                                    if (activity is StoreActivity) {
                                        activity.setPrice()
                                    }
                                }
                            }
                        }
                    }
                })
        }

        @JvmStatic
        fun restorePurchase(activity: Activity) {
            // The dialog cannot be cancelled, so it stays on screen until either the history
            // callback or the setup-failure listener dismisses it.
            val progressDialog = ProgressDialog(activity)
            progressDialog.setMessage(activity.getString(R.string.purchase_restoring_message))
            progressDialog.setCancelable(false)
            progressDialog.show()

            val billingManager = BillingManager(activity, null)
            // Without this listener, a setup failure would leave the non-cancelable dialog
            // showing, because only the history callback dismisses it otherwise.
            billingManager.setBillingSetupFailedListener(
                object : BillingManager.BillingSetupFailedListener {
                    override fun onFailed(responseCode: Int) {
                        progressDialog.dismiss()
                    }
                }
            )
            billingManager.queryPurchaseHistory(
                object : PurchaseHistoryResponseListener {
                    override fun onPurchaseHistoryResponse(
                        billingResult: BillingResult,
                        purchaseHistoryRecordList: MutableList<PurchaseHistoryRecord>?
                    ) {
                        progressDialog.dismiss()
                        // Maps the outcome to one message. OK with at least one history record
                        // marks the app purchased, whatever product the records are for, and
                        // reports success. OK with a null or empty list reports that no purchase
                        // was found, and any other code reports failure.
                        val toastMessage: String = if (billingResult.responseCode ==
                            BillingClient.BillingResponseCode.OK
                        ) {
                            if (purchaseHistoryRecordList != null &&
                                purchaseHistoryRecordList.size > 0
                            ) {
                                SharedPrefsUtil.setAppPurchased(activity)
                                if (activity is StoreActivity) {
                                    activity.setPurchaseView()
                                }
                                activity.getString(R.string.purchase_restore_successful_message)
                            } else {
                                activity.getString(R.string.purchase_restore_no_purchase_message)
                            }
                        } else {
                            activity.getString(R.string.purchase_restore_unsuccessful_message)
                        }
                        activity.toast(toastMessage)
                    }
                }
            )
        }
    }

    /**
     * The receiver exists only between onResume and onPause, so price refreshes never target a
     * paused screen.
     */
    override fun onResume() {
        super.onResume()
        registerInternetBroadCastReceiver()
    }

    override fun onPause() {
        super.onPause()
        unregisterInternetBroadcastReceiver()
    }

    private fun registerInternetBroadCastReceiver() {
        // Unregistering first means a repeated call cannot leave an earlier receiver registered.
        unregisterInternetBroadcastReceiver()
        broadcastReceiver = object : BroadcastReceiver() {
            @SuppressLint("UnsafeProtectedBroadcastReceiver")
            override fun onReceive(context: Context, intent: Intent) {
                // CONNECTIVITY_ACTION is sticky, so registering delivers the last broadcast at
                // once; skipping the initial sticky one means only later connectivity changes
                // start a price fetch.
                if (!isInitialStickyBroadcast() && !isOrderedBroadcast() && CheckNetwork.isConnected(this@StoreActivity)) {
                    loadAndSavePrice(this@StoreActivity)
                }
            }

        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(broadcastReceiver, intentFilter)
    }

    private fun unregisterInternetBroadcastReceiver() {
        if (broadcastReceiver != null) {
            // Any exception from unregistering or aborting is ignored, and the field is cleared
            // either way, so the next call starts with no receiver.
            try {
                unregisterReceiver(broadcastReceiver)
                broadcastReceiver!!.abortBroadcast()
            } catch (e: Exception) {
            }
            broadcastReceiver = null
        }
    }
}
