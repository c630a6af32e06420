/*
 * Fills an alert builder with the error-in-video title and the activity's current player error
 * text, for passing to showAlert.
 */
package app.addvideo

import androidx.appcompat.app.AlertDialog
import fenrotix.apps.videopromoter.R
import fenrotix.apps.videopromoter.activities.AddVideoActivity

/**
 * Shows dialog with error message
 */
class ErrorInVideoDialogBuilder(private val activity: AddVideoActivity) : Function1<AlertDialog.Builder, Unit> {

    override fun invoke(builder: AlertDialog.Builder) {
        builder.setTitle(R.string.error_in_video)
        builder.setMessage(activity.playerError)
    }
}
