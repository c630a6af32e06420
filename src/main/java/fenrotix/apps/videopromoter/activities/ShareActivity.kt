/*
 * Shows the user's referral code under a banner ad and logs a screen-view event to Firebase
 * Analytics. onCreate sets up and loads the banner, fills in the code and logs the event.
 * onDestroy releases the banner. onCopyLink and onShareNow copy the code to the clipboard or send
 * it with a store link through a share chooser.
 */
package fenrotix.apps.videopromoter.activities

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.addvideo.BaseActivity
import app.user.utils.UserUtils
import com.mopub.mobileads.MoPubView
import fenrotix.apps.videopromoter.R

class ShareActivity:BaseActivity() {
    override fun onNetworkAvailable() {

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.referal_activity)
        // The ad unit and size are set before loadAd() requests the banner.
        findViewById<MoPubView>(R.id.banner_container).setAdUnitId("YOUR_MOPUB_AD_UNIT_ID")
        findViewById<MoPubView>(R.id.banner_container).setAdSize(MoPubView.MoPubAdSize.HEIGHT_50)
        findViewById<MoPubView>(R.id.banner_container).loadAd()
        findViewById<TextView>(R.id.referal_code).text = UserUtils.userData.referral_code
        val bundle = Bundle()
        bundle.putString("Current_Tab","Share_App")
        // Logged as a Current_Screen event with Current_Tab set to Share_App.
        firebaseAnalytics.logEvent("Current_Screen",bundle)

    }

    override fun onDestroy() {
        // The banner is destroyed before super.onDestroy() while the view can still be found.
        findViewById<MoPubView>(R.id.banner_container).destroy()
        super.onDestroy()
    }

    fun onCopyLink(view:View)
    {
        val clipBoardManager = getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        // Copies only the referral code, as plain text, under the referral_code string label.
        val clip = ClipData.newPlainText(getString(R.string.referral_code), UserUtils.userData.referral_code)
        clipBoardManager.setPrimaryClip(clip)
    }

    fun onShareNow(view: View)
    {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Promoter")
            var shareMessage = "\nUse my code "+UserUtils.userData.referral_code+" to login and we both will earn 300 coins\n\n"
            // The store link is appended after the code message, and trimIndent drops the raw
            // string's blank first and last lines.
            shareMessage = """
                ${shareMessage}https://play.google.com/store/apps/details?id=fenrotix.apps.videopromoter
                """.trimIndent()
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            // Any exception from building or starting the chooser is caught and ignored, so
            // nothing is shown to the user.
            startActivity(Intent.createChooser(shareIntent, "choose one"))
        } catch (e: Exception) {
        }
    }
}
