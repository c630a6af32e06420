/*
 * Shows the subscription products available for purchase and handles the result of buying one.
 * Once billing setup finishes, the product ids from UserUtils.configData are queried as
 * subscription details and stored in purchases. onBillingServiceDisconnected then acts as the
 * shared refresh step: it shows the product list when details exist, and otherwise an error text
 * with a retry button. Purchase updates acknowledge each bought item, or show an alert and log an
 * analytics event when buying was cancelled or failed.
 */
package app.coins

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.addvideo.BaseActivity
import app.user.utils.UserUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import fenrotix.apps.videopromoter.R

class CoinsFragment2: BillingFragment(), PurchasesUpdatedListener {

    /**
     * Details from the last successful query. The list stays empty until a query returns at least
     * one item, and that emptiness is what the refresh step uses to choose the error state.
     */
    private var purchases: ArrayList<SkuDetails> = ArrayList(0)
    /**
     * Ids are appended from config data on each setup that finds the client ready, then copied
     * into the query.
     */
    private var productIds: ArrayList<String> = ArrayList(0)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.coins_fragment, container, false)
    }

    override fun onFragmentReady() {
        startBillingConnection()
        // The retry button reruns the same connection path, so a failed load can be retried
        // without recreating the fragment.
        requireView().findViewById<Button>(R.id.try_again).setOnClickListener {
            startBillingConnection()
        }
    }

    override fun onBillingSetupFinished() {
        // When the client is not ready, no query is made, and the refresh step shows the error and
        // retry button unless earlier details exist.
        if (getBillingClient().isReady) {
            UserUtils.configData.in_app_subscription.forEach {
                productIds.add(it.product_id)
            }
            val params = SkuDetailsParams.newBuilder()
            val productList = ArrayList(productIds)
            params.setSkusList(productList)
            // The query uses the subscription type, so only subscription products can come back.
            params.setType(BillingClient.SkuType.SUBS)
            getBillingClient().querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && (skuDetailsList != null && !skuDetailsList.isEmpty())) {
                    // Only an OK reply with at least one detail replaces the list. A failed or
                    // empty reply keeps whatever was loaded before.
                    purchases = skuDetailsList as ArrayList<SkuDetails>
                }
                // The refresh runs after every reply, whether it succeeded or not, so the screen
                // always leaves its loading state.
                onBillingServiceDisconnected()
            }
        } else {
            onBillingServiceDisconnected()
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // An OK result with a null purchase list skips this branch and reaches the
        // incomplete-purchase alert below.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            (context as BaseActivity).showProgressMessage(getString(R.string.getting_coins))

            for (purchase in purchases) {
                // A purchase without a token stops the loop with an exception, so any purchases
                // after it are not acknowledged.
                val token = purchase.purchaseToken ?: throw java.lang.IllegalArgumentException("Purchase token must be set")
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
                // Each purchase is acknowledged on its own, and its result goes to a
                // PurchaseAcknowledger built from this fragment and that purchase.
                getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, PurchaseAcknowledger(this, purchase))
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The alert and the event only happen while the fragment is attached to an activity.
            if (activity != null) {
                (activity as BaseActivity).showAlert {
                    setTitle(getString(R.string.purchasing_cancelled))
                    setMessage(getString(R.string.purchasing_cancelled_msg))
                }
                val bundle = Bundle()
                bundle.putString("Purchase_Status", "Purchase_Cancelled")
                (activity as BaseActivity).getFirebaseAnalytics().logEvent("Purchase_Clicked", bundle)
            }
        } else {
            // This branch takes every other response code, including OK with no purchase list.
            if (activity != null) {
                (activity as BaseActivity).showAlert {
                    setTitle(getString(R.string.purchase_incomplete))
                    setMessage(getString(R.string.purchase_incomplete_msg))
                }
                val bundle = Bundle()
                bundle.putString("Purchase_Status", "Purchase_Cancelled")
                (activity as BaseActivity).getFirebaseAnalytics().logEvent("Purchase_Clicked", bundle)
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        // Returns early when the fragment is detached, because the query callback can arrive after
        // it has left its activity, and requireView would then throw.
        if (activity == null || context == null || !isAdded) return

        try {
            //Still no products
            if (purchases.isEmpty()) {
                requireView().findViewById<TextView>(R.id.in_app_error).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.try_again).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.in_app_purchase_list).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.in_app_error).visibility = View.GONE
                requireView().findViewById<Button>(R.id.try_again).visibility = View.GONE

                requireView().findViewById<RecyclerView>(R.id.in_app_purchase_list).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.in_app_purchase_list).layoutManager = LinearLayoutManager(context)
                // A new adapter is built from the current details on every refresh.
                requireView().findViewById<RecyclerView>(R.id.in_app_purchase_list).adapter = BillingFragment.ProductAdapter(this, purchases)
            }


        } catch (e: Exception) {

        }
    }

    override fun onViewDestroyed() {
    }
}
