/*
 * Abstract base activity that applies a stored language to its context, sets up analytics, a
 * progress dialog and the IronSource and MoPub SDKs in onCreate, and watches connectivity while
 * resumed. A broadcast receiver registered in onResume and unregistered in onPause shows a
 * non-cancelable dialog when connectivity is lost and calls the subclass's onNetworkAvailable when
 * a network is connected. Each resume also decides, from a stored timestamp and
 * UserUtils.openCount, whether to show a rating dialog. Its callbacks write rating_clicked and
 * feedback into UserUtils.userData and save them on an IO coroutine. progressDialog is created in
 * onCreate, so showProgressMessage and dismissProgress need onCreate to have run first.
 */
package app.addvideo

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.user.utils.UserUtils
import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.ironsource.mediationsdk.IronSource
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.FacebookAdapterConfiguration
import com.mopub.mobileads.IronSourceAdapterConfiguration
import com.mopub.mobileads.VungleAdapterConfiguration
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import fenrotix.apps.videopromoter.R

abstract class BaseActivity : AppCompatActivity() {

    private lateinit var progressDialog: ProgressDialog
    internal lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Null until checkEligibility first runs; after that it holds the stored result, or false if
     * that call threw.
     */
    private var cachedEligibility: Boolean? = null

    private val connectivityReceiver = object : BroadcastReceiver() {
        // Kept so that a later connected broadcast can dismiss the same dialog.
        var noConnectionDialog: AlertDialog? = null
        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
            // Only an explicit EXTRA_NO_CONNECTIVITY shows the dialog, and only while none is
            // showing. Other states that are not connected leave the current dialog untouched.
            if (activeNetwork?.state == NetworkInfo.State.CONNECTED) {
                noConnectionDialog?.dismiss()
                // Runs on every broadcast that finds the active network connected, not only when
                // the state changes from disconnected.
                onNetworkAvailable()
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                && noConnectionDialog?.isShowing != true) {
                // The builder adds no buttons, and showDialog makes the dialog non-cancelable, so
                // only a later connected broadcast removes it.
                noConnectionDialog = showDialog {
                    setTitle(getString(R.string.oops))
                    setMessage(getString(R.string.please_enable_internet))

                }
            }
        }
    }

    /**
     * Applies the caller's builder block, blocks dismissal by back press or outside touch, shows
     * the dialog and returns it so the caller can dismiss it later.
     */
    fun showDialog(dialogBuilder: AlertDialog.Builder.() -> Unit): AlertDialog {
        val builder = AlertDialog.Builder(this)
        builder.dialogBuilder()
        val alertDialog = builder.create()

        alertDialog.let {
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            it.show()
            return alertDialog

        }

    }

    companion object {
        /**
         * When true, onCreate skips MoPub.initializeSdk.
         */
        private var sdkInitSkipped = false
        var launchCount = 0

        // Opens the given store page for this app's package.
        private fun buildStoreIntent(activity: BaseActivity, url: String): Intent {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", url, activity.packageName))
            )
            // NO_HISTORY keeps the store activity out of the back stack once the user leaves it;
            // NEW_DOCUMENT with MULTIPLE_TASK opens it in a separate task.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            return intent
        }

    }

    override fun attachBaseContext(newBase: Context?) {
        val sharedPref = newBase?.getSharedPreferences("languagepreference", MODE_PRIVATE)
        // "no_value" is the sentinel for no saved language; any other value is used as the
        // locale's language code.
        if (sharedPref?.getString("Language", "no_value") != "no_value") {
            val lang = sharedPref?.getString("Language", "") ?: throw NullPointerException()
            val myLocale = Locale(lang)
            val res = newBase!!.resources
            val conf = res.configuration
            conf.setLocale(myLocale)
            // Passing the context built with the chosen locale to super makes this activity's
            // resources resolve in that language.
            val context = newBase.createConfigurationContext(conf)
            super.attachBaseContext(context)
        } else {
            try {
                super.attachBaseContext(newBase)
            } catch (e: IllegalStateException) {
            }
        }
    }

    /**
     * Each activity instance has its own builder; onCreate adds the mediated networks before
     * calling build().
     */
    private val sdkConfigBuilder = SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID")

    /**
     * Dismisses only while the activity is not finishing and the dialog is showing.
     */
    fun dismissProgress() {
        if (!isFinishing && progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    fun getFirebaseAnalytics() = firebaseAnalytics
    /**
     * Returns the cached value when present; otherwise it stores and returns
     * UserUtils.isEmulator(). An exception stores false, so later calls return false without
     * retrying.
     */
    fun checkEligibility() = try {
        cachedEligibility ?: run {
            cachedEligibility = UserUtils.isEmulator()
            cachedEligibility!!
        }

    } catch (e: Exception) {
        cachedEligibility = false
        false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        progressDialog = ProgressDialog(this).apply {
            setCancelable(false)
        }
        progressDialog.isIndeterminate = true
        // Called here only to fill the cache early; the result is discarded.
        checkEligibility()
        sdkConfigBuilder
            .withMediatedNetworkConfiguration(
                FacebookAdapterConfiguration::class.java.name,
                HashMap<String, String>().apply { put("native", "true") })
        sdkConfigBuilder.withAdditionalNetwork(VungleAdapterConfiguration::class.java.name);

        // IronSource is initialized for interstitial and rewarded video units before MoPub is
        // initialized below.
        IronSource.init(
            this,
            "YOUR_IRONSOURCE_APP_KEY",
            IronSource.AD_UNIT.INTERSTITIAL,
            IronSource.AD_UNIT.REWARDED_VIDEO
        )
        sdkConfigBuilder
            .withMediatedNetworkConfiguration(
                IronSourceAdapterConfiguration::class.java.name,
                HashMap<String, String>().apply { put("\u200bapplicationKey\u200b", "YOUR_IRONSOURCE_APP_KEY") })

        if (!sdkInitSkipped)
            // The initialization listener is empty, so nothing in this class waits for the SDK to
            // finish.
            MoPub.initializeSdk(
                this,
                sdkConfigBuilder
                    .build(),
                SdkInitializationListener { }
            )
    }


    /**
     * Called by the connectivity receiver on the main thread each time a connected network is
     * seen.
     */
    abstract fun onNetworkAvailable()

    override fun onDestroy() {
        dismissProgress()
        super.onDestroy()
    }

    override fun onPause() {
        // Pairs with the registration in onResume, so broadcasts arrive only while the activity is
        // in the foreground.
        unregisterReceiver(connectivityReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // Once either rating callback sets rating_clicked, resumes no longer prompt.
        if (!UserUtils.userData.rating_clicked) {
            val preferences = getSharedPreferences("languagepreference", MODE_PRIVATE)
            val milli = Calendar.getInstance().timeInMillis
            val lastShown = preferences.getLong("ratingLastShown", 0)
            // The first resume with no stored time only records the current time and shows
            // nothing. Later resumes show the dialog, and record the time, only when openCount is
            // at least 1 and two days have passed.
            val show = when {
                lastShown == 0L -> {
                    preferences.edit().putLong("ratingLastShown", milli).apply()
                    false
                }
                else -> {
                    // 48 * 60 * 60 * 1000 = 172,800,000 ms, which fits in an Int. With lastShown
                    // 1,000,000 and milli 173,800,000, the difference equals the limit, so elapsed
                    // is true.
                    val elapsed = milli - lastShown >= 48 * 60 * 60 * 1000

                    if (UserUtils.openCount >= 1) {
                        if (elapsed) preferences.edit().putLong("ratingLastShown", milli).apply()
                        elapsed
                    } else {
                        false

                    }


                }
            }
            if (show) {
                showRatingDialog()
            }
        }
    }

    fun showRatingDialog() {
        val builder = RatingDialog.Builder(this)
        // With a threshold of 3.0 the threshold-cleared callback handles the rating, and
        // FeedbackListener receives the form text.
        builder.threshold(3.0f)
        builder.session(1)
        builder.onThresholdCleared(object : RatingDialog.Builder.RatingThresholdClearedListener {
            override fun onThresholdCleared(dialog: RatingDialog?, rate: Float, thresholdCleared: Boolean) {
                UserUtils.userData.rating_clicked = true
                UserUtils.userData.feedback = rate.toString()
                val map = HashMap<String, Any>()
                map["rating_clicked"] = UserUtils.userData.rating_clicked
                map["feedback"] = UserUtils.userData.feedback
                // Runs in GlobalScope, so the save is not cancelled when this activity is
                // destroyed, and the store page opens without waiting for it.
                GlobalScope.launch(Dispatchers.IO) {
                    UserUtils.saveUserFields(map)
                }
                dialog?.dismiss()
                openStorePage()
            }
        })
        builder.onRatingBarFormSumbit(FeedbackListener)
        val rate = builder.build()
        rate.show()

    }

    private fun openStorePage() {
        // Tries the market: scheme first. If no app handles it, the https store URL is opened in a
        // browser.
        try {
            val intent = buildStoreIntent(this@BaseActivity, "market://details")
            startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            val intent =
                buildStoreIntent(this@BaseActivity, "https://play.google.com/store/apps/details")
            startActivity(intent)
        }
    }

    // Shows an update prompt when a non-empty version message is returned.
    fun checkForVersion() {
        // Checks the version on an IO thread and shows the dialog back on the main thread. An
        // empty result or any exception ends with no dialog.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val result = GlobalScope.async(Dispatchers.IO) {
                    UserUtils.isStableVersion()
                }.await()
                if (result.isNotEmpty()) {
                    showDialog {
                        setTitle(getString(R.string.update))
                        setMessage(result)
                        // The dialog cannot be cancelled, so this button, which dismisses it and
                        // opens the store, is the only way to close it.
                        setPositiveButton(getString(R.string.update_now)) { _, _ -> openStorePage() }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }


    /**
     * Unlike showDialog, this keeps the builder's default cancel behaviour and does not return the
     * dialog.
     */
    fun showAlert(dialogBuilder: AlertDialog.Builder.() -> Unit) {
        val builder = AlertDialog.Builder(this)
        builder.dialogBuilder()
        val dialog = builder.create()

        dialog.show()

    }

    /**
     * Repeated calls only change the text of the dialog that is already showing.
     */
    fun showProgressMessage(message: String) {
        progressDialog.setMessage(message)
        progressDialog.let {
            if (!it.isShowing)
                it.show()
        }
    }

}
