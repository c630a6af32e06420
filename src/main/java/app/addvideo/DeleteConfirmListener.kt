/*
 * Handles the answer to the delete confirmation dialog, ignoring which button was pressed. It
 * shows a progress message and deletes the video's data off the main thread. It then closes the
 * activity on success or shows the returned failure message.
 */
package app.addvideo

import android.content.DialogInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import fenrotix.apps.videopromoter.R
import fenrotix.apps.videopromoter.activities.AddVideoActivity
import app.user.utils.UserUtils

//Removes the video once deletion is confirmed
class DeleteConfirmListener(private val activity: AddVideoActivity, private val videoId: String) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            activity.showProgressMessage(activity.getString(R.string.deleting_video))

            // The delete runs on the IO dispatcher and is awaited, so the UI work below resumes on
            // the main thread with the result.
            val result = GlobalScope.async(Dispatchers.IO) {
                UserUtils.deleteVideoData(videoId)
            }.await()

            if (result.success) {
                activity.dismissProgress()
                activity.finish()
            } else {
                // On failure the activity stays open, so the user can try the delete again.
                activity.showAlert {
                    setTitle(activity.getString(R.string.try_again))
                    setMessage(result.message)
                }
                activity.dismissProgress()
            }
        }
    }
}
