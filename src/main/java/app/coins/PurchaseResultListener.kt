/*
 * Handles the billing client's result for consuming a purchase. On success it finds the configured
 * product matching the purchase's SKU and sends the SKU, user id, purchase token and package name
 * to the "verifyPurchase" server callable. A "200" reply updates the stored coin balance,
 * refreshes the coin display, shows a congratulation and logs a success event. Other replies,
 * exceptions and failed consume results end the progress indicator and show an incomplete-purchase
 * alert. A failed consume result also logs an error event if the fragment is still attached.
 */
package app.coins

import android.os.Bundle
import app.addvideo.BaseActivity
import app.user.utils.UserUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenrotix.apps.videopromoter.R
import fenrotix.apps.videopromoter.activities.MoneyActivity

// Verifies a consumed purchase on the server and credits the coins it grants
class PurchaseResultListener(private val fragment: CoinsFragment, private val purchase: Purchase) :
    ConsumeResponseListener {
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        val responseCode = billingResult.responseCode
        val message = billingResult.debugMessage

        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Only the first entry whose product_id equals the purchase's sku is handled,
                // because of the return below. If no entry matches, no request is sent and this
                // listener leaves the progress indicator showing.
                UserUtils.configData.in_app_purchase.forEach { purchaseData ->
                    if (purchaseData.product_id == purchase.sku) {
                        // The package name is null when the fragment is no longer attached to an
                        // activity, and it is sent as null in that case.
                        val data =
                            mapOf(
                                "sku_id" to purchaseData.product_id,
                                "userId" to UserUtils.userData.id,
                                "purchase_token" to purchaseToken,
                                "package_name" to fragment.activity?.applicationContext?.packageName
                            )

                        UserUtils.functions
                            .getHttpsCallable("verifyPurchase")
                            .call(data)
                            .continueWith { task ->
                                try {
                                    // The reply map is cast three times with different value
                                    // types, so "status" and "message" are read as strings and
                                    // "coins" as an Int. A failed call makes task.result throw,
                                    // and any failure to read the reply is caught and handled in
                                    // the catch block below.
                                    val response = task.result?.data as HashMap<String, String>
                                    val status = response["status"]
                                    val responseMessage = (task.result?.data as HashMap<String, String>)["message"]
                                    val coins = (task.result?.data as HashMap<String, Int>)["coins"]
                                    (fragment.context as BaseActivity).dismissProgress()
                                    // A missing, empty or "500" status shows the server's own
                                    // message. Any status other than "200" takes the last branch,
                                    // which shows the billing debug message instead.
                                    if (status.isNullOrEmpty() || status == "500")
                                        (fragment.activity as BaseActivity).showAlert {
                                            setTitle(fragment.getString(R.string.purchase_incomplete))
                                            setMessage(
                                                responseMessage
                                            )
                                        }
                                    else if (status == "200")
                                        // The success handling is launched on the main dispatcher
                                        // so that it can update the views and show the alert.
                                        GlobalScope.launch(Dispatchers.Main) {
                                            (fragment.activity as BaseActivity).showProgressMessage(fragment.getString(R.string.getting_coins))
                                            coins?.let {
                                                // The balance is replaced by the server's figure
                                                // rather than added to. If the reply has no coins
                                                // value, the balance is left unchanged.
                                                UserUtils.userData.coins = it
                                            }
                                            (fragment.activity as BaseActivity).dismissProgress()
                                            (fragment.context as MoneyActivity).updateCoinsVisibility()
                                            (fragment.activity as BaseActivity).showAlert {
                                                setTitle(fragment.getString(R.string.congrats))
                                                // The alert text joins the configured product_value
                                                // with the coins-added string, so the shown amount
                                                // comes from config, not from the server's coins
                                                // value.
                                                setMessage(purchaseData.product_value + fragment.getString(R.string.coins_added))
                                            }

                                            val bundle = Bundle()
                                            // A success event is logged under the same
                                            // "Purchase_Clicked" name as the error branch. The
                                            // "Purchase_Status" value tells the two apart.
                                            bundle.putString("Purchase_Status", "Purchase_Success")
                                            (fragment.activity as BaseActivity).firebaseAnalytics.logEvent(
                                                "Purchase_Clicked",
                                                bundle
                                            )
                                        }
                                    else
                                        (fragment.activity as BaseActivity).showAlert {
                                            setTitle(fragment.getString(R.string.purchase_incomplete))
                                            setMessage(
                                                message
                                            )
                                        }
                                } catch (e: Exception) {
                                    // The alert shows the billing debug message, because the
                                    // server's reply could not be read here.
                                    e.printStackTrace()
                                    (fragment.context as BaseActivity).dismissProgress()
                                    (fragment.activity as BaseActivity).showAlert {
                                        setTitle(fragment.getString(R.string.purchase_incomplete))
                                        setMessage(
                                            message
                                        )
                                    }

                                }
                            }
                        // Returning stops the forEach loop after the first match, so at most one
                        // verification request is made per consumed purchase.
                        return
                    }
                }
            }
            else -> {
                (fragment.context as BaseActivity).dismissProgress()
                // The progress indicator is dismissed through the context first. The alert and the
                // error event are only produced while the fragment still has an activity.
                if (fragment.activity != null) {
                    (fragment.activity as BaseActivity).showAlert {
                        setTitle(fragment.getString(R.string.purchase_incomplete))
                        setMessage(
                            message
                        )
                    }
                    val bundle = Bundle()
                    bundle.putString("Purchase_Status", "Purchase_Error")
                    (fragment.activity as BaseActivity).firebaseAnalytics.logEvent(
                        "Purchase_Clicked",
                        bundle
                    )
                }

            }
        }
    }

}
