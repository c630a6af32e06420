package unnamed

import android.content.Intent
import android.view.View
import app.addvideo.BaseActivity
import app.coins.MoneyFragment
import fenrotix.apps.videopromoter.activities.AdsActivity
import fenrotix.apps.videopromoter.activities.MoneyActivity

/**
 * The Coins tab's cards: buy coins, ad config, rate us and become VIP.
 */
class NavClickListener(@JvmField val action: Int, @JvmField val host: MoneyFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        // Actions other than 0 to 3 throw NullPointerException at click time.
        when (action) {
            0, 3 -> {
                val intent = Intent(host.requireContext(), MoneyActivity::class.java)
                intent.putExtra(if (action == 0) "BUY_COINS" else "BECOME_VIP", true)
                host.startActivity(intent)
            }
            1 -> {
                val intent = Intent(host.requireContext(), AdsActivity::class.java)
                host.startActivity(intent)
            }
            2 -> {
                // Fails unless the fragment is attached to a BaseActivity.
                (host.activity as BaseActivity).showRatingDialog()
            }
            else -> throw NullPointerException()
        }
    }
}
