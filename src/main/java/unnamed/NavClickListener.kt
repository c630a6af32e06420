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
        // Actions other than 0, 1 or 2 throw NullPointerException at click time.
        when (action) {
            0 -> {
                val intent = Intent((host as MoneyFragment).requireContext(), MoneyActivity::class.java)
                intent.putExtra("BUY_COINS", true)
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
