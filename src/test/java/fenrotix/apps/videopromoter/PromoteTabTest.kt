/*
 * Robolectric tests of the Promote tab, where a signed-in user sets and opens a channel link and
 * lists their own promoted videos. open() seeds the user, an optional video and the stored link,
 * then reaches the tab through promoteTab() and fills the lateinit fields. It must therefore run
 * before v() or started().
 */
package fenrotix.apps.videopromoter

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.coins.HomeFragment
import app.user.utils.UserUtils
import fenrotix.apps.videopromoter.activities.AddVideoActivity
import fenrotix.apps.videopromoter.activities.MainActivity
import fenrotix.apps.videopromoter.data.VideoData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PromoteTabTest : AppTest() {
    private lateinit var main: MainActivity
    private lateinit var tab: HomeFragment
    private lateinit var user: String

    /** A signed-in user with [link] and own [video] opens MainActivity and switches to the Promote tab. */
    private fun open(link: String = "", video: String? = null) {
        user = signIn("ann", coins = 1000)
        // The video is written before the tab opens, so the list must show it and hide the
        // no-content view.
        video?.let { runBlocking { UserUtils.setVideoData(VideoData(it, duration = 60, views = 5), false) } }
        db.collection("users").document(user).update("channel_link", link)
        tab = promoteTab()
        main = tab.requireActivity() as MainActivity
    }

    /**
     * Looks up ids inside the tab's root view. The generic return type is picked by the caller and
     * is not checked.
     */
    private fun <T : View> v(id: Int): T = tab.requireView().findViewById(id)
    private fun started(): Intent? = shadowOf(main).nextStartedActivity

    @Test
    fun channelLinkIsEditedSavedAndOpened() {
        open()
        assertEquals("ann", v<TextView>(R.id.profile_name).text.toString())
        assertEquals(View.VISIBLE, v<View>(R.id.no_content).visibility)
        val link = "https://channel.example/ann"
        v<EditText>(R.id.profile_channel).setText(link)
        v<View>(R.id.setoredit_profile).performClick()
        // Saving hides the edit field, and the write reaches the user document asynchronously, so
        // the test waits for it.
        assertEquals(View.GONE, v<View>(R.id.profile_channel).visibility)
        waitUntil { doc("users", user).getString("channel_link") == link }
        v<View>(R.id.profile_channel_cta).performClick()
        val intent = started()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(link, intent.dataString)
    }

    @Test
    fun storedLinkOpensForEditingAndAnUnopenableLinkAlerts() {
        open(link = "https://channel.example/old")
        assertEquals(View.VISIBLE, v<View>(R.id.profile_channel_cta).visibility)
        v<View>(R.id.setoredit_profile).performClick()
        assertEquals("https://channel.example/old", v<EditText>(R.id.profile_channel).text.toString())
        v<EditText>(R.id.profile_channel).setText("no link")
        v<View>(R.id.setoredit_profile).performClick()
        // With activity checking on, starting an intent that nothing resolves throws instead of
        // passing silently. The unopenable link therefore reaches the incorrect-link alert, and
        // nothing is recorded as started.
        shadowOf(main.application).checkActivities(true)
        v<View>(R.id.profile_channel_cta).performClick()
        assertEquals(string(R.string.incorrect_link_message), dialogMessage())
        assertNull(started())
    }

    @Test
    fun ownVideosOpenAnalyseModeAndAnEmptyIdOpensNothing() {
        open(video = "own1")
        assertNull(addFromPromoteTab(tab, ""))
        assertEquals(View.GONE, v<View>(R.id.no_content).visibility)
        val list = v<RecyclerView>(R.id.videos_list)
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val analyse = started()!!
        assertEquals(AddVideoActivity::class.java.name, analyse.component!!.className)
        assertEquals("own1", analyse.getStringExtra("VIDEO_ID"))
        // Tapping one of the user's own videos opens AddVideoActivity for that id with JUST_DATA
        // set.
        assertTrue(analyse.getBooleanExtra("JUST_DATA", false))
    }
}
