package fenrotix.apps.videopromoter.data

import androidx.annotation.Keep
import app.user.utils.UserUtils

/**
 * The coins default is read from UserUtils.userData each time an instance is built, not once.
 */
@Keep
data class VideoSeenResultData(
	// User got coins or not
	var success: Boolean = false,

	// Additional message for popup or toast
	var message: String? = "",

	// How much user coin has got, or tried to got
	var coins: Int = UserUtils.userData.coins,

	// If closed, show ads
	var showAds: Boolean = true,

	// If coins hadn't gotten, because of any what
	// error, show alert
	var showAlert: Boolean = false
)
