/*
 * Plays the shared queue UserUtils.videoList through one YouTube player: onReady stores the player
 * and calls playNext, which takes the head or, if the queue is empty, fetches a page and retries.
 * Crossing the current video's duration calls report once, which calls UserUtils.updateVideoData
 * on IO, refreshes MainActivity's coin display, plays the next video and may show the
 * interstitial.
 */
package app.coins

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.addvideo.BaseActivity
import app.user.utils.UserUtils
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import fenrotix.apps.videopromoter.R
import fenrotix.apps.videopromoter.activities.MainActivity
import fenrotix.apps.videopromoter.data.VideoData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The View tab: plays the queue of other users' videos. A video played for its duration is
 * reported, which credits the viewer, and the next one plays; skip moves on without credit.
 */
class ViewFragment : Fragment() {

    @JvmField
    var bannerRetries = 0
    /**
     * Copied from each report's result; decides whether the interstitial follows that report.
     */
    @JvmField
    var showAds = false
    @JvmField
    var interstitialAd: MoPubInterstitial? = null
    /**
     * Null until onReady; playNext returns at once while it is null.
     */
    @JvmField
    var youTubePlayer: YouTubePlayer? = null

    /**
     * Keyed by view id; cleared in onDestroyView so a recreated view is not served views of the
     * old layout.
     */
    private val viewCache = HashMap<Int, View>()
    private var current: VideoData? = null
    /**
     * onCurrentSecond keeps firing past the duration, so this flag limits each video to one
     * report.
     */
    private var reported = false
    /**
     * Lives as long as the fragment instance: the first skip tap shows the notice instead of
     * skipping, later taps skip at once.
     */
    private var skipNoticeShown = false

    internal val playerListener = object : AbstractYouTubePlayerListener() {
        override fun onReady(youTubePlayer: YouTubePlayer) {
            this@ViewFragment.youTubePlayer = youTubePlayer
            playNext()
        }

        override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
            val video = current ?: return
            // Example: with duration 60, a tick at 59.8 does nothing and the first tick at 60 or
            // later reports once.
            if (!reported && second >= video.duration) {
                reported = true
                report(video)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val banner = getCachedView(R.id.banner_container) as MoPubView
        banner.adUnitId = "YOUR_MOPUB_BANNER_AD_UNIT_ID"
        banner.bannerAdListener = BannerFailureListener(this)
        banner.loadAd()
        setupInterstitialAd()
        val playerView = getCachedView(R.id.youtube_player_view) as YouTubePlayerView
        viewLifecycleOwner.lifecycle.addObserver(playerView)
        playerView.addYouTubePlayerListener(playerListener)
        getCachedView(R.id.skip_this).setOnClickListener {
            if (skipNoticeShown) {
                playNext()
            } else {
                skipNoticeShown = true
                (requireActivity() as BaseActivity).showAlert(SkipNotice.Prompt(SkipNotice(this)))
            }
        }
        // The empty state shows at once; onReady's playNext will still try to fetch a page.
        if (UserUtils.videoList.isEmpty()) showEmpty()
    }

    override fun onDestroyView() {
        (getCachedView(R.id.banner_container) as MoPubView).destroy()
        interstitialAd?.destroy()
        viewCache.clear()
        super.onDestroyView()
    }

    // Looks up views by id and caches them.
    fun getCachedView(id: Int): View = viewCache.getOrPut(id) { requireView().findViewById(id) }

    /**
     * A fresh interstitial; once the user closes it, the ads offer prompt follows.
     */
    fun setupInterstitialAd() {
        val ad = MoPubInterstitial(requireActivity(), "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID")
        ad.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {}
            override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {}
            override fun onInterstitialShown(interstitial: MoPubInterstitial) {}
            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {}
            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                // isAdded guards against the fragment having left its activity while the ad was on
                // screen.
                if (isAdded) (requireActivity() as BaseActivity).showAlert(AdsOffer.Prompt(AdsOffer(this@ViewFragment)))
            }
        }
        interstitialAd = ad
        ad.load()
    }

    /**
     * Plays the next queued video, loading the next page when the queue has run out.
     */
    fun playNext() {
        val player = youTubePlayer ?: return
        if (UserUtils.videoList.isEmpty()) {
            // The fetch runs on IO and its result is applied on main; the page joins the shared
            // queue even if the fragment was removed meanwhile, but then nothing is shown.
            GlobalScope.launch(Dispatchers.Main) {
                val videos = GlobalScope.async(Dispatchers.IO) { UserUtils.getVideos() }.await()
                UserUtils.videoList.addAll(videos)
                if (!isAdded) return@launch
                // An empty page ends in the empty state rather than another fetch; a non-empty one
                // recurses to take its head.
                if (UserUtils.videoList.isEmpty()) showEmpty() else playNext()
            }
            return
        }
        // The head is removed as it starts, so a skipped video is consumed just as a watched one.
        val video = UserUtils.videoList.removeAt(0)
        current = video
        reported = false
        getCachedView(R.id.no_videos).visibility = View.GONE
        getCachedView(R.id.skip_this).visibility = View.VISIBLE
        player.loadVideo(video.id, 0f)
    }

    private fun showEmpty() {
        current = null
        getCachedView(R.id.no_videos).visibility = View.VISIBLE
        getCachedView(R.id.skip_this).visibility = View.GONE
    }

    private fun report(video: VideoData) {
        GlobalScope.launch(Dispatchers.Main) {
            val result = GlobalScope.async(Dispatchers.IO) { UserUtils.updateVideoData(video) }.await()
            // If the fragment is detached or hosted by another activity, the rest, playNext
            // included, is skipped.
            val activity = activity as? MainActivity ?: return@launch
            activity.updateCoinsDisplay()
            if (result.showAlert) activity.showAlert { setMessage(result.message) }
            showAds = result.showAds
            // The next video is loaded first, then paused behind the interstitial when one shows.
            playNext()
            val ad = interstitialAd
            // Shows only when this result asked for ads and the ad has finished loading; closing
            // it leads to the ads offer prompt.
            if (showAds && ad != null && ad.isReady) {
                youTubePlayer?.pause()
                ad.show()
            }
        }
    }
}
