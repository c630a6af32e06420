/*
 * Kept holder of four product strings; defaults on every field give a no-argument constructor.
 */
package fenrotix.apps.videopromoter.data

import androidx.annotation.Keep

@Keep
data class InAppPurchaseData(
    var product_id: String = "",
    var product_desc: String = "",
    var product_discount: String = "",
    var product_value: String = ""
)
