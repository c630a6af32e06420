/*
 * Exercises coins features: MainActivity's Coins tab, MoneyActivity product lists fed by
 * StoreStandIn offers, paid and unpaid purchases, and MoPub rewarded-video callbacks reached by
 * reflection. Results are checked in alerts, the toolbar coin count and the stored user document.
 */
package fenrotix.apps.videopromoter

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.coins.CoinsFragment
import app.user.utils.UserUtils
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StoreStandIn
import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideoManager
import fenrotix.apps.videopromoter.activities.AdsActivity
import fenrotix.apps.videopromoter.activities.MainActivity
import fenrotix.apps.videopromoter.activities.MoneyActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CoinsTest : AppTest() {
    private fun coinsTab(): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { a.supportFragmentManager.findFragmentByTag("1") != null }
        // action_others opens the Coins tab; idle lets its fragment come up.
        a.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_others
        idle()
        return a
    }

    private fun alert(click: () -> Unit): String {
        // Reset first so the alert awaited is the one this click raises.
        ShadowDialog.reset()
        click()
        waitUntil { showingDialog() is AlertDialog }
        return dialogMessage()
    }

    /**
     * The boolean extra, BUY_COINS in these tests, chooses which fragment MoneyActivity shows.
     */
    private fun money(extra: String): MoneyActivity {
        runBlocking { UserUtils.getConfigData() }
        return Robolectric.buildActivity(MoneyActivity::class.java, Intent().putExtra(extra, true)).setup().get()
    }

    private fun list(a: MoneyActivity): RecyclerView {
        val list = a.findViewById<RecyclerView>(R.id.in_app_purchase_list)
        waitUntil { list.adapter != null }
        // RecyclerView makes row views only during layout, so measure and layout are forced to
        // give rows to tap.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return list
    }

    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun coinsTabOpensScreensAndWatchAdsAnswers() {
        val me = signIn("fay")
        val a = coinsTab()
        a.tap(R.id.buy_coins)
        val buy = shadowOf(a).nextStartedActivity
        assertEquals(MoneyActivity::class.java.name, buy.component!!.className)
        val m = Robolectric.buildActivity(MoneyActivity::class.java, buy).setup().get()
        // With no offers the buy screen shows its error and a retry; once an offer exists, retry
        // shows the list.
        waitUntil { m.findViewById<View>(R.id.in_app_error).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, m.findViewById<View>(R.id.try_again).visibility)
        StoreStandIn.offer("inapp", "coins_500", "500", "500 coins", "$1")
        m.findViewById<View>(R.id.try_again).performClick()
        waitUntil { m.findViewById<View>(R.id.in_app_purchase_list).visibility == View.VISIBLE }
        a.tap(R.id.ad_config)
        assertEquals(AdsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(string(R.string.error_ad), alert { a.tap(R.id.watch_ads) })
        // An expiry 600000 ms ahead shows as a 10-minute wait.
        db.collection("users").document(me).update("show_video_ad_expiry_time", System.currentTimeMillis() + 600_000)
        assertEquals("Please wait 10 minutes before watching another video", alert { a.tap(R.id.watch_ads) })
        a.tap(R.id.rate_us)
        waitUntil { ShadowDialog.getLatestDialog() is RatingDialog }
    }

    @Test
    fun finishedRewardedVideoIsCredited() {
        signIn("gus", coins = 7)
        val a = coinsTab()
        val m = MoPubRewardedVideoManager::class.java
        // Private static fields of MoPubRewardedVideoManager are read by reflection to reach the
        // listener the app registered.
        val manager = m.getDeclaredField("sInstance").apply { isAccessible = true }.get(null)
        val ad = m.getDeclaredField("mVideoListener").apply { isAccessible = true }.get(manager) as MoPubRewardedVideoListener
        // Closing before completion gives nothing; after a completed reward of 20, closing credits
        // 7 + 20 = 27.
        assertEquals("Watch the whole video to earn coins", alert { ad.onRewardedVideoClosed("u") })
        ad.onRewardedVideoCompleted(setOf("u"), MoPubReward.success("coins", 20))
        assertEquals("You earned 20 coins", alert { ad.onRewardedVideoClosed("u") })
        assertEquals("27", a.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.coins).text.toString())
    }

    @Test
    fun boughtCoinsAreVerifiedAndCredited() {
        val me = signIn("hal", coins = 3)
        StoreStandIn.offer("inapp", "coins_500", "500 coins (App)", "500 coins", "$0.99")
        // Without this, the next purchase ends cancelled, as the next test shows.
        StoreStandIn.payNextPurchase()
        val m = money("BUY_COINS")
        val row = list(m).getChildAt(0)
        assertEquals("500 coins", row.findViewById<TextView>(R.id.iap_title).text.toString())
        // The alert joins the amount with the coins_added text; stored and shown coins become 3 +
        // 500 = 503.
        assertEquals("500" + string(R.string.coins_added), alert { row.performClick() })
        assertEquals("503", "${doc("users", me).get("coins")}")
        assertEquals("503", m.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.coins).text.toString())
        // Recreating must restore the one fragment, not add a second: the only tag is BUY_COINS.
        val again = Robolectric.buildActivity(MoneyActivity::class.java, m.intent).setup().recreate().get()
        assertEquals(listOf("BUY_COINS"), again.supportFragmentManager.fragments.map { it.tag })
    }

    @Test
    fun unrecordedAndUnpaidPurchasesAreRefused() {
        signIn("ida")
        StoreStandIn.offer("inapp", "coins_500", "500 coins", "500 coins", "$0.99")
        val m = money("BUY_COINS")
        val row = list(m).getChildAt(0)
        // An unpaid purchase ends in the cancelled message.
        assertEquals(string(R.string.purchasing_cancelled_msg), alert { row.performClick() })
        val f = m.supportFragmentManager.findFragmentByTag("BUY_COINS") as CoinsFragment
        // A Purchase built here rather than by the store, with a token of its own making and an
        // empty signature.
        val fake = Purchase("""{"productId":"coins_500","purchaseToken":"forged"}""", "")
        // Response code 0 is BillingResponseCode.OK, so verification is the step that refuses it.
        assertEquals("Purchase could not be verified",
            alert { f.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), listOf(fake)) })
        // The refusal alert also carries the purchase_incomplete title.
        assertEquals(string(R.string.purchase_incomplete), showingDialog()!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
    }

    @Test
    fun becomeVipCardListsSubscriptionsAndAPaidOneCreditsItsCoins() {
        val me = signIn("jon", coins = 5)
        StoreStandIn.offer("subs", "sub_monthly", "Monthly", "Monthly coin pack", "$4.99")
        StoreStandIn.offer("subs", "coins_500", "500", "500 coins", "$1")
        val a = coinsTab()
        a.tap(R.id.become_vip)
        val vip = shadowOf(a).nextStartedActivity
        // The VIP card starts MoneyActivity with BECOME_VIP set.
        assertEquals(true, vip.getBooleanExtra("BECOME_VIP", false))
        val list = list(Robolectric.buildActivity(MoneyActivity::class.java, vip).setup().get())
        // Two subscription offers are registered, yet the list holds one row.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(string(R.string.purchasing_cancelled_msg), alert { list.getChildAt(0).performClick() })
        StoreStandIn.payNextPurchase()
        // Paid, it credits 900: 5 + 900 = 905, and its purchase token is stored once.
        assertEquals("900" + string(R.string.coins_added), alert { list.getChildAt(0).performClick() })
        assertEquals(905, doc("users", me).get("coins"))
        assertEquals(1, (doc("users", me).get("purchase_tokens") as List<*>).size)
    }
}
