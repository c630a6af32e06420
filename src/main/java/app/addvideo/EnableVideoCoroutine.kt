package app.addvideo

import app.user.utils.UserUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import fenrotix.apps.videopromoter.R
import fenrotix.apps.videopromoter.activities.AddVideoActivity
import fenrotix.apps.videopromoter.data.VideoData

/**
 * Makes a request to enable video again
 */
class EnableVideoCoroutine(private val activity: AddVideoActivity, private val data: VideoData?) {

    /**
     * On success the activity closes. On failure the progress closes and the error alert is shown.
     */
    suspend fun run() {
        activity.showProgressMessage(activity.getString(R.string.enabling_video))

        val result = GlobalScope.async(Dispatchers.IO) {
            // When data is null, a null id is sent.
            UserUtils.enableVideo(data?.id)
        } .await()

        if (result.success) {
            activity.dismissProgress()
            activity.finish()
        } else {
            activity.dismissProgress()
            activity.showAlert(ResultErrorDialogBuilder(activity, result))
        }
    }
}
