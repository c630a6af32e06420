/*
 * Receives the rating dialog's feedback form text, sets rating_clicked in UserUtils.userData and
 * stores the text as feedback, then saves both fields on an IO coroutine. BaseActivity's threshold
 * callback does the same with the numeric rating.
 */
package app.addvideo

import app.user.utils.UserUtils
import com.codemybrainsout.ratingdialog.RatingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object FeedbackListener : RatingDialog.Builder.RatingDialogFormListener {
    override fun onFormSubmitted(feedback: String) {
        UserUtils.userData.rating_clicked = true
        UserUtils.userData.feedback = feedback
        val map = HashMap<String, Any>()
        map["rating_clicked"] = UserUtils.userData.rating_clicked
        map["feedback"] = UserUtils.userData.feedback
        GlobalScope.launch(Dispatchers.IO) {
            UserUtils.saveUserFields(map)
        }
    }
}
