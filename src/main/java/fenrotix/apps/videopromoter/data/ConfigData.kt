/*
 * Holds app settings with built-in defaults: coin and view ratios, feature flags, selectable view
 * counts and durations, and purchase, subscription and ad lists.
 */
package fenrotix.apps.videopromoter.data

import androidx.annotation.Keep

/**
 * View and duration choices are kept as strings, not numbers, and every purchase, subscription and
 * ad list starts empty.
 */
@Keep
data class ConfigData(
    var coinRatio: Int = 2,
    var disable_virtual_text: Boolean = false,
    var allowDuplicate: Boolean = false,
    var priorityEnabled: Boolean = false,
    var iapEnabled: Boolean = false,
    var viewRatio: Float = 0.5f,
    var showVideoIncompleteView: Boolean = false,
    var view_array: List<String> = listOf<String>("25", "50", "100", "200", "300", "400", "500", "750", "1000"),
    var duration_array: List<String> = listOf<String>("45", "60", "90", "120", "150", "180", "240", "300", "360", "420", "480", "540"),
    var in_app_purchase: ArrayList<InAppPurchaseData> = ArrayList(0),
    var in_app_subscription: ArrayList<InAppPurchaseData> = ArrayList(0),
    var adconfig: ArrayList<AdConfigData> = ArrayList(0)
)
