/*
 * Drives AddVideoActivity under Robolectric against the store AppTest provides: tests seed a user
 * with signIn and videos with video, open the screen by VIDEO_ID, adding JUST_DATA for analyse
 * mode, tap buttons and list dialogs, then read stored fields back with doc. Helpers reset
 * ShadowDialog before a tap, so the alert awaited is the one that tap raised.
 */
package fenrotix.apps.videopromoter

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.user.utils.UserUtils
import fenrotix.apps.videopromoter.activities.AddVideoActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class AddVideoTest : AppTest() {
    private fun open(id: String, analyse: Boolean = false): AddVideoActivity {
        // Config is fetched before setup, so the screen starts with it.
        runBlocking { UserUtils.getConfigData() }
        val i = Intent().putExtra("VIDEO_ID", id)
        if (analyse) i.putExtra("JUST_DATA", true)
        return Robolectric.buildActivity(AddVideoActivity::class.java, i).setup().get()
    }

    /**
     * Template form of a stored field, so numbers, booleans and lists compare as text, e.g. a
     * one-item list reads [vidA].
     */
    private fun f(c: String, id: String, field: String) = "${doc(c, id).get(field)}"

    private fun AddVideoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The tap opens an alert with a list; clicking row pos picks that option.
     */
    private fun pick(a: AddVideoActivity, spinner: Int, pos: Int) {
        a.findViewById<View>(spinner).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, pos, 0)
    }

    private fun yes() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()

    /**
     * Every seeded video lasts 60 seconds; seen is written as current_View.
     */
    private fun video(id: String, owner: String, views: Int, seen: Int, active: Boolean, canEnable: Boolean = false) {
        db.collection("videos").document(id).set(mapOf("id" to id, "user_Id" to owner, "duration" to 60, "views" to views,
            "current_View" to seen, "active" to active, "can_enable" to canEnable))
    }

    private fun done(a: AddVideoActivity): String {
        // Reset first, or an older alert could be read as this tap's answer.
        ShadowDialog.reset()
        a.findViewById<View>(R.id.done).performClick()
        return alert()
    }

    private fun alert(): String {
        waitUntil { showingDialog() is AlertDialog }
        return dialogMessage()
    }

    @Test
    fun promoteTabAddFormDoneCreatesPromotionAndTakesCoins() {
        // Views option 2 with time option 1 costs 600, so 1000 coins drop to 400 and vidA joins
        // the user's videos.
        val me = signIn("amy", coins = 1000)
        val form = addFromPromoteTab(promoteTab(), "vidA")!!
        // The + dialog opens the add form, not analyse mode.
        assertFalse(form.hasExtra("JUST_DATA"))
        val a = Robolectric.buildActivity(AddVideoActivity::class.java, form).setup().get()
        pick(a, R.id.views_spinner, 2)
        pick(a, R.id.time_spinner, 1)
        assertEquals("600", a.text(R.id.cost))
        a.findViewById<View>(R.id.done).performClick()
        waitUntil { a.isFinishing }
        // Fields are joined as text, e.g. true 100 60 for active, views and duration.
        assertEquals("true 100 60", listOf("active", "views", "duration").joinToString(" ") { f("videos", "vidA", it) })
        assertEquals("400 [vidA]", f("users", me, "coins") + " " + f("users", me, "videos"))
    }

    @Test
    fun doneRefusesShortCoinsPromotedVideoAndPlayerError() {
        signIn("bob", coins = 112)
        video("vidB", "someone", 10, 0, true)
        val a = open("vidB")
        // 112 coins against a cost of 112 are refused; at 113 the coin check passes and the active
        // video of another owner is refused next.
        assertEquals("112", a.text(R.id.cost))
        assertEquals(string(R.string.min_credit_not_available), done(a))
        UserUtils.userData.coins = 113
        assertEquals("This video is already promoted", done(a))
        // With both a player error and an active video, the player-error message is the one shown.
        a.playerError = "VIDEO_NOT_FOUND"
        assertEquals(string(R.string.no_youtube_video_available), done(a))
    }

    @Test
    fun analyseShowsDataAndDeleteRefunds() {
        val me = signIn("cat", coins = 5)
        video("vidC", me, 50, 20, true)
        val a = open("vidC", true)
        waitUntil { a.text(R.id.seen_data) == "20/50" }
        // 20 views seen of a 60-second video gives 20 × 60 = 1200.
        assertEquals("1200", a.text(R.id.duration_data))
        a.findViewById<View>(R.id.delete_video).performClick()
        // The delete dialog names 180 coins, which the refund adds to 5, giving 185.
        assertEquals(string(R.string.delete_video_msg).format(180), dialogMessage())
        yes()
        waitUntil { a.isFinishing }
        assertTrue(!doc("videos", "vidC").exists())
        assertEquals("185", f("users", me, "coins"))
    }

    @Test
    fun promoteAgainAddsViewsToTheVideo() {
        val me = signIn("dan", coins = 1000)
        video("vidD", me, 50, 20, true)
        db.collection("users").document(me).update("videos", listOf("vidD"))
        val a = open("vidD", true)
        waitUntil { a.text(R.id.seen_data) == "20/50" }
        a.findViewById<View>(R.id.promote_again).performClick()
        assertEquals(string(R.string.promote_again_msg), dialogMessage())
        yes()
        waitUntil { a.findViewById<View>(R.id.add_video).visibility == View.VISIBLE }
        // The existing video keeps its 60 seconds, so the time choice is hidden.
        assertEquals("60", a.text(R.id.time_duration))
        assertEquals(View.GONE, a.findViewById<View>(R.id.time_spinner).visibility)
        pick(a, R.id.views_spinner, 0)
        // Views option 0 costs 150: the target grows from 50 to 75 and coins drop from 1000 to
        // 850.
        assertEquals("150", a.text(R.id.cost))
        a.findViewById<View>(R.id.done).performClick()
        waitUntil { a.isFinishing }
        assertEquals("75", f("videos", "vidD", "views"))
        assertEquals("850 [vidD]", f("users", me, "coins") + " " + f("users", me, "videos"))
    }

    @Test
    fun finishedInactiveAndUnknownVideos() {
        val me = signIn("eve")
        video("done", me, 10, 10, false)
        var a = open("done", true)
        waitUntil { a.text(R.id.seen_data) == "10/10" }
        a.findViewById<View>(R.id.views_incomplete).performClick()
        assertEquals(string(R.string.views_incomplete_msg), dialogMessage())
        a.findViewById<View>(R.id.delete_video).performClick()
        // A fully seen inactive video refunds 0.
        assertEquals(string(R.string.delete_video_msg).format(0), dialogMessage())
        video("off", me, 10, 3, false, canEnable = true)
        a = open("off", true)
        waitUntil { a.findViewById<View>(R.id.enable_again).visibility == View.VISIBLE }
        assertEquals(View.GONE, a.findViewById<View>(R.id.promote_again).visibility)
        // With the document gone, enabling must fail with an alert and leave no progress dialog
        // up.
        db.collection("videos").document("off").delete()
        ShadowDialog.reset()
        a.findViewById<View>(R.id.enable_again).performClick()
        alert()
        assertFalse(progressShowing())
        video("off", me, 10, 3, false, canEnable = true)
        a.findViewById<View>(R.id.enable_again).performClick()
        waitUntil { a.isFinishing }
        assertEquals(true, doc("videos", "off").get("active"))
        // An id with no document ends in the load-error alert.
        open("nope", true)
        assertEquals(string(R.string.error_in_loading_data), alert())
    }
}
