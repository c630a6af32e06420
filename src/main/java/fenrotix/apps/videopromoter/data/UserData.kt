/*
 * Holds one user's stored account record as a mutable data class: profile fields, coin counts,
 * referral links, ad and rating state, notification tokens, purchases, videos and device lists.
 * Every property has a default, so Kotlin gives the class a no-argument constructor, which
 * Firestore's object mapping needs to build it from a document.
 */
package fenrotix.apps.videopromoter.data

import androidx.annotation.Keep

import com.google.firebase.Timestamp
import com.google.firebase.firestore.ServerTimestamp

/**
 * Keep stops code shrinking from renaming or removing these properties, since Firestore matches
 * them to document fields by name. The two ServerTimestamp fields, when null on write, are filled
 * in by the server.
 */
@Keep
data class UserData(
    var id:String = "",
    var name:String = "",
    var email:String = "",
    var profile_pic:String = "",
    var phone_number:String = "",
    var feedback:String = "",
    var coins:Int = 0,
    var video_coins:Int = 0,
    var total_videos:Int = 0,
    var referral_code:String = "",
    var skip_virtual_device_check:Boolean = false,
    var referred_by:String = "",
    var referred:ArrayList<String> = ArrayList<String>(0),
    var ad_mode:Int = 0,
    var ad_count:Int = 0,
    var active_fcm_token:String = "",
    var fcm_tokens:ArrayList<String> = ArrayList<String>(0),
    var fcm_token_size:Int = 0,
    var should_rate:Boolean = false,
    var channel_link:String = "",
    var consent_accepted:Boolean = false,
    @ServerTimestamp
    var consent_accepted_date:Timestamp? = null,
    var ad_expiry_time:Long = 0,
    var show_video_ad_expiry_time:Long = 0,
    var app_code:Int = 44,
    var rating_clicked:Boolean = false,
    var rating_shown_count:Int = 0,
    var purchased_coins:Int = 0,
    var purchase_try:Int = 0,
    var purchase_tokens:ArrayList<String> = ArrayList<String>(0),
    @ServerTimestamp
    var last_open: Timestamp? = null,
    var videos:ArrayList<String> = ArrayList<String>(0),
    var allowed_deviceInfo:ArrayList<String> = ArrayList<String>(0),
    var blocked_deviceInfo:ArrayList<String> = ArrayList<String>(0)
)
