/*
 * Fills an alert builder with a try-again title and the message carried by a failed result;
 * EnableVideoCoroutine passes it to showAlert when re-enabling fails.
 */
package app.addvideo

import androidx.appcompat.app.AlertDialog
import fenrotix.apps.videopromoter.R
import fenrotix.apps.videopromoter.activities.AddVideoActivity
import fenrotix.apps.videopromoter.data.ResultData

/**
 * Show error dialog with message
 */
class ResultErrorDialogBuilder(private val activity: AddVideoActivity, private val result:ResultData) :
    Function1<AlertDialog.Builder, Unit> {

    override fun invoke(builder: AlertDialog.Builder) {
        builder.setTitle(activity.getString(R.string.try_again))
        builder.setMessage(result.message)
    }

}
