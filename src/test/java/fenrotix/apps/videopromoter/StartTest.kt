/*
 * Robolectric tests of app start. launch() builds OnBoardingActivity with the MAIN/LAUNCHER
 * intent, and each test checks where that leads: to the onboarding pages, straight to
 * MainActivity, or to an update prompt driven by the stored stable version.
 */
package fenrotix.apps.videopromoter

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AlertDialog
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.user.utils.UserUtils
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import fenrotix.apps.videopromoter.activities.MainActivity
import fenrotix.apps.videopromoter.activities.OnBoardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {
    private fun launch() = Robolectric.buildActivity(OnBoardingActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    @Test
    fun launcherShowsOnboardingPagesAndSkipOpensMain() {
        val activity = launch()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        // At least three onboarding pages are expected, with the dot indicator visible.
        assertTrue(pager.adapter!!.count >= 3)
        assertEquals(View.VISIBLE, activity.findViewById<WormDotsIndicator>(R.id.dots_indicator).visibility)
        pager.currentItem = 1
        idle()
        assertEquals(1, pager.currentItem)
        // Skip is pressed from a page other than the first, and it must start MainActivity and
        // finish the onboarding screen.
        activity.onSkipClicked(pager)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signedInUserGoesStraightToMain() {
        signIn("ann")
        val activity = launch()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun updatePromptOnlyForANewerStableVersion() {
        // A stored versionId of 45 must prompt with the stored message, while 44 must not.
        setServerField("version", "stable_version", "versionId", 45)
        val a = launch()
        assertEquals(doc("version", "stable_version").getString("message"), dialogMessage())
        // Activity checking makes unresolvable intents fail, so a browser for https views is
        // registered before the update button is pressed.
        shadowOf(a.application).checkActivities(true)
        val web = ComponentName("web.example", "web.example.Browser")
        shadowOf(a.packageManager).addActivityIfNotPresent(web)
        shadowOf(a.packageManager).addIntentFilterForActivity(web, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        (showingDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("https", shadowOf(a).nextStartedActivity.data!!.scheme)
        // Clears the record of shown dialogs, so the final check cannot find the first launch's
        // prompt.
        ShadowDialog.reset()
        setServerField("version", "stable_version", "versionId", 44)
        launch()
        // Gives the version lookup time to finish before the test asserts that no prompt appeared.
        Thread.sleep(200)
        idle()
        assertNull(showingDialog())
    }
}
