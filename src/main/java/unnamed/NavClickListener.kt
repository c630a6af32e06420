package unnamed

import android.content.Intent
import android.view.View
import app.addvideo.BaseActivity
import app.coins.MoneyFragment
import fenrotix.apps.videopromoter.activities.AdsActivity
import fenrotix.apps.videopromoter.activities.MoneyActivity

/**
 * Host must be a MoneyFragment for every action, or the cast throws.
 */
class NavClickListener(@JvmField val action: Int, @JvmField val host: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        // Actions other than 0 to 3 throw NullPointerException at click time.
        when (action) {
            0, 3 -> {
                val intent = Intent((host as MoneyFragment).requireContext(), MoneyActivity::class.java)
                intent.putExtra(if (action == 0) "BUY_COINS" else "BECOME_VIP", true)
                (host as MoneyFragment).startActivity(intent)
            }
            1 -> {
                val intent = Intent((host as MoneyFragment).requireContext(), AdsActivity::class.java)
                (host as MoneyFragment).startActivity(intent)
            }
            2 -> {
                // Fails unless the fragment is attached to a BaseActivity.
                val d = (host as MoneyFragment).activity
                (d as BaseActivity).showRatingDialog()
            }
            else -> throw NullPointerException()
        }
    }
}
