/*
 * Pages come from PAGES, pairs of image and text resources: getCount is its size and getItem makes
 * a slide holding only its index in arguments, which the slide maps back to its pair when building
 * its view. Arguments survive when the fragment manager re-creates a slide, which constructor
 * fields would not.
 */
package app.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import fenrotix.apps.videopromoter.R

/**
 * The onboarding pages: one picture and one line of text each.
 */
class OnBoardingPagerAdapter @JvmOverloads constructor(
    fragmentManager: FragmentManager,
    behavior: Int = BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) : FragmentPagerAdapter(fragmentManager, behavior) {

    /**
     * Adding a pair to PAGES adds a page; nothing else needs to change.
     */
    override fun getCount(): Int = PAGES.size

    override fun getItem(position: Int): Fragment = OnBoardingSlide.newInstance(position)

    class OnBoardingSlide : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = inflater.inflate(R.layout.on_boarding_slide, container, false)
            // requireArguments throws if a slide was made without newInstance.
            val page = PAGES[requireArguments().getInt("page")]
            view.findViewById<ImageView>(R.id.slide_image).setImageResource(page.first)
            view.findViewById<TextView>(R.id.slide_text).setText(page.second)
            return view
        }

        companion object {
            fun newInstance(page: Int) = OnBoardingSlide().apply {
                arguments = Bundle().apply { putInt("page", page) }
            }
        }
    }

    companion object {
        private val PAGES = listOf(
            R.drawable.onboarding_1 to R.string.onboarding_1,
            R.drawable.onboarding_2 to R.string.onboarding_2,
            R.drawable.onboarding_3 to R.string.onboarding_3
        )
    }
}
