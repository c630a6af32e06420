package app.coins

import android.view.View

/**
 * Opens the tapped video of the Promote tab in analyse mode.
 */
class VideoItemClick(private val adapter: HomeFragment.VideoAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        HomeFragment.openAddVideo(adapter.fragment, adapter.items[position], true)
    }
}
