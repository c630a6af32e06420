/*
 * Robolectric tests of the main screen. Each test seeds users and config, starts MainActivity and
 * drives it as a user would, then checks views, dialogs and the stored user documents. Google
 * sign-in runs without its real UI: the test takes the activity launch that the sign-in button
 * makes and hands a result straight back to MainActivity. A screen counts as loaded once the
 * fragment tagged "1" exists, so most checks wait for that first.
 */
package fenrotix.apps.videopromoter

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.user.utils.UserUtils
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.Status
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import fenrotix.apps.videopromoter.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

class MainScreenTest : AppTest() {
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Blocks until the fragment tagged "1" has been added, which the tests treat as the end of
     * loading.
     */
    private fun loaded(activity: MainActivity) = waitUntil { activity.supportFragmentManager.findFragmentByTag("1") != null }

    private fun coins(activity: MainActivity) = activity.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.coins).text.toString()

    @Test
    fun signInCreatesUserAppliesReferralAndShowsSignedInScreen() {
        val friend = signIn("bob")
        // The referrer's code is read before resetApp so that it can still be typed into the
        // signed-out screen of the fresh app.
        val code = doc("users", friend).getString("referral_code")!!
        resetApp()
        val activity = start()
        activity.findViewById<EditText>(R.id.referal_code).setText(code)
        // The click goes to the sign-in button's first child rather than to the button itself.
        activity.findViewById<SignInButton>(R.id.google_signin).getChildAt(0).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // The launched sign-in request is answered directly with a successful result for a new
        // account, in place of the real Google flow.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, signInResult("carol-sub", "carol"))
        loaded(activity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.signed_in_view).visibility)
        val user = doc("users", UserUtils.userData.id)
        assertEquals("carol", user.getString("name"))
        // A new user is expected to get an 8-character code. The referral must credit 300 coins
        // both to the new user and to the referrer.
        assertEquals(8, user.getString("referral_code")!!.length)
        assertEquals(300, user.get("coins"))
        assertEquals(300, doc("users", friend).get("coins"))
        assertEquals("300", coins(activity))
    }

    @Test
    fun failedSignInShowsTheErrorAlert() {
        val activity = start()
        activity.findViewById<SignInButton>(R.id.google_signin).getChildAt(0).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // A cancelled result carrying a cancelled status must leave the signed-out view showing
        // and raise the sign-in error alert.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED,
            android.content.Intent().putExtra("googleSignInStatus", Status.RESULT_CANCELED))
        assertEquals(string(R.string.signin_error), dialogMessage())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.signed_out_view).visibility)
    }

    @Test
    fun signedInScreenShowsProfileCoinsAndTabs() {
        signIn("dora", coins = 120)
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        loaded(c.get())
        // Recreating the loaded activity checks that the tabs, profile header and coins are
        // rebuilt after a configuration change, and not only on first start.
        val activity = c.recreate().get()
        waitUntil { !progressShowing() }
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_promote
        idle()
        // All three tagged fragments must exist, and after the promote item is picked only the one
        // tagged "2" may be visible.
        assertEquals(listOf(false, true, false), listOf("1", "2", "3").map { activity.supportFragmentManager.findFragmentByTag(it)!!.isVisible })
        val header = activity.findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
        assertEquals("dora", header.findViewById<TextView>(R.id.profile_name).text.toString())
        assertEquals("dora@mail.example", header.findViewById<TextView>(R.id.profile_email).text.toString())
        assertEquals("120", coins(activity))
        assertEquals(3, activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.size())
        // Passes when no dialog is showing, and also when a dialog shows without a message.
        assertNull(showingDialog()?.findViewById<TextView>(android.R.id.message)?.text)
    }

    @Test
    fun coinsTabConsentAndVirtualDeviceFollowConfigAndUser() {
        // With in-app purchases off in the config, the bottom menu must lack the coins item, and a
        // user without consent gets the consent dialog.
        setServerField("version", "config", "iapEnabled", false)
        signIn("eve", consent = false)
        val activity = start()
        loaded(activity)
        assertNull(activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.action_others))
        assertEquals(string(R.string.consent_dialog_msg), dialogMessage())

        setServerField("version", "config", "disable_virtual_text", true)
        // An emulator model name together with disable_virtual_text makes the second start show
        // the virtual-device message.
        ShadowBuild.setModel("Android SDK built for x86")
        val virtual = start()
        assertEquals(string(R.string.virtual_device_msg), dialogMessage())
        // The pause lets any pending load finish, so a missing fragment shows that loading was
        // stopped rather than not yet done.
        Thread.sleep(300)
        idle()
        assertNull(virtual.supportFragmentManager.findFragmentByTag("1"))
    }

    @Test
    fun configLoadFailureAlertsInsteadOfHanging() {
        signIn("gil")
        // A null ad_config must end in the loading-error alert with the progress indicator hidden,
        // not an endless spinner.
        setServerField("version", "config", "ad_config", null)
        start()
        assertEquals(string(R.string.error_in_loading_data), dialogMessage())
        assertFalse(progressShowing())
    }

    @Test
    fun userDataLoadFailureAlertsAndItsButtonRetries() {
        val id = signIn("fay")
        val name = doc("users", id).getString("name")
        // Deleting the user document makes the first load fail. The document is restored before
        // the alert's positive button is pressed, so the retry succeeds and the header fills in.
        db.collection("users").document(id).delete()
        val activity = start()
        assertEquals(string(R.string.error_in_loading_data), dialogMessage())
        db.collection("users").document(id).set(mapOf("name" to name, "email" to "fay@mail.example"))
        (showingDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val header = activity.findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
        waitUntil { header.findViewById<TextView>(R.id.profile_name).text.toString() == "fay" }
        assertTrue(UserUtils.signedIn)
    }
}
