/*
 * Robolectric tests of the side-menu destinations and of the prompts MainActivity raises on its
 * own. Most tests start a loaded MainActivity through main(), pick a drawer item with pick(), then
 * build the launched activity with open(), so each screen runs on the exact intent the menu
 * produced. Dialog buttons are pressed through button(), which idles the main looper so that the
 * work a click posts has run before the next assertion.
 */
package fenrotix.apps.videopromoter

import android.app.Activity
import android.content.ClipboardManager
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.CheckBox
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.user.utils.UserUtils
import com.codemybrainsout.ratingdialog.RatingDialog
import com.codemybrainsout.ratingdialog.R.id as rd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.Timestamp
import fenrotix.apps.videopromoter.activities.ConsentActivity
import fenrotix.apps.videopromoter.activities.MainActivity
import fenrotix.apps.videopromoter.activities.ShareActivity
import fenrotix.apps.videopromoter.data.VideoData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo

class MenuTest : AppTest() {
    private fun main(): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { a.supportFragmentManager.findFragmentByTag("1") != null }
        return a
    }

    /**
     * Calls the activity's own menu handler with the real menu item, then returns the next
     * activity it started, or null if it started none.
     */
    private fun MainActivity.pick(id: Int): Intent? {
        onNavigationItemSelected(findViewById<NavigationView>(R.id.navigation_view).menu.findItem(id))
        return shadowOf(this).nextStartedActivity
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(i: Intent) =
        Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<T>, i).setup().get()

    private fun button(which: Int) {
        (showingDialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    @Test
    fun adsModesLabelledCheckedAndSaved() {
        val id = signIn("ann")
        // Starting in mode 2 with a count of 4 lets the test show that saving mode 3 resets the
        // count to 0.
        db.collection("users").document(id).update("ad_mode", 2, "ad_count", 4)
        val ads = open<Activity>(main().pick(R.id.configure_ads)!!)
        // The mode 2 label is expected to be the ads_mode format string filled with 5 and 6.
        assertEquals(String.format(string(R.string.ads_mode), 5, 6), ads.findViewById<RadioButton>(R.id.mode_2).text)
        assertTrue(ads.findViewById<RadioButton>(R.id.mode_2).isChecked)
        ads.findViewById<RadioButton>(R.id.mode_3).performClick()
        ads.findViewById<Button>(R.id.select).performClick()
        assertTrue(ads.isFinishing)
        waitUntil { doc("users", id).get("ad_mode") == 3 }
        assertEquals(0, doc("users", id).get("ad_count"))
    }

    @Test
    fun adsWithFewerThanThreeEntriesFinishesAtOnce() {
        signIn("ann")
        // A config holding a single ad entry has fewer than three, so the ads screen must close
        // right after opening.
        setServerField("version", "config", "ad_config", listOf(mapOf("ads" to 3, "hrs" to 1)))
        assertTrue(open<Activity>(main().pick(R.id.configure_ads)!!).isFinishing)
    }

    @Test
    fun consentFromMainDialogSavesServerTime() {
        val id = signIn("ann", consent = false)
        val main = main()
        assertEquals(string(R.string.consent_dialog_msg), dialogMessage())
        button(BUTTON_POSITIVE)
        // Positive on the consent dialog starts ConsentActivity, which is then built from that
        // very intent.
        val c = open<ConsentActivity>(shadowOf(main).nextStartedActivity)
        val done = c.findViewById<Button>(R.id.done)
        val agree = c.findViewById<CheckBox>(R.id.agree)
        // Done follows the checkbox: it starts disabled, is enabled after one tick and is disabled
        // again after unticking.
        assertFalse(done.isEnabled)
        agree.performClick()
        assertTrue(done.isEnabled)
        agree.performClick()
        assertFalse(done.isEnabled)
        agree.performClick()
        done.performClick()
        waitUntil { c.isFinishing }
        assertEquals(true, doc("users", id).get("consent_accepted"))
        assertTrue(doc("users", id).get("consent_accepted_date") is Timestamp)
    }

    @Test
    fun consentBackWithoutConsentAsks() {
        signIn("ann", consent = false)
        val c = Robolectric.buildActivity(ConsentActivity::class.java).setup().get()
        // Backing out without consent asks first. Positive keeps the screen open, and negative
        // lets it finish.
        c.onBackPressed()
        assertEquals(string(R.string.consent_dialog_msg), dialogMessage())
        button(BUTTON_POSITIVE)
        assertFalse(c.isFinishing)
        c.onBackPressed()
        dialogMessage()
        button(BUTTON_NEGATIVE)
        assertTrue(c.isFinishing)
    }

    @Test
    fun shareShowsCopiesAndSharesCode() {
        signIn("ann")
        val code = UserUtils.userData.referral_code
        val share = open<ShareActivity>(main().pick(R.id.share)!!)
        assertEquals(code, share.findViewById<TextView>(R.id.referal_code).text.toString())
        // The handlers are called directly with a new View, and the copied clip must hold exactly
        // the referral code.
        share.onCopyLink(View(share))
        val clip = share.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(code, clip.getItemAt(0).text)
        share.onShareNow(View(share))
        // Sharing goes through a chooser whose wrapped ACTION_SEND intent carries text containing
        // the code.
        val chooser = shadowOf(share).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(code))
    }

    @Test
    fun languageIsStoredAndTheReopenedMainScreenShowsIt() {
        signIn("ann")
        val intent = main().pick(R.id.language)!!
        val lang = open<Activity>(intent)
        val list = lang.findViewById<ListView>(R.id.language_list)
        // Clicking list position 1 must store "es" under Language in the languagepreference file.
        list.performItemClick(null, 1, 1)
        assertEquals("es", lang.getSharedPreferences("languagepreference", 0).getString("Language", null))
        // The main screen is rebuilt from the intent that the language screen launched, so its
        // menus must come back in Spanish.
        val c = Robolectric.buildActivity(MainActivity::class.java, shadowOf(lang).nextStartedActivity).setup()
        c.newIntent(Intent())
        val again = c.get()
        assertEquals("Idioma", again.findViewById<NavigationView>(R.id.navigation_view).menu.findItem(R.id.language).title)
        assertEquals("Ver", again.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.action_view).title)
        // Reopening the language screen with the same intent must show the stored choice checked
        // at position 1.
        assertEquals(1, open<Activity>(intent).findViewById<ListView>(R.id.language_list).checkedItemPosition)
    }

    @Test
    fun privacyPolicyAndContactLinks() {
        signIn("ann")
        val main = main()
        val web = main.pick(R.id.privacy_policy)!!
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https", web.data!!.scheme)
        val mail = main.pick(R.id.contact_us)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
    }

    @Test
    fun deleteAccountAsksThenDeletesVideosAndUser() {
        val id = signIn("ann", coins = 500)
        // A video owned by the user is stored first, so the test can show that deletion removes
        // the user's videos as well as the user document.
        runBlocking { UserUtils.setVideoData(VideoData(id = "vid1", duration = 45, views = 25), false) }
        val main = main()
        main.pick(R.id.delete_account)
        assertEquals(string(R.string.delete_account_msg), dialogMessage())
        button(BUTTON_POSITIVE)
        waitUntil { main.findViewById<View>(R.id.signed_out_view).visibility == View.VISIBLE }
        assertFalse(doc("users", id).exists())
        assertFalse(doc("videos", "vid1").exists())
    }

    @Test
    fun logOutShowsSignedOutScreen() {
        signIn("ann")
        val main = main()
        main.pick(R.id.logout)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.signed_out_view).visibility)
        assertFalse(UserUtils.signedIn)
    }

    /**
     * Returns the newest rating dialog that is still showing, or null when there is none.
     */
    private fun rating() = ShadowDialog.getShownDialogs().filterIsInstance<RatingDialog>().lastOrNull { it.isShowing }

    /**
     * Writes ratingLastShown as now minus daysAgo whole days; for 3 days that is 3 × 86,400,000 =
     * 259,200,000 ms back. commit() writes synchronously, so the value is in place before the next
     * lifecycle step reads it.
     */
    private fun lastShown(daysAgo: Int, a: Activity) = a.getSharedPreferences("languagepreference", 0).edit()
        .putLong("ratingLastShown", System.currentTimeMillis() - daysAgo * 86_400_000L).commit()

    @Test
    fun highRatingSavedOpensStoreAndStopsPrompt() {
        val id = signIn("ann")
        val c = Robolectric.buildActivity(MainActivity::class.java)
        // The timestamp is written before setup, so the check made while the activity starts
        // already sees a date three days old.
        lastShown(3, c.get())
        val main = c.setup().get()
        waitUntil { main.supportFragmentManager.findFragmentByTag("1") != null }
        // Setting four stars is expected to open the store page for this package and to save
        // feedback "4.0" with rating_clicked set to true.
        rating()!!.findViewById<RatingBar>(rd.dialog_rating_rating_bar)!!.rating = 4f
        assertEquals("market://details?id=${main.packageName}", shadowOf(main).nextStartedActivity.dataString)
        waitUntil { doc("users", id).get("rating_clicked") == true }
        assertEquals("4.0", doc("users", id).getString("feedback"))
        lastShown(3, main)
        // Even with the date set three days back again, a resume after a rating has been given
        // must not prompt.
        c.pause().resume()
        assertNull(rating())
    }

    @Test
    fun ratingOnlyAfterTwoDaysAndAnOpenAndLowRatingFeedback() {
        val id = signIn("ann")
        val c = Robolectric.buildActivity(ShareActivity::class.java).setup()
        assertNull(rating())
        lastShown(1, c.get())
        val shown = c.get().getSharedPreferences("languagepreference", 0).getLong("ratingLastShown", 0)
        // Each condition is tried alone: one day old with an open counted, then three days old
        // with no open. Neither may prompt, and a prompt that does not show must leave
        // ratingLastShown unchanged.
        UserUtils.openCount = 1
        c.pause().resume()
        assertNull(rating())
        assertEquals(shown, c.get().getSharedPreferences("languagepreference", 0).getLong("ratingLastShown", 0))
        lastShown(3, c.get())
        UserUtils.openCount = 0
        c.pause().resume()
        assertNull(rating())
        UserUtils.openCount = 1
        c.pause().resume()
        val dialog = rating()!!
        // A two-star rating leads to the feedback form, whose submitted text must replace the
        // feedback field.
        dialog.findViewById<RatingBar>(rd.dialog_rating_rating_bar)!!.rating = 2f
        dialog.findViewById<EditText>(rd.dialog_rating_feedback)!!.setText("Too many ads")
        dialog.findViewById<View>(rd.dialog_rating_button_feedback_submit)!!.performClick()
        waitUntil { doc("users", id).getString("feedback") == "Too many ads" }
        assertEquals(true, doc("users", id).get("rating_clicked"))
    }

    @Test
    fun deviceTokenAndInfoSavedAfterLoad() {
        val id = signIn("ann")
        main()
        waitUntil { doc("users", id).getString("active_fcm_token") != null }
        val d = doc("users", id)
        // The active token is expected to be the only entry in fcm_tokens. This device's info goes
        // to allowed_deviceInfo, while blocked_deviceInfo stays empty.
        assertEquals(listOf(d.get("active_fcm_token")), d.get("fcm_tokens"))
        assertTrue((d.get("allowed_deviceInfo") as List<*>).single().toString().contains("MODEL:" + Build.MODEL))
        assertEquals(emptyList<Any>(), d.get("blocked_deviceInfo"))
        // With an emulator model, the same registration must put the single device entry in
        // blocked_deviceInfo instead.
        ShadowBuild.setModel("Emulator")
        val virtual = signIn("bob")
        main()
        waitUntil { (doc("users", virtual).get("blocked_deviceInfo") as List<*>?)?.size == 1 }
        assertEquals(emptyList<Any>(), doc("users", virtual).get("allowed_deviceInfo"))
    }

    @Test
    fun oneConnectivityDialogWhileOfflineClosedWhenBack() {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = c.get()
        val cm = shadowOf(main.getSystemService(ConnectivityManager::class.java))
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
        // The broadcast is sent sticky, so a receiver registered again on resume gets the offline
        // intent again. The count after pause and resume checks that this does not stack a second
        // dialog.
        main.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true))
        assertEquals(string(R.string.please_enable_internet), dialogMessage())
        c.pause().resume()
        idle()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Once the network reports connected, an ordinary broadcast must close the open alert.
        main.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertNull(ShadowDialog.getShownDialogs().firstOrNull { it.isShowing })
    }
}
