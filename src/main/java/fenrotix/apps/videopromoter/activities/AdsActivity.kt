/*
 * Lets the user choose between a default ad mode and three configured modes, then saves the
 * choice. onCreate labels the three numbered radio buttons from UserUtils.configData.adconfig and
 * checks the button that matches UserUtils.userData.ad_mode. The shared ModeChangeListener writes
 * each new selection straight into UserUtils.userData. The Select button then copies ad_mode and
 * ad_count into a field map, starts saving it on the IO dispatcher, and closes the screen.
 */
package fenrotix.apps.videopromoter.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import app.addvideo.BaseActivity
import app.user.utils.UserUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import fenrotix.apps.videopromoter.R

class AdsActivity:BaseActivity() {

    override fun onNetworkAvailable() {

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ads_activity)
        // all three ad modes below need a config entry
        if(UserUtils.configData.adconfig.size < 3)
        {
            finish()
            return
        }
        // Radio button N is labelled from adconfig[N-1], so mode_1 shows entry 0's ads and hrs in
        // the ads_mode format.
        findViewById<RadioButton>(R.id.mode_1).text = String.format(getString(R.string.ads_mode), UserUtils.configData.adconfig[0].ads, UserUtils.configData.adconfig[0].hrs)
        findViewById<RadioButton>(R.id.mode_2).text= String.format(getString(R.string.ads_mode), UserUtils.configData.adconfig[1].ads, UserUtils.configData.adconfig[1].hrs)
        findViewById<RadioButton>(R.id.mode_3).text= String.format(getString(R.string.ads_mode), UserUtils.configData.adconfig[2].ads, UserUtils.configData.adconfig[2].hrs)

        // Any ad_mode outside 0..3 leaves no button checked. This runs before the listener is
        // attached, so the initial check does not reset ad_count.
        when(UserUtils.userData.ad_mode)
        {
            0->findViewById<RadioButton>(R.id.default_mode).isChecked = true
            1->findViewById<RadioButton>(R.id.mode_1).isChecked = true
            2->findViewById<RadioButton>(R.id.mode_2).isChecked = true
            3->findViewById<RadioButton>(R.id.mode_3).isChecked = true
        }
        // The listener edits UserUtils.userData in memory as soon as a button is checked. Only the
        // Select button persists those values.
        findViewById<RadioGroup>(R.id.ads_group).setOnCheckedChangeListener(ModeChangeListener.listener)
        findViewById<Button>(R.id.select).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val updateMap = HashMap<String,Any>()
                updateMap["ad_mode"] = UserUtils.userData.ad_mode
                updateMap["ad_count"] = UserUtils.userData.ad_count
                // The save is started but not awaited, so finish() runs immediately while
                // saveUserFields continues in the background.
                GlobalScope.async(Dispatchers.IO) {
                    UserUtils.saveUserFields(updateMap)
                }
                finish()
            }
        })
    }

    /**
     * Maps each radio button id to an ad_mode value from 0 to 3 and clears ad_count when the mode
     * changes.
     */
    class ModeChangeListener : RadioGroup.OnCheckedChangeListener
    {
        // One stateless instance is enough because all state lives in UserUtils.userData.
        companion object {
            val listener = ModeChangeListener()
        }

        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            when(checkedId)
            {
                R.id.default_mode->{
                    // ad_count is cleared only when coming from another mode. For example, moving
                    // from mode 2 to default sets the count to 0, while a mode that is already 0
                    // keeps its count.
                    if(UserUtils.userData.ad_mode != 0) {
                        UserUtils.userData.ad_count = 0
                    }
                    UserUtils.userData.ad_mode = 0
                   }
                R.id.mode_1->
                {
                    // Choosing any numbered mode always restarts ad_count at 0, even if that mode
                    // was already active.
                    UserUtils.userData.ad_mode = 1
                    UserUtils.userData.ad_count = 0
                  }
                R.id.mode_2->
                {
                    UserUtils.userData.ad_mode = 2
                    UserUtils.userData.ad_count = 0
                 }
                R.id.mode_3->
                {
                    UserUtils.userData.ad_mode = 3
                    UserUtils.userData.ad_count = 0
                }
            }
        }
    }
}
