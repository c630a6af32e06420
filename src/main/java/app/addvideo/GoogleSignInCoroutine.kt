/*
 * Finishes sign-in with a given AuthCredential. On the IO dispatcher the nested class reads the
 * referral code field and passes it with the credential to UserUtils.signIn. On success, back in
 * the caller's context, it sets the analytics user id and refreshes the view; on failure it shows
 * the returned message in an alert. A sign-in analytics event is logged afterwards in both cases.
 */
package app.addvideo

import android.os.Bundle
import android.widget.EditText
import com.google.firebase.auth.AuthCredential
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import fenrotix.apps.videopromoter.R
import fenrotix.apps.videopromoter.activities.MainActivity
import fenrotix.apps.videopromoter.data.ResultData
import app.user.utils.UserUtils

class GoogleSignInCoroutine(private val activity : MainActivity,
                            private val credential : AuthCredential){
    suspend fun run() {
        val resultData = GlobalScope.async(Dispatchers.IO) { SignInReferralCoroutine(activity,credential).run() }.await()

        if (resultData.success) {
            // The user id is read only after a successful sign-in.
            activity.firebaseAnalytics.setUserId(UserUtils.userData.id)
            activity.dismissProgress()
            activity.setView()
        } else {
            activity.dismissProgress()
            activity.showAlert {
                setTitle(activity.getString(R.string.signin_error))
                setMessage(resultData.message)
            }
        }
        // This runs after both branches, so failed sign-ins are logged too, carrying whatever
        // UserUtils.status holds then.
        val params = Bundle()
        params.putString("Signin_Status", UserUtils.status)
        activity.firebaseAnalytics.logEvent("Google_Signin_Clicked", params)
    }

    private class SignInReferralCoroutine(private val activity : MainActivity,
                            private val credential : AuthCredential){
        suspend fun run(): ResultData {
            // The field is looked up in the activity's current layout each time run is called.
            val referCode = (activity.findViewById<EditText>(R.id.referal_code))
            val referredBy = referCode.text.toString()
            return UserUtils.signIn(credential, referredBy)
        }
    }
}
