package fenrotix.apps.videopromoter.data

import androidx.annotation.Keep
import com.google.firebase.Timestamp
import com.google.firebase.firestore.ServerTimestamp

@Keep
data class VideoData(
	// Id of the video
	var id: String = "",

	// Duration of the video
	var duration: Int = 0,

	// Views that video currently have
	var views: Int = 0,

	// Seen by number of views
	var current_View: Int = 0,

	// Author's, video owner, id
	var user_Id: String = "",

	// Link to user's channel
	var user_channel_link: String = "",

	// User's profile link
	var user_profile_link: String = "",

	// State of current video
	var active: Boolean = true,

	// Error's message
	var error_message: String = "",

	// Priority of the video
	var priority: Int = 0,

	// Whether the video can be enabled again
	var can_enable: Boolean = false,

	// Last time, when video had updated
	@ServerTimestamp
	var last_Updated: Timestamp? = null,

	// Time when video was created
	@ServerTimestamp
	var created_at: Timestamp? = null,

	// List of user ids, who had seen this video
	var seen_by: ArrayList<String> = ArrayList(0)
)
