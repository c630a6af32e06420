/*
 * Loads one video's stats off the main thread, then lays out the add-video activity's analysis
 * screen from them. run should be called on the main thread, since it changes views after the
 * await. The video's state picks which of the views-incomplete, playback-error, enable-again and
 * promote-again views show. The click listeners set here close over the loaded data: promote-again
 * reopens the add form, delete shows the refund dialog and enable-again hands off to
 * EnableVideoCoroutine.
 */
package app.addvideo

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.user.utils.UserUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import fenrotix.apps.videopromoter.R
import fenrotix.apps.videopromoter.activities.AddVideoActivity
import fenrotix.apps.videopromoter.data.VideoData

class UpdateAnalyseVideoCoroutine(private val activity: AddVideoActivity, private val videoId: String) {

    suspend fun run() {
        activity.showProgressMessage(activity.getString(R.string.getting_video_data))

        val data = GlobalScope.async(Dispatchers.IO) {
            UserUtils.getVideoData(videoId)
        } .await()

        // Progress is dismissed before either branch, so neither the failure alert nor the filled
        // screen appears with it still showing.
        activity.dismissProgress()

        // A null result means loading failed; the screen stays as it was and no click listeners
        // are set.
        if (data == null) {
            activity.showAlert {
                setTitle(activity.getString(R.string.try_again))
                setMessage(activity.getString(R.string.error_in_loading_data))
            }
        }else {

            //Check if video is playable
            if (data.active || data.current_View >= data.views) {
                // Reached when the video is active or has met its target. For example,
                // current_View 50 of views 50 shows views-incomplete even if inactive, while 20 of
                // 50 with active true hides it. Both branches bump the shared pageCounter.
                if (data.current_View >= data.views){
                    activity.findViewById<Button>(R.id.views_incomplete).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.playback_error).visibility = View.GONE
                    UserUtils.pageCounter +=1
                }else{
                    activity.findViewById<Button>(R.id.views_incomplete).visibility = View.GONE
                    activity.findViewById<TextView>(R.id.playback_error).visibility = View.GONE
                    UserUtils.pageCounter +=1
                }
            }else{
                // Inactive and short of the target: a non-empty server error message replaces the
                // playback error text.
                if (data.error_message.isNotEmpty()) {
                    activity.findViewById<TextView>(R.id.playback_error).setText(data.error_message)
                }

                // can_enable decides whether the inactive video offers enable-again or
                // promote-again.
                if (data.can_enable) {
                    activity.findViewById<Button>(R.id.enable_again).visibility = View.VISIBLE
                    activity.findViewById<Button>(R.id.promote_again).visibility = View.GONE
                } else {
                    activity.findViewById<Button>(R.id.enable_again).visibility = View.GONE
                    activity.findViewById<Button>(R.id.promote_again).visibility = View.VISIBLE
                }

                activity.findViewById<TextView>(R.id.playback_error).visibility = View.VISIBLE
                activity.findViewById<Button>(R.id.views_incomplete).visibility = View.GONE
            }

            //Check if views_incomplete button should be visible
            if (!UserUtils.configData.showVideoIncompleteView) {
                // The config flag overrides both branches above and can hide views-incomplete
                // after it was shown.
                activity.findViewById<Button>(R.id.views_incomplete).visibility = View.GONE
            }

            //Set data value
            activity.findViewById<TextView>(R.id.seen_data) .setText(data.current_View.toString() + "/" + data.views.toString())
            // Watched time is views times per-view duration, e.g. 12 views at 30 gives 360.
            activity.findViewById<TextView>(R.id.duration_data) .setText((data.current_View * data.duration).toString())

            //Set on click listener
            activity.findViewById<Button>(R.id.promote_again).setOnClickListener {
                // Only an active, unfinished video asks for confirmation first. Otherwise the add
                // form opens directly, with the video's own duration.
                if (data.active && data.current_View < data.views) {
                    //Coins dialog
                    activity.showAlert {
                        setTitle(activity.getString(R.string.promote_again))
                        setMessage(activity.getString(R.string.promote_again_msg))

                        setPositiveButton(activity.getString(R.string.yes), { dialogInterface, i ->
                            GlobalScope.launch(Dispatchers.Main) {
                                // playerError is read at click time, so an error reported after
                                // this screen loaded still blocks promoting.
                                if (activity.playerError.isEmpty()) {
                                    promoteAgain(data)
                                } else {
                                    activity.showAlert(ErrorInVideoDialogBuilder(activity))
                                }
                            }
                        })

                        // The empty listener means no only closes the dialog.
                        setNegativeButton(activity.getString(R.string.no), { dialogInterface, i -> })
                    }
                }else{
                    GlobalScope.launch(Dispatchers.Main) {
                        if (activity.playerError.isEmpty()) {
                            promoteAgain(data)
                        } else {
                            activity.showAlert(ErrorInVideoDialogBuilder(activity))
                        }
                    }
                }

            }

            activity.findViewById<Button>(R.id.views_incomplete).setOnClickListener {
                activity.showAlert {
                    setTitle(activity.getString(R.string.views_incomplete))
                    setMessage(activity.getString(R.string.views_incomplete_msg))
                    setPositiveButton(activity.getString(R.string.i_understand), null)
                }
            }

            activity.findViewById<Button>(R.id.delete_video).setOnClickListener {
                // The refund stays zero unless the video is active and short of its target. Then
                // it is the remaining views times duration divided by coinRatio, truncated: views
                // 100, current_View 40, duration 30, coinRatio 20 gives 60 × 30 / 20 = 90.
                var coins = 0

                if (data.current_View < data.views) {
                    if (data.active) {
                        val remaining = data.views - data.current_View
                        val total = remaining * data.duration
                        coins = (total/UserUtils.configData.coinRatio).toInt()
                    }
                }

                activity.showAlert(CoinsDialogBuilder(coins))
            }

            activity.findViewById<Button>(R.id.enable_again).setOnClickListener {
                // A player error blocks re-enabling; otherwise EnableVideoCoroutine runs on the
                // main dispatcher.
                if (activity.playerError.isEmpty()) {
                    GlobalScope.launch(Dispatchers.Main) {
                        EnableVideoCoroutine(activity, data).run()
                    }
                } else {
                    activity.showAlert(ErrorInVideoDialogBuilder(activity))
                }
            }
        }
    }


    // Opens the add form for more views of this video, keeping its duration.
    private fun promoteAgain(data: VideoData) {
        // The activity's duration field and the time_duration text both take the video's length
        // before updateAddVideoUI gets this videoId and false.
        activity.duration = data.duration
        activity.findViewById<TextView>(R.id.time_duration).text = data.duration.toString()
        activity.updateAddVideoUI(videoId, false)
    }

    /**
     * The delete confirmation: shows the coins that come back and deletes on yes.
     */
    inner class CoinsDialogBuilder(private val coins: Int) : (AlertDialog.Builder) -> Unit {
        /**
         * Being inner, this reads the outer videoId. The coin count is the one format argument,
         * and deletion starts only from yes through DeleteConfirmListener.
         */
        override fun invoke(builder: AlertDialog.Builder) {
            builder.setTitle(activity.getString(R.string.delete_video))
            builder.setMessage(String.format(activity.getString(R.string.delete_video_msg), coins))
            builder.setPositiveButton(activity.getString(R.string.yes), DeleteConfirmListener(activity, videoId))
            builder.setNegativeButton(activity.getString(R.string.no), null)
        }
    }
}
