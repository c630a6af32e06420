package app.coins

import android.view.View
import com.android.billingclient.api.BillingFlowParams

/**
 * Starts the billing flow for the tapped product; the result comes to the fragment's
 * onPurchasesUpdated.
 */
class ProductClickListener(private val adapter: BillingFragment.ProductAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val params = BillingFlowParams.newBuilder().setSkuDetails(adapter.items[position]).build()
        adapter.fragment.billingClient.launchBillingFlow(adapter.fragment.requireActivity(), params)
    }
}
