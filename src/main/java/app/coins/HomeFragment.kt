/*
 * Shows the user's profile picture, name, channel link and video list, all read from the shared
 * UserUtils.userData, and lets the user edit the channel link or start adding a video. updateUI
 * rebuilds every view from that state; onActivityCreated calls it first and onResume calls it
 * again, so each return to the fragment shows the current data, and any exception it throws is
 * dropped. The channel row switches between a link button and an edit field, and leaving edit mode
 * writes the text back to userData and saves it on a background coroutine. The floating button
 * passes a typed ID to openAddVideo, and VideoAdapter shows each stored ID as a thumbnail.
 */
package app.coins

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso

import app.addvideo.BaseActivity
import app.user.utils.ImageTransform
import app.user.utils.UserUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenrotix.apps.videopromoter.R
import fenrotix.apps.videopromoter.activities.AddVideoActivity
import fenrotix.apps.videopromoter.data.VideoData

class HomeFragment : Fragment() {
    /**
     * Created on the first updateUI call that finds videos; later calls keep it and only swap its
     * items.
     */
    private var adapter: VideoAdapter? = null

    override fun onResume() {
        super.onResume()
        // Any exception, such as requireView throwing when no view exists, is caught and ignored,
        // so the screen then keeps its previous content.
        try {
            updateUI()
        } catch (e: Exception) {
        }
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    private fun updateUI() {
        // An empty picture link skips Picasso, leaving the layout's own image in place.
        if (UserUtils.userData.profile_pic.isNotEmpty()) {
            try {
                // The launcher icon is used both while loading and on error, and ImageTransform is
                // applied to the loaded bitmap.
                Picasso.with(context)
                    .load(UserUtils.userData.profile_pic)
                    .error(R.mipmap.ic_launcher)
                    .placeholder(R.mipmap.ic_launcher)
                    .transform(ImageTransform())
                    .into(requireView().findViewById<ImageView>(R.id.profile_image), null)
            } catch (e: java.lang.Exception) {
            }
        }

        val profileName: TextView = requireView().findViewById(R.id.profile_name)
        profileName.text = UserUtils.userData.name

        // No saved link means edit mode: the field is shown with a tick icon and the button is
        // hidden; a saved link gives the button and an edit icon.
        if (UserUtils.userData.channel_link.isEmpty()) {
            requireView().findViewById<Button>(R.id.profile_channel_cta).visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.setoredit_profile)
                .setImageResource(R.drawable.ic_tick)
            requireView().findViewById<EditText>(R.id.profile_channel).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.setoredit_profile)
                .setImageResource(R.drawable.ic_edit)
            requireView().findViewById<Button>(R.id.profile_channel_cta).visibility =
                View.VISIBLE
            requireView().findViewById<EditText>(R.id.profile_channel).visibility =
                View.GONE
        }

        // The button's visibility acts as the mode flag: visible means view mode, so a click
        // enters edit mode and prefills the field, otherwise the click saves.
        requireView().findViewById<ImageView>(R.id.setoredit_profile).setOnClickListener {
            if (requireView().findViewById<Button>(R.id.profile_channel_cta).visibility == View.VISIBLE) {
                requireView().findViewById<ImageView>(R.id.setoredit_profile)
                    .setImageResource(R.drawable.ic_tick)
                requireView().findViewById<Button>(R.id.profile_channel_cta).visibility =
                    View.GONE
                requireView().findViewById<EditText>(R.id.profile_channel).visibility =
                    View.VISIBLE

                requireView().findViewById<EditText>(R.id.profile_channel)
                    .setText(UserUtils.userData.channel_link)
            } else {
                requireView().findViewById<ImageView>(R.id.setoredit_profile)
                    .setImageResource(R.drawable.ic_edit)
                requireView().findViewById<Button>(R.id.profile_channel_cta).visibility =
                    View.VISIBLE
                requireView().findViewById<EditText>(R.id.profile_channel).visibility =
                    View.GONE

                // Hiding the field does not clear it, so its text can still be read here; userData
                // is updated before the save so the next refresh already shows the new link.
                UserUtils.userData.channel_link =
                    requireView().findViewById<EditText>(R.id.profile_channel).getText()
                        .toString()
                // Only the channel_link key is sent, not the whole user record.
                val data = HashMap<String, String>()
                data["channel_link"] = UserUtils.userData.channel_link

                // The save runs on the IO dispatcher in GlobalScope, so it is not cancelled with
                // the fragment and no result comes back to the UI.
                GlobalScope.launch(Dispatchers.IO) {
                    UserUtils.saveUserFields(data)
                }
            }
        }

