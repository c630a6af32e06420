/*
 * Asks the user to accept a consent statement and records the acceptance. The Done button is
 * enabled only while the agree checkbox is ticked. Pressing Done marks consent locally, saves it
 * with a server timestamp while a progress message is shown, and closes only after the save
 * finishes. Until consent_accepted is true, the back key shows a dialog instead of leaving.
 */
package fenrotix.apps.videopromoter.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import app.addvideo.BaseActivity
import app.addvideo.core.base.ConsentDeclineListener
import app.addvideo.core.base.ConsentOkayListener
import app.user.utils.UserUtils
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import fenrotix.apps.videopromoter.R

class ConsentActivity:BaseActivity() {
    override fun onNetworkAvailable() {

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.consent_activity)
        // This listener is attached before the checkbox is restored at the next step, so a user
        // who already consented sees Done enabled.
        findViewById<CheckBox>(R.id.agree).setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                findViewById<Button>(R.id.done).isEnabled= isChecked
            }
        })
        if(UserUtils.userData.consent_accepted)
            findViewById<CheckBox>(R.id.agree).isChecked = true
        findViewById<Button>(R.id.done).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Runs on Main so the progress message and finish() touch the UI, while the save
                // itself is moved to IO.
                GlobalScope.launch(Dispatchers.Main) {
                    showProgressMessage(getString(R.string.updating_consent))
                    val update = GlobalScope.async(Dispatchers.IO) {
                        UserUtils.userData.consent_accepted = true
                        // The local date is left null because the stored value is set by the
                        // server through FieldValue.serverTimestamp().
                        UserUtils.userData.consent_accepted_date = null
                        val fields = HashMap<String,Any>()
                        fields["consent_accepted"] = UserUtils.userData.consent_accepted
                        fields["consent_accepted_date"] = FieldValue.serverTimestamp()
                        UserUtils.saveUserFields(fields)
                    }
                    // Waiting here keeps the progress message visible until saveUserFields
                    // returns, and only then is it dismissed and the screen closed.
                    update.await()
                    dismissProgress()
                    finish()
                }
            }
        })

    }

    /**
     * Back leaves normally only after consent is accepted. Otherwise it shows a dialog whose
     * decline listener is given this activity.
     */
    override fun onBackPressed() {
        if(UserUtils.userData.consent_accepted)
            super.onBackPressed()
        else
            showAlert {
                setMessage(getString(R.string.consent_dialog_msg))
                setPositiveButton(getString(R.string.okay),ConsentOkayListener)
                setNegativeButton(getString(R.string.do_not_accept),ConsentDeclineListener(this@ConsentActivity))
            }
    }
}
