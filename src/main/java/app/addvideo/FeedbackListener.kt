package app.addvideo

import app.user.utils.UserUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Marks rating as done so the resume prompt stops. The save runs on IO, off the caller's thread.
 */
object FeedbackListener : f.c.a.i_2.a.a_2 {
    override fun a(feedback: String) {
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
