/*
 * Handles the acknowledge callback for one purchase. When billing reports OK, it finds the in-app
 * product config whose product_id equals the purchase's sku and sends that id, the purchase token
 * and the package name to the "verifySubscription" callable. A "200" status adds the product's
 * coin value and the token to the user data on an IO coroutine, then refreshes the coin display,
 * shows a congratulation alert and logs a success event. Other statuses, a thrown exception or a
 * non-OK billing code end in a "purchase incomplete" alert.
 */
package app.coins

import android.os.Bundle
import app.addvideo.BaseActivity
import app.user.utils.UserUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import fenrotix.apps.videopromoter.R
import fenrotix.apps.videopromoter.activities.MoneyActivity

/**
 * Handles the acknowledge result for one purchase: it asks the server to verify it, then credits the
 * coins and reports the outcome.
 */
internal class PurchaseAcknowledger(
    private val fragment: CoinsFragment2,
    private val purchase: Purchase
) : AcknowledgePurchaseResponseListener {

    /**
     * Each UI step casts the fragment's host to BaseActivity, and the success path also casts it
     * to MoneyActivity, so the fragment must be hosted by an activity of both types.
     */
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        val purchaseToken = purchase.purchaseToken
        // Any code other than OK goes straight to the failure alert.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {


            // Only the first matching config is used, because the return after the call ends the
            // method. If no config matches, the method ends with no alert and no progress
            // dismissal.
            UserUtils.configData.in_app_purchase.forEach { productConfig ->


                if (productConfig.product_id == purchase.sku) {
                    // The package name is null when the fragment has no activity, because both
                    // safe calls can yield null.
                    val purchaseDetails = mapOf(
                        "sku_id" to productConfig.product_id,
                        "purchase_token" to purchaseToken,
                        "package_name" to fragment.activity?.applicationContext?.packageName
                    )

                    // Let the server verify the purchase before the coins are credited
                    UserUtils.functions
                        .getHttpsCallable("verifySubscription")
                        .call(purchaseDetails)
                        .continueWith { task ->
                            try {
                                // The callable's payload is read as a string map. A failed task or
                                // a payload of another shape throws here, and the catch below
                                // handles it.
                                val status = (task.result?.data as HashMap<String, String>)["status"]
                                val message = (task.result?.data as HashMap<String, String>)["message"]
                                (fragment.context as BaseActivity).dismissProgress()
                                // A null, empty or "500" status shows the server's message. Any
                                // other status besides "200", such as "403", shows the billing
                                // debug message instead.
                                if (!status.isNullOrEmpty() && status != "500") {
                                    if (status == "200") {


                                        // The coin update runs on the IO dispatcher and is
                                        // awaited, so the progress is dismissed and the display
                                        // refreshed only after the total has changed.
                                        GlobalScope.launch(Dispatchers.Main) {
                                            (fragment.activity as BaseActivity).showProgressMessage(fragment.getString(R.string.getting_coins))

                                            GlobalScope.async(Dispatchers.IO) {
                                                // product_value is stored as text, so "100" adds 100
                                                // to purchased_coins. The token is recorded in
                                                // purchase_tokens in the same step.
                                                UserUtils.userData.purchased_coins += productConfig.product_value.toInt()
                                                UserUtils.userData.purchase_tokens.add(purchaseToken)
                                            }.await()

                                            (fragment.activity as BaseActivity).dismissProgress()

                                            (fragment.context as MoneyActivity).updateCoinsVisibility()
                                            (fragment.activity as BaseActivity).showAlert {
                                                setTitle(fragment.getString(R.string.congrats))
                                                // The raw product_value text is joined directly to
                                                // the localized suffix, for example "100" followed
                                                // by the coins_added string.
                                                setMessage(productConfig.product_value + fragment.getString(R.string.coins_added))
                                            }
                                            // The failure branch below logs the same
                                            // "Purchase_Clicked" event, with Purchase_Error as its
                                            // status.
                                            Bundle().apply {
                                                putString("Purchase_Status", "Purchase_Success")
                                            }.let {
                                                (fragment.activity as BaseActivity).firebaseAnalytics.logEvent(
                                                    "Purchase_Clicked",
                                                    it
                                                )
                                            }
                                        }
                                    } else {
                                        (fragment.activity as BaseActivity).showAlert {
                                            setTitle(fragment.getString(R.string.purchase_incomplete))
                                            setMessage(billingResult.debugMessage)
                                        }
                                    }
                                } else {
                                    (fragment.activity as BaseActivity).showAlert {
                                        setTitle(fragment.getString(R.string.purchase_incomplete))
                                        setMessage(message)
                                    }
                                }
                            } catch (exception: Exception) {
                                // The catch only covers work done before the coroutine is
                                // launched. Any error here ends in the same incomplete alert,
                                // using the billing debug message.
                                exception.printStackTrace()
                                (fragment.context as BaseActivity).dismissProgress()
                                (fragment.activity as BaseActivity).showAlert {
                                    setTitle(fragment.getString(R.string.purchase_incomplete))
                                    setMessage(billingResult.debugMessage)
                                }
                            }
                        }
                    return
                }
            }
        } else {
            (fragment.context as BaseActivity).dismissProgress()

            // A fragment with no activity has its progress dismissed but gets no alert and no
            // analytics event.
            if (fragment.activity != null) {
                (fragment.activity as BaseActivity).showAlert {
                    setTitle(fragment.getString(R.string.purchase_incomplete))
                    setMessage(billingResult.debugMessage)
                }
                Bundle().apply {
                    putString("Purchase_Status", "Purchase_Error")
                }.let { bundle ->
                    (fragment.activity as BaseActivity).firebaseAnalytics.logEvent("Purchase_Clicked", bundle)
                }
            }

        }
    }
}
