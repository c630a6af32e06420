/*
 * Kept holder of a version number and its message, both with defaults.
 */
package fenrotix.apps.videopromoter.data

import androidx.annotation.Keep

@Keep
data class VersionData(
    var versionId: Int = 0,
    var message: String = ""
)
