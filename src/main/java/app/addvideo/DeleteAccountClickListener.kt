/*
 * Runs account deletion when the dialog's button is clicked: a main-thread coroutine shows
 * progress, awaits UserUtils.deleteAccount on the IO dispatcher, then either reloads auth, signs
 * out of Google and resets the view, or shows the returned message in an alert.
 */
package app.addvideo

import android.content.DialogInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.user.utils.UserUtils
import fenrotix.apps.videopromoter.R
import fenrotix.apps.videopromoter.activities.MainActivity
import fenrotix.apps.videopromoter.data.ResultData

class DeleteAccountClickListener(private val owner: MainActivity.DeleteAccountPrompt) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // GlobalScope with the main dispatcher means the progress, alert and view calls in run()
        // happen on the UI thread, while the coroutine is not bound to the dialog's lifetime.
        GlobalScope.launch(Dispatchers.Main) { DeleteAccountCoroutine(owner.activity).run() }
    }

    private class DeleteAccountCoroutine(private val activity : MainActivity) {
        suspend fun run() {
            activity.showProgressMessage(activity.getString(R.string.deleting_account))
            // async on IO followed by await suspends this main-thread coroutine until the deletion
            // returns, without blocking the UI thread.
            val resultData = GlobalScope.async(Dispatchers.IO) { DeleteAccountRequest().run() }.await()
            if (resultData.success) {
                activity.dismissProgress()
                UserUtils.reloadAuth()
                activity.googleSignInClient.signOut()
                activity.setView()
            } else {
                // Progress is dismissed in both branches before anything else is shown.
                activity.dismissProgress()
                activity.showAlert {
                    setTitle(activity.getString(R.string.try_again))
                    setMessage(resultData.message)
                }
            }
        }

        private class DeleteAccountRequest {
            suspend fun run(): ResultData {
                return UserUtils.deleteAccount()
            }
        }
    }
}
