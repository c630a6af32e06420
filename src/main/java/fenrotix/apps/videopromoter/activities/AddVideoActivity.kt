/*
 * Shows a screen for one YouTube video id taken from the intent, either as an add-video form or,
 * when the intent has JUST_DATA, as an analyse view filled by a coroutine. A YouTube player view
 * loads the same id and records any player error in playerError, and a banner plus an interstitial
 * on alternate launches show ads. In the add form, two spinners share one listener. The done
 * button checks playerError, then compares the user's coins against duration times viewCount
 * divided by coinRatio. Only then does it submit a VideoData on the IO dispatcher and finish on
 * success.
 */
package fenrotix.apps.videopromoter.activities

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.tiper.MaterialSpinner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import fenrotix.apps.videopromoter.R
import fenrotix.apps.videopromoter.data.ResultData
import fenrotix.apps.videopromoter.data.VideoData
import app.addvideo.AddVideoCallback
import app.addvideo.BaseActivity
import app.addvideo.CostSpinnerListener
import app.addvideo.UpdateAnalyseVideoCoroutine
import app.user.utils.UserUtils

class AddVideoActivity : BaseActivity() {
    /**
     * Created only on launches where the shared count is even, so it stays null on the others. It
     * is destroyed on a failed load, a click, a dismissal and in onDestroy.
     */
    private var interstitialAd: MoPubInterstitial? = null
    /**
     * Built on first use in updateAddVideoUI, with this activity wrapped in AddVideoCallback. The
     * same instance serves both the views spinner and the time spinner.
     */
    private val spinnerListener: CostSpinnerListener by lazy {
        CostSpinnerListener(AddVideoCallback(this))
    }

