/*
 * Fills an alert builder passed in as a function value: the consent message and one positive
 * button that starts ConsentActivity from the given activity.
 */
package app.addvideo

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import fenrotix.apps.videopromoter.R
import fenrotix.apps.videopromoter.activities.ConsentActivity

/**
 * Shown by MainActivity until consent is accepted; its button leads to ConsentActivity.
 */
class ConsentDialog(private val activity: BaseActivity) : (AlertDialog.Builder) -> Unit {

    override fun invoke(builder: AlertDialog.Builder) {
        builder.setMessage(activity.getString(R.string.consent_dialog_msg))
        // No negative button is added, so okay is the only choice offered.
        builder.setPositiveButton(activity.getString(R.string.okay)) { _, _ ->
            activity.startActivity(Intent(activity, ConsentActivity::class.java))
        }
    }
}
