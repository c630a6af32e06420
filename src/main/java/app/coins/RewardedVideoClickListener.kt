/*
 * Handles a tap that asks for a rewarded video. On the main thread it shows a progress message,
 * runs UserUtils.showVideoAds on the IO dispatcher and awaits the result, then dismisses the
 * progress. A video is shown only when the result succeeds, allows a video, and MoPub already has
 * one loaded. Every other outcome shows an alert and requests a new load, so a later tap may find
 * a video ready.
 */
package app.coins

import android.view.View
import app.addvideo.BaseActivity
import app.user.utils.UserUtils
import com.mopub.mobileads.MoPubRewardedVideos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import fenrotix.apps.videopromoter.R

class RewardedVideoClickListener(val fragment: MoneyFragment): View.OnClickListener {

    override fun onClick(v: View?) {
        GlobalScope.launch(Dispatchers.Main) {
            (fragment.activity as BaseActivity).showProgressMessage(fragment.getString(R.string.getting_ads))
            // The config call runs off the main thread, and await suspends the coroutine without
            // blocking the UI.
            val config = GlobalScope.async(Dispatchers.IO) { UserUtils.showVideoAds(false, 0, true) }.await()
            (fragment.activity as BaseActivity).dismissProgress()
            if (config.success) {
                if (config.showVideo) {
                    if (MoPubRewardedVideos.hasRewardedVideo("YOUR_MOPUB_REWARDED_AD_UNIT_ID")) {
                        // adAction is set just before the video is shown.
                        fragment.adAction = 0
                        MoPubRewardedVideos.showRewardedVideo("YOUR_MOPUB_REWARDED_AD_UNIT_ID")
                    } else {
                        (fragment.activity as BaseActivity).showAlert {
                            setMessage(fragment.getString(R.string.error_ad))
                        }
                        // Loading after the alert lets the next tap find a video ready.
                        MoPubRewardedVideos.loadRewardedVideo("YOUR_MOPUB_REWARDED_AD_UNIT_ID")
                    }
                } else {
                    (fragment.activity as BaseActivity).showAlert {
                        // The message from the config result explains why no video is allowed.
                        setMessage(config.message)
                    }
                    MoPubRewardedVideos.loadRewardedVideo("YOUR_MOPUB_REWARDED_AD_UNIT_ID")
                }
            } else {
                (fragment.activity as BaseActivity).showAlert {
                    // A failed config call shows its own message and still requests a video load.
                    setMessage(config.message)
                }
                MoPubRewardedVideos.loadRewardedVideo("YOUR_MOPUB_REWARDED_AD_UNIT_ID")
            }
        }
    }
}
