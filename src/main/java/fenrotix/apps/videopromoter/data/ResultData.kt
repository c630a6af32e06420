/*
 * Kept holder of a success flag and an optional message, both with defaults.
 */
package fenrotix.apps.videopromoter.data

import androidx.annotation.Keep

@Keep
data class ResultData(
    var success: Boolean = false,
    var message: String? = ""
)
