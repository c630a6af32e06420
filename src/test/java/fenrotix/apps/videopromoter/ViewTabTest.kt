/*
 * Robolectric tests of the View tab, where a viewer watches other users' promoted videos for
 * coins. In place of a real player, the tab is handed a proxy YouTubePlayer that records every
 * call. played() reads the last loaded video from that record, and play counts show resumes.
 * open() seeds the owner's videos, signs in a viewer, waits for the tab's view and fires onReady,
 * which must happen before the tests drive the player listener.
 */
package fenrotix.apps.videopromoter

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.coins.ViewFragment
import app.user.utils.UserUtils
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import fenrotix.apps.videopromoter.activities.AdsActivity
import fenrotix.apps.videopromoter.activities.MainActivity
import fenrotix.apps.videopromoter.data.VideoData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

class ViewTabTest : AppTest() {
    private val calls = ArrayList<String>()
    /**
     * Each call is recorded as its method name plus its first argument, so loadVideo with "a1"
     * becomes "loadVideo a1". Methods returning boolean get true, and all others get null.
     */
    private val player = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(YouTubePlayer::class.java)) { _, m, a ->
        calls.add(listOfNotNull(m.name, a?.firstOrNull()).joinToString(" "))
        if (m.returnType == Boolean::class.java) true else null
    } as YouTubePlayer
    private lateinit var main: MainActivity
    private lateinit var tab: ViewFragment
    private lateinit var viewer: String

    /** Another user promotes [videos] (60 s each); a new viewer opens the View tab and its player gets ready. */
    private fun open(vararg videos: String) {
        signIn("owner", coins = 1000)
        videos.forEach { runBlocking { UserUtils.setVideoData(VideoData(it, duration = 60, views = 5), false) } }
        viewer = signIn("viewer")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { main.supportFragmentManager.findFragmentByTag("1")?.view != null }
        tab = main.supportFragmentManager.findFragmentByTag("1") as ViewFragment
        tab.playerListener.onReady(player)
    }

    /**
     * Returns the text after the first space of the latest loadVideo entry, so "loadVideo b2"
     * gives "b2". It throws when nothing has loaded yet.
     */
    private fun played() = calls.last { it.startsWith("loadVideo") }.substringAfter(' ')
    private fun visibility(id: Int) = tab.getCachedView(id).visibility
    /**
     * Goes through Number because stored whole numbers need not come back as Int.
     */
    private fun num(collection: String, id: String, field: String) = (doc(collection, id).get(field) as Number).toInt()

    @Test
    fun watchedVideoCreditsTheViewerOnceAndPlaysTheNext() {
        open("a1", "b2")
        assertEquals("a1", played())
        // Reaching second 60 of a 60-second video counts as watched. The viewer earns 3 coins, the
        // video gains one view and lists the viewer in seen_by, and b2 loads next.
        tab.playerListener.onCurrentSecond(player, 60f)
        waitUntil { played() == "b2" }
        assertEquals("3", main.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.coins).text)
        assertEquals(3, num("users", viewer, "coins"))
        assertEquals(1, num("videos", "a1", "current_View"))
        assertEquals(listOf(viewer), doc("videos", "a1").get("seen_by"))
    }

    @Test
    fun eachLoadOfTheMainScreenStartsTheQueueAfreshEvenAfterAnEmptyOne() {
        open()
        waitUntil { visibility(R.id.no_videos) == View.VISIBLE }
        // Opening again after an empty queue must still play. A further MainActivity load must
        // rebuild the list as exactly a1 and b2 rather than appending to it.
        open("a1", "b2")
        assertEquals("a1", played())
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { again.supportFragmentManager.findFragmentByTag("1")?.view != null }
        assertEquals(listOf("a1", "b2"), UserUtils.videoList.map { it.id })
    }

    @Test
    fun skipAsksOnceThenMovesOnWithoutCreditAndReloadsWhenTheQueueRunsOut() {
        open("a1", "b2")
        tab.getCachedView(R.id.skip_this).performClick()
        // Only the first skip asks. After b2, a second skip wraps to a1 by reloading, and skipping
        // never credits coins or views.
        assertEquals(string(R.string.skip_notice_msg), dialogMessage())
        (showingDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        waitUntil { played() == "b2" && showingDialog() == null }
        tab.getCachedView(R.id.skip_this).performClick()
        waitUntil { played() == "a1" }
        assertNull(showingDialog())
        assertEquals(0, num("users", viewer, "coins"))
        assertEquals(0, num("videos", "a1", "current_View"))
    }

    @Test
    fun refusedCreditAlertsAndMovesOn() {
        open("a1", "b2")
        // Deleting the video before the credit makes the credit fail. That shows the unavailable
        // alert, and the tab still moves on without paying coins.
        db.collection("videos").document("a1").delete()
        tab.playerListener.onCurrentSecond(player, 60f)
        assertEquals("This video is no longer available", dialogMessage())
        waitUntil { played() == "b2" }
        assertEquals(0, num("users", viewer, "coins"))
    }

    @Test
    fun emptyQueueShowsTheEmptyStateAndBannerFailuresAreCounted() {
        open("a1")
        assertEquals(View.VISIBLE, visibility(R.id.skip_this))
        tab.playerListener.onCurrentSecond(player, 60f)
        waitUntil { visibility(R.id.no_videos) == View.VISIBLE }
        // After the only video is watched, the empty state shows and the skip button is hidden.
        assertEquals(View.GONE, visibility(R.id.skip_this))
        val banner = tab.getCachedView(R.id.banner_container) as MoPubView
        val before = tab.bannerRetries
        // Two failures with a load in between must add two to bannerRetries.
        banner.bannerAdListener!!.onBannerFailed(banner, MoPubErrorCode.NO_FILL)
        banner.bannerAdListener!!.onBannerLoaded(banner)
        banner.bannerAdListener!!.onBannerFailed(banner, MoPubErrorCode.NO_FILL)
        assertEquals(before + 2, tab.bannerRetries)
    }

    @Test
    fun adsOfferButtonsConfigureAdsOrResumeAndRebuildTheInterstitial() {
        open("a1")
        // the "no" button also dismisses the prompt, so both its listeners resume the player
        for ((button, plays) in listOf(BUTTON_POSITIVE to 1, BUTTON_NEGATIVE to 2, 0 to 1)) {
            calls.clear()
            tab.showAds = true
            // Dismissing the interstitial while showAds is set raises the ads offer. Every outcome
            // must clear showAds and build a new interstitial, and only positive may start
            // AdsActivity.
            val ad = tab.interstitialAd!!
            ad.interstitialAdListener!!.onInterstitialDismissed(ad)
            assertEquals(string(R.string.ads_offer_msg), dialogMessage())
            val dialog = showingDialog() as AlertDialog
            if (button == 0) dialog.cancel() else dialog.getButton(button).performClick()
            waitUntil { showingDialog() == null }
            assertEquals(plays, calls.count { it == "play" })
            assertFalse(tab.showAds)
            assertNotSame(ad, tab.interstitialAd)
            assertEquals(if (button == BUTTON_POSITIVE) AdsActivity::class.java.name else null,
                shadowOf(main).nextStartedActivity?.component?.className)
        }
    }
}
