/*
 * Holds a video ad result; coins, video coins and expiry default to the user data values read when
 * each instance is built.
 */
package fenrotix.apps.videopromoter.data

import androidx.annotation.Keep

import app.user.utils.UserUtils

@Keep
data class VideoAdsResultData(
    var success                : Boolean = false,
    var message                : String? = "",
    var coins                  : Int = UserUtils.userData.coins,
    var videoCoins             : Int = UserUtils.userData.video_coins,
    var showVideo              : Boolean = false,
    var expiry                 : Long = UserUtils.userData.show_video_ad_expiry_time
)
