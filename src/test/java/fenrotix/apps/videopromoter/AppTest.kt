/*
 * Base for the Robolectric tests: before each test auth is signed out, UserUtils state is reset
 * and the videos collection emptied; after each, the main looper is run until quiet and
 * setServerField changes are undone. Helpers sign users in through UserUtils, read documents at
 * once, drive MainActivity's Promote tab and poll the main looper with a timeout.
 */
package fenrotix.apps.videopromoter

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.coins.HomeFragment
import app.user.utils.UserUtils
import com.android.billingclient.api.StoreStandIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import fenrotix.apps.videopromoter.activities.MainActivity
import fenrotix.apps.videopromoter.data.ConfigData
import fenrotix.apps.videopromoter.data.UserData
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Shared set-up for the app's tests: a clean app state per test, sign-in through the app's own
 * UserUtils, and waiting for its coroutines, which post back to the main looper.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()
    /**
     * Undo actions, run newest first: setting a field from 1 to 2 and then to 3 restores 2, then
     * 1, ending at the first old value.
     */
    private val restore = ArrayList<() -> Unit>()

    @Before
    fun resetApp() {
        FirebaseAuth.getInstance().signOut()
        UserUtils.reloadAuth()
        UserUtils.userData = UserData()
        UserUtils.configData = ConfigData()
        UserUtils.videoList.clear()
        UserUtils.duplicateVideos.clear()
        UserUtils.lastVideoExists = true
        StoreStandIn.reset()
        // Task.getResult throws unless the task is complete, so these reads need the store to
        // answer at once.
        db.collection("videos").get().result.documents.forEach { db.collection("videos").document(it.id).delete() }
        db.collection("version").document("last_video").delete()
    }

    /** Lets the app's work still running settle, so it can't reach into the next test. */
    @After
    fun restoreServer() {
        // Stops after five idle checks in a row, at least 200 ms of quiet; a busy check restarts
        // the count.
        var quiet = 0
        while (quiet < 5) {
            quiet = if (shadowOf(Looper.getMainLooper()).isIdle) quiet + 1 else 0
            idle()
            Thread.sleep(40)
        }
        restore.asReversed().forEach { it() }
    }

    /** Sets a field of a server document for this test only. */
    fun setServerField(collection: String, document: String, field: String, value: Any?) {
        // A missing field reads as null, so its undo writes null.
        val old = doc(collection, document).get(field)
        db.collection(collection).document(document).update(field, value)
        restore.add { db.collection(collection).document(document).update(field, old) }
    }

    fun doc(collection: String, document: String): DocumentSnapshot =
        db.collection(collection).document(document).get().result

    /**
     * Three dot-separated parts with a JSON payload in URL-safe Base64 without padding, the JWT
     * encoding; the outer parts are fixed text.
     */
    fun idToken(sub: String, name: String) = "h." + Base64.encodeToString(
        """{"sub":"$sub","name":"$name","email":"$name@mail.example","picture":"https://pic.example/$name.png"}""".toByteArray(),
        Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) + ".s"

    /** What Google sign-in hands back to MainActivity for this user. */
    fun signInResult(sub: String, name: String): Intent = Intent()
        .putExtra("googleSignInAccount", GoogleSignInAccount.zaa(sub, idToken(sub, name), "$name@mail.example", name,
            null, null, null, Long.MAX_VALUE / 1000, sub, emptySet()))
        .putExtra("googleSignInStatus", Status.RESULT_SUCCESS)

    /** Signs a new user in through UserUtils, as MainActivity does, and returns the user's id. */
    fun signIn(name: String, referCode: String = "", coins: Int = 0, consent: Boolean = true): String {
        UserUtils.reloadAuth()
        UserUtils.userData = UserData()
        // nanoTime is appended to the subject, so the same name signed in twice gives two users.
        runBlocking { UserUtils.signIn(GoogleAuthProvider.getCredential(idToken(name + System.nanoTime(), name), null), referCode) }
        val id = UserUtils.userData.id
        // Coins add to whatever sign-in granted: 1000 requested with 0 granted stores 1000.
        db.collection("users").document(id).update("coins", coins + UserUtils.userData.coins, "consent_accepted", consent)
        // Reloads the stored document so UserUtils matches the server; the id is set by hand.
        UserUtils.userData = doc("users", id).toObject(UserData::class.java)!!.apply { this.id = id }
        return id
    }

    /** MainActivity of the signed-in user, switched to the Promote tab. */
    fun promoteTab(): HomeFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab fragments go by tag: 1 is the starting tab, 2 the Promote tab.
        waitUntil { main.supportFragmentManager.findFragmentByTag("1")?.view != null }
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_promote
        return (main.supportFragmentManager.findFragmentByTag("2") as HomeFragment).also { waitUntil { it.isVisible } }
    }

    /** Types [id] into the Promote tab's + dialog and taps Add; returns the activity that this started. */
    fun addFromPromoteTab(tab: HomeFragment, id: String): Intent? {
        tab.requireView().findViewById<View>(R.id.add_video).performClick()
        // Called only to wait until the dialog is showing; its text is ignored.
        dialogMessage()
        val dialog = showingDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.edit1)!!.setText(id)
        dialog.getButton(BUTTON_POSITIVE).performClick()
        // Once the dialog has closed, the next started intent is read; null if there is none.
        waitUntil { showingDialog() == null }
        return shadowOf(tab.requireActivity()).nextStartedActivity
    }

    /**
     * Polls every 10 ms, running queued main-looper work before each check so posted coroutine
     * results land; throws timed out after timeoutMs, 10 s by default.
     */
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /**
     * An always-true condition: runs the main looper once and returns.
     */
    fun idle() = waitUntil { true }

    /** The message of the latest alert, once one is showing. */
    fun dialogMessage(): String {
        // Waits for a showing androidx alert, so a framework dialog on top blocks until timeout; a
        // missing message view reads as the text null.
        waitUntil { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)?.text.toString()
    }

    /**
     * Looks at every dialog shown so far, not just the latest.
     */
    fun progressShowing() = ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing }

    fun showingDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun string(id: Int): String = org.robolectric.RuntimeEnvironment.getApplication().getString(id)
}
