/*
 * Handles rewarded ad events for a MoneyFragment. Completion and click store a code in the
 * fragment's adAction, a playback error shows an alert, and closing passes the stored code to
 * RewardFetcher on the main dispatcher. Load and start events do nothing, so adAction must be set
 * before the close for the reward step to see it.
 */
package app.coins

import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideoListener

import app.addvideo.BaseActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import fenrotix.apps.videopromoter.R

/**
 * adAction records the ad outcome: 1 after completion, 2 after a click. Whichever event comes
 * last wins.
 */
class RewardedVideoListener(private val fragment: MoneyFragment) : MoPubRewardedVideoListener {

    override fun onRewardedVideoLoadSuccess(adUnitId: String) {
    }

    override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
    }

    override fun onRewardedVideoStarted(adUnitId: String) {
    }

    override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {
        (fragment.activity as BaseActivity).showAlert {
            setMessage(fragment.getString(R.string.error_ad))
        }
    }

    override fun onRewardedVideoClicked(adUnitId: String) {
        fragment.adAction = 2
    }

    override fun onRewardedVideoClosed(adUnitId: String) {
        // adAction is read before the coroutine starts, so RewardFetcher gets the value as it was
        // when the ad closed.
        val adAction = fragment.adAction
        GlobalScope.async(Dispatchers.Main) {
            RewardFetcher(fragment, adAction)()
        }
    }

    override fun onRewardedVideoCompleted(
        adUnitIds: Set<String>, reward: MoPubReward
    ) {
        fragment.adAction = 1
    }
}