    @JvmField
    var duration: Int = 60
    @JvmField
    var viewCount: Int = 10
    /**
     * An empty string means the player has reported no error. onError stores the error's name, and
     * the done button refuses to submit while this is non-empty.
     */
    var playerError: String = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_video_activity)
        // The unit id and size are set before loadAd so the request uses them.
        findViewById<MoPubView>(R.id.banner_container).adUnitId = "YOUR_MOPUB_BANNER_AD_UNIT_ID"
        findViewById<MoPubView>(R.id.banner_container).setAdSize(MoPubView.MoPubAdSize.HEIGHT_50)
        findViewById<MoPubView>(R.id.banner_container).loadAd()
        // The id may be null, but every use below applies !!, so a missing VIDEO_ID throws a
        // NullPointerException.
        val videoId = intent.getStringExtra("VIDEO_ID")
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Only the presence of JUST_DATA is checked; its value is never read.
        if (intent.hasExtra("JUST_DATA")) {
            findViewById<TextView>(R.id.title).text = getString(R.string.analyse_video)
            findViewById<LinearLayout>(R.id.add_video).visibility = View.GONE
            findViewById<LinearLayout>(R.id.analyse_video).visibility = View.VISIBLE
            GlobalScope.launch(Dispatchers.Main) { UpdateAnalyseVideoCoroutine(this@AddVideoActivity, videoId!!).run() }
            val params = Bundle()
            params.putString("Current_Tab", "Analyse_Video")
            firebaseAnalytics.logEvent("Current_Screen", params)
        } else {
            findViewById<TextView>(R.id.title).text = getString(R.string.add_video)
            // The add form opens with the time spinner shown, so the user picks a duration.
            updateAddVideoUI(videoId!!, true)
            val params = Bundle()
            params.putString("Current_Tab", "Add_Video")
            firebaseAnalytics.logEvent("Current_Screen", params)
        }
        updateCoinsDisplay()
        // Registering the player view as a lifecycle observer lets the library pause and release
        // it along with the activity.
        lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.youtube_player_view))
        val listener: YouTubePlayerListener = object : AbstractYouTubePlayerListener() {
            override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
                playerError = error.name
            }

            override fun onReady(youTubePlayer: YouTubePlayer) {
                // Starts the video from 0 seconds once the player is ready.
                youTubePlayer.loadVideo(videoId!!, 0f)
            }
        }
        findViewById<YouTubePlayerView>(R.id.youtube_player_view).addYouTubePlayerListener(listener)

        // Show an interstitial every other time
        if (++BaseActivity.launchCount % 2 == 0) {
            interstitialAd = MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID")
            interstitialAd!!.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
                override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
                    // The interstitial is shown as soon as it loads. A failed load destroys it.
                    interstitialAd?.show()
                }

                override fun onInterstitialFailed(
                    interstitial: MoPubInterstitial,
                    errorCode: MoPubErrorCode
                ) {
                    interstitialAd?.destroy()
                }

                override fun onInterstitialShown(interstitial: MoPubInterstitial) {}
                override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
                    // A click also releases the interstitial, the same as a dismissal.
                    interstitialAd?.destroy()
                }

                override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                    interstitialAd?.destroy()
                }
            }
            interstitialAd?.load()
        }
    }

    override fun onNetworkAvailable() {

    }

    override fun onDestroy() {
        // The banner and the interstitial are released before the activity's own teardown.
        findViewById<MoPubView>(R.id.banner_container)?.destroy()
        interstitialAd?.destroy()
        super.onDestroy()
    }

    /**
     * Only findCachedView fills this cache; the id lookups elsewhere in this class call
     * findViewById directly.
     */
    private val viewCache = HashMap<Int, View>()

    // Looks up views by id and caches them.
    fun findCachedView(id: Int): View = viewCache.getOrPut(id) { findViewById(id) }

    fun updateCoinsDisplay() {
        // Runs on create and again after each submission attempt, so the shown balance follows
        // UserUtils.userData.
        findViewById<TextView>(R.id.coins).text = UserUtils.userData.coins.toString()
    }

    /**
     * Every call reinstalls both adapters and the done handler. When showSpinner is false, the
     * fixed duration texts replace the time spinner, which is left without a new adapter.
     */
    fun updateAddVideoUI(videoId: String, showSpinner: Boolean) {
        findViewById<LinearLayout>(R.id.add_video).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.analyse_video).visibility = View.GONE
        // Populating spinner (dropdown) data for views
        val dataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, UserUtils.configData.view_array).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        findViewById<MaterialSpinner>(R.id.views_spinner).adapter = dataAdapter
        findViewById<MaterialSpinner>(R.id.views_spinner).onItemSelectedListener = spinnerListener

        // Hide or show spinner
        if (showSpinner) {
            findViewById<MaterialSpinner>(R.id.time_spinner).visibility = View.VISIBLE
            findViewById<TextView>(R.id.time_duration).visibility = View.GONE
            findViewById<TextView>(R.id.time_promotion_text).visibility = View.GONE
            val dataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, UserUtils.configData.duration_array).also { adapter ->
                // Specify the layout to use when the list of choices appears
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            findViewById<MaterialSpinner>(R.id.time_spinner).adapter = dataAdapter
            findViewById<MaterialSpinner>(R.id.time_spinner).onItemSelectedListener = spinnerListener
            // set default selection to first place
            findViewById<MaterialSpinner>(R.id.time_spinner).setSelection(0)
        } else {
            findViewById<MaterialSpinner>(R.id.time_spinner).visibility = View.GONE
            findViewById<TextView>(R.id.time_duration).visibility = View.VISIBLE
            findViewById<TextView>(R.id.time_promotion_text).visibility = View.VISIBLE
        }

        findViewById<MaterialSpinner>(R.id.views_spinner).setSelection(0)
        findViewById<Button>(R.id.done).setOnClickListener {
            if (playerError.isEmpty()) {
                // The cost uses integer division and needs strictly more coins than it. For
                // example, with duration 60, viewCount 10 and coinRatio 100 the cost is 6, so 6
                // coins are refused and 7 pass.
                if (UserUtils.userData.coins > ((duration * viewCount) / UserUtils.configData.coinRatio)) {
                    val videoData = VideoData(videoId, duration, viewCount, 0, "")
                    // Runs on Main so that the progress dialog, the coin display and the alerts
                    // are touched on the UI thread.
                    GlobalScope.launch(Dispatchers.Main) {
                        showProgressMessage(getString(R.string.adding_video))
                        // Duplicates are allowed only when the screen was opened in analyse mode.
                        val allowDuplicate = intent.hasExtra("JUST_DATA")
                        // setVideoData runs on the IO dispatcher, and await suspends this Main
                        // coroutine until it returns a ResultData.
                        val result: ResultData = GlobalScope.async(Dispatchers.IO) { UserUtils.setVideoData(videoData, allowDuplicate) }.await()
                        // The balance is refreshed whether or not the submission succeeded.
                        updateCoinsDisplay()
                        dismissProgress()
                        if (!result.success) {
                            showAlert {
                                setTitle(getString(R.string.try_again))
                                // On failure the server-side message from ResultData is shown and
                                // the screen stays open so the user can retry.
                                setMessage(result.message)
                            }

                        } else {
                            finish()
                        }
                    }
                } else {
                    // Reached when coins do not exceed the computed cost.
                    showAlert {
                        setTitle(getString(R.string.try_again))
                        setMessage(getString(R.string.min_credit_not_available))
                    }
                }
            } else {
                // Reached when the player reported an error for this video id.
                showAlert {
                    setTitle(getString(R.string.try_again))
                    setMessage(getString(R.string.no_youtube_video_available))
                }
            }
        }
    }
}
