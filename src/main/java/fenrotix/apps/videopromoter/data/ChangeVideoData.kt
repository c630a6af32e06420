/*
 * Holds the result of a video change; coins defaults to the user's balance, read each time an
 * instance is built without it.
 */
package fenrotix.apps.videopromoter.data

import androidx.annotation.Keep

import app.user.utils.UserUtils

@Keep
data class ChangeVideoData(
    var success                : Boolean = false,
    var message                : String? = "",
    var coins                  : Int = UserUtils.userData.coins,
    var videoId                : String = "",
    var videoSize              : Int = 0
)
