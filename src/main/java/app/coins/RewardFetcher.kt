/*
 * Grants the reward from a rewarded video for a MoneyFragment. It calls UserUtils.showVideoAds on
 * the IO dispatcher with the given adAction. On success it copies the returned coins, video coins
 * and expiry into the user data and refreshes the display. In either case the result's message is
 * shown, and another rewarded video is then requested.
 */
package app.coins

import app.addvideo.BaseActivity
import app.user.utils.UserUtils
import com.mopub.mobileads.MoPubRewardedVideos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import fenrotix.apps.videopromoter.R
import fenrotix.apps.videopromoter.activities.MainActivity

internal class RewardFetcher(private val fragment: MoneyFragment, private val adAction: Int) {

    /**
     * This suspends while the IO work is awaited, so it must run inside a coroutine. The refresh
     * step needs the fragment's context to be a MainActivity.
     */
    suspend operator fun invoke() {
        (fragment.activity as BaseActivity).showProgressMessage(fragment.getString(R.string.getting_coins))
        val videoAdsResult = GlobalScope.async(Dispatchers.IO){
            UserUtils.showVideoAds(true, adAction, false)
        }.await()
        (fragment.activity as BaseActivity).dismissProgress()
        if (videoAdsResult.success) {
            UserUtils.userData.apply {
                coins=videoAdsResult.coins
                video_coins = videoAdsResult.videoCoins
                show_video_ad_expiry_time = videoAdsResult.expiry
            }
            (fragment.context as MainActivity).updateCoinsDisplay()
            (fragment.activity as BaseActivity).showAlert {
                setMessage(videoAdsResult.message)
            }
        } else {
            (fragment.activity as BaseActivity).showAlert {
                setMessage(videoAdsResult.message)
            }
        }
        // Preload the next rewarded video
        MoPubRewardedVideos.loadRewardedVideo("YOUR_MOPUB_REWARDED_AD_UNIT_ID")
    }
}
