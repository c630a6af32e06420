package fenrotix.apps.videopromoter.activities

import androidx.appcompat.app.AlertDialog
import fenrotix.apps.videopromoter.R

/**
 * MainActivity's dialogs while setting up the signed-in screen: code 0 tells the user that
 * virtual devices are not allowed, code 1 that the user data failed to load, with a retry.
 */
class SetViewAction(private val code: Int, private val activity: MainActivity) : (AlertDialog.Builder) -> Unit {

    override fun invoke(builder: AlertDialog.Builder) {
        if (code == 0) {
            builder.setTitle(activity.getString(R.string.oops))
            builder.setMessage(activity.getString(R.string.virtual_device_msg))
        } else {
            builder.setTitle(activity.getString(R.string.try_again))
            builder.setMessage(activity.getString(R.string.error_in_loading_data))
            builder.setPositiveButton(activity.getString(R.string.try_again)) { _, _ -> activity.setView() }
        }
    }
}