        // Uri.parse does not validate the link; if no activity can open it, startActivity throws
        // and the catch shows an alert. The host activity must be a BaseActivity or that cast
        // throws.
        requireView().findViewById<Button>(R.id.profile_channel_cta).setOnClickListener {
            try {
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(UserUtils.userData.channel_link))
                startActivity(browserIntent)
            } catch (e: Exception) {
                (context as BaseActivity).showAlert {
                    setTitle(getString(R.string.incorrect_link_title))
                    setMessage(getString(R.string.incorrect_link_message))
                }
            }
        }

        // An empty list shows the no_content panel in place of the RecyclerView.
        if (UserUtils.userData.videos.size > 0) {
            requireView().findViewById<RelativeLayout>(R.id.no_content).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.videos_list).visibility = View.VISIBLE

            // First fill: the adapter gets the list and the RecyclerView gets a vertical
            // LinearLayoutManager.
            if (adapter == null) {
                adapter = VideoAdapter(this, UserUtils.userData.videos)
                requireView().findViewById<RecyclerView>(R.id.videos_list).layoutManager =
                    LinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(R.id.videos_list).adapter = adapter
            } else {
                // When called on the UI thread, runOnUiThread runs this at once; the items are
                // reassigned and every row is rebound.
                activity?.runOnUiThread {
                    adapter?.items = UserUtils.userData.videos
                    adapter?.notifyDataSetChanged()
                }
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.no_content).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.videos_list).visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view already exists here, so requireView is used to wire the add button before the
        // first updateUI.
        requireView().findViewById<FloatingActionButton>(R.id.add_video)
            .setOnClickListener {
                // An empty VideoData goes to updateVideoData as soon as the button is tapped,
                // whether or not the dialog is later confirmed.
                GlobalScope.launch(Dispatchers.IO) {
                    UserUtils.updateVideoData(VideoData())
                }

                // context!! throws if the fragment is detached; this only runs from a click on its
                // own view.
                val builder = AlertDialog.Builder(context!!)
                val view = layoutInflater.inflate(R.layout.custom_dialog, null)
                builder.setView(view)
                val editText = view.findViewById<EditText>(R.id.edit1)
                builder.setTitle(getString(R.string.promote_video))
                builder.setMessage(getString(R.string.promote_video_instructions))
                // There is only a positive button; closing the dialog any other way discards the
                // text. justData is false, so the add form opens.
                builder.setPositiveButton(getString(R.string.add),
                    DialogInterface.OnClickListener { dialog, whichButton ->
                        openAddVideo(this, editText.text.toString(), false)
                    })

                val dialog: AlertDialog = builder.create()
                dialog.show()
            }

        try {
            updateUI()
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * An empty ID is ignored. Any other text is passed unchecked as VIDEO_ID; JUST_DATA is
         * added only for analyse mode, otherwise the add form opens.
         */
        fun openAddVideo(fragment: HomeFragment, id: String, justData: Boolean) {
            if (id != "") {
                val intent = Intent(fragment.context, AddVideoActivity::class.java)
                intent.putExtra("VIDEO_ID", id)
                if (justData) intent.putExtra("JUST_DATA", true)
                fragment.startActivity(intent)
            }
        }
    }

    /**
     * Adapter over a list of video ID strings; updateUI may replace the list through items.
     */
    class VideoAdapter internal constructor(fragment: HomeFragment, items: ArrayList<String>) :
        RecyclerView.Adapter<VideoViewHolder?>() {
        var fragment: HomeFragment = fragment
        /**
         * Overwritten in init with the constructor's list, which is the same list object, not a
         * copy.
         */
        internal var items = ArrayList<String>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(
                R.layout.video_view_layout,
                parent,
                false
            )
            return VideoViewHolder(view)
        }


        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
            // The thumbnail URL is built by placing the ID inside a fixed image path; noFade turns
            // off Picasso's fade-in on rows that are recycled.
            Picasso.with(holder.thumbnail.context)
                .load("https://img.youtube.com/vi/" + items[position] + "/hqdefault.jpg")
                .noFade()
                .into(holder.thumbnail, null)

            // Each bind sets a new listener with the current position, replacing the one left on a
            // recycled row.
            holder.itemView.setOnClickListener(
                VideoItemClick(
                    this,
                    position
                )
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }


        init {
            this.items = items
        }
    }

    /**
     * Looks up the thumbnail view once per inflated row, so binding needs no findViewById.
     */
    class VideoViewHolder internal constructor(view: View) :
        RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.video_image)
    }
}
