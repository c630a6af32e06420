package fenrotix.apps.videopromoter

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.coins.HomeFragment
import app.user.utils.UserUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import fenrotix.apps.videopromoter.activities.AddVideoActivity
import fenrotix.apps.videopromoter.activities.MainActivity
import fenrotix.apps.videopromoter.data.VideoData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PromoteTabTest : AppTest() {
    private lateinit var main: MainActivity
    private lateinit var tab: HomeFragment
    private lateinit var user: String

    /** A signed-in user with [link] and own [video] opens MainActivity and switches to the Promote tab. */
    private fun open(link: String = "", video: String? = null) {
        user = signIn("ann", coins = 1000)
        video?.let { runBlocking { UserUtils.setVideoData(VideoData(it, duration = 60, views = 5), false) } }
        db.collection("users").document(user).update("channel_link", link)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { main.supportFragmentManager.findFragmentByTag("1")?.view != null }
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_promote
        tab = main.supportFragmentManager.findFragmentByTag("2") as HomeFragment
        waitUntil { tab.isVisible }
    }

    private fun <T : View> v(id: Int): T = tab.requireView().findViewById(id)
    private fun started(): Intent? = shadowOf(main).nextStartedActivity

    private fun assertAnalyse(id: String) = started()!!.let {
        assertEquals(AddVideoActivity::class.java.name, it.component!!.className)
        assertEquals(id, it.getStringExtra("VIDEO_ID"))
        assertTrue(it.getBooleanExtra("JUST_DATA", false))
    }

    @Test
    fun channelLinkIsEditedSavedAndOpened() {
        open()
        assertEquals("ann", v<TextView>(R.id.profile_name).text.toString())
        assertEquals(View.VISIBLE, v<View>(R.id.no_content).visibility)
        val link = "https://channel.example/ann"
        v<EditText>(R.id.profile_channel).setText(link)
        v<View>(R.id.setoredit_profile).performClick()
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
        shadowOf(main.application).checkActivities(true)
        v<View>(R.id.profile_channel_cta).performClick()
        assertEquals(string(R.string.incorrect_link_message), dialogMessage())
        assertNull(started())
    }

    @Test
    fun addButtonDialogAndOwnVideosOpenAnalyseMode() {
        open(video = "own1")
        for (id in listOf("", "typed1")) {
            v<View>(R.id.add_video).performClick()
            dialogMessage()
            val dialog = showingDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.edit1)!!.setText(id)
            dialog.getButton(BUTTON_POSITIVE).performClick()
            waitUntil { showingDialog() == null }
        }
        assertAnalyse("typed1")
        assertNull(started())
        assertEquals(View.GONE, v<View>(R.id.no_content).visibility)
        val list = v<RecyclerView>(R.id.videos_list)
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertAnalyse("own1")
    }
}
