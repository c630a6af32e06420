/*
 * Lists the coin products and handles their purchases through the billing client. When the
 * fragment is ready it connects. On setup it queries SkuDetails for the product ids in
 * UserUtils.configData, then reuses onBillingServiceDisconnected to show the list or an error with
 * a retry button. Purchases are consumed one by one, and cancellations and failures show an alert
 * and log an event. View lookups go through a cache that is cleared with the view.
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
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import fenrotix.apps.videopromoter.R
import java.util.ArrayList
import java.util.HashMap

class CoinsFragment : BillingFragment(), PurchasesUpdatedListener {

    private var viewCache: HashMap<Int, View>? = null
    private var productIds: ArrayList<String> = ArrayList(0)
    /**
     * SkuDetails from the last successful query; while empty, the error and retry views are shown
     * instead of the list.
     */
    private var purchases: ArrayList<SkuDetails> = ArrayList(0)


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.coins_fragment, container, false)

    }


    override fun onFragmentReady() {
        // The retry button repeats the whole connection attempt.
        startBillingConnection()
        (findViewCached(R.id.try_again) as Button).setOnClickListener { startBillingConnection() }
    }


    override fun onBillingSetupFinished() {
        // A client that is not ready goes straight to the same UI refresh as a disconnect.
        if (billingClient.isReady) {
            val inapp = UserUtils.configData.in_app_purchase
            for (inAppPurchaseData in inapp) {
                productIds.add(inAppPurchaseData.product_id)
            }

            val params = SkuDetailsParams.newBuilder()
                .setSkusList(productIds)
                .setType(BillingClient.SkuType.INAPP)
                .build()

            // the result of this query is not used
            billingClient.queryPurchases(BillingClient.SkuType.INAPP)

            // purchases is replaced only on an OK, non-null, non-empty result, otherwise the
            // previous list stays; the UI is refreshed either way.
            billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                    purchases = skuDetailsList as ArrayList<SkuDetails>
                }

                onBillingServiceDisconnected()
            }
        } else {
            onBillingServiceDisconnected()
        }
    }

    override fun onBillingServiceDisconnected() {
        // Returns early when the callback arrives after the fragment is detached.
        if (context == null || activity == null || !isAdded) {
            return
        }
        try {
            // Example: with two stored SkuDetails the list gets a new ProductAdapter over them and
            // the error and retry views hide; with none, the reverse.
            if (purchases.isEmpty()) {
                (findViewCached(R.id.in_app_error) as TextView).visibility = View.VISIBLE
                (findViewCached(R.id.try_again) as Button).visibility = View.VISIBLE
                (findViewCached(R.id.in_app_purchase_list) as RecyclerView).visibility =
                    View.GONE
            } else {
                (findViewCached(R.id.in_app_error) as TextView).visibility = View.GONE
                (findViewCached(R.id.try_again) as Button).visibility = View.GONE
                (findViewCached(R.id.in_app_purchase_list) as RecyclerView).visibility =
                    View.VISIBLE
                (findViewCached(R.id.in_app_purchase_list) as RecyclerView).layoutManager =
                    LinearLayoutManager(
                        context
                    )
                (findViewCached(R.id.in_app_purchase_list) as RecyclerView).adapter =
                    ProductAdapter(this, purchases)
            }
        } catch (e: Exception) {
            // 如有错误,可以先忽略
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        // Consumption makes each item purchasable again; progress is shown once, before the loop.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            (context as BaseActivity).showProgressMessage(getString(R.string.getting_coins))
            for (purchase in purchases) {
                val consumeParams =
                    ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

                // Consumption is asynchronous, and its result goes to a listener built for this
                // one purchase.
                billingClient.consumeAsync(consumeParams, PurchaseResultListener(this, purchase))
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (activity != null) {
                (activity as BaseActivity).showAlert {
                    setTitle(getString(R.string.purchasing_cancelled))
                    setMessage(getString(R.string.purchasing_cancelled_msg))
                }
                val params = Bundle()
                params.putString("Purchase_Status", "Purchase_Cancelled")
                (activity as BaseActivity).firebaseAnalytics.logEvent("Purchase_Clicked", params)
            }
        } else if (activity != null) {
            (activity as BaseActivity).showAlert {
                setTitle(getString(R.string.purchase_incomplete))
                setMessage(getString(R.string.purchase_incomplete_msg))
            }
            val params = Bundle()
            params.putString("Purchase_Status", "Purchase_Cancelled")
            (activity as BaseActivity).firebaseAnalytics.logEvent("Purchase_Clicked", params)
        }
    }

    /**
     * Caches each lookup by id; returns null without caching when there is no view. A lookup that
     * finds nothing stores null, so the next call searches again.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()

        var view: View? = viewCache!!.get(id)
        if (view == null) {
            val v = this.view ?: return null
            view = v.findViewById(id)

            viewCache!!.set(id, view)
        }

        return view
    }


    /**
     * Clearing the cache makes later lookups search the newly created layout rather than return
     * views from the old one.
     */
    override fun onViewDestroyed() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }


    /**
     * The platform callback clears the cache too.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

}
