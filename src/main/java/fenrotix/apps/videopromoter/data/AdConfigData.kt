/*
 * Kept holder of two integers, ads and hrs, both defaulting to zero.
 */
package fenrotix.apps.videopromoter.data

import androidx.annotation.Keep

@Keep
data class AdConfigData(
    var ads: Int = 0,
    var hrs: Int = 0
)
