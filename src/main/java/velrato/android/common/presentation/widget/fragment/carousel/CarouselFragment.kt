/*
 * Shows a carousel of full-size images stacked behind a ViewPager of text pages, with one dot
 * indicator per image. Callers fill drawables, titles, subtitles, firstPageBig and autoSwitch
 * before the view is created, and onViewCreated builds the images and dots and wires up the pager.
 * Swipes and the timer started in onResume change the page, while the listener keeps currentPage
 * up to date. DepthPageTransformer reads currentPage to fade the matching images and slide the
 * filled dot, and the timer is cleared in onPause.
 */
package velrato.android.common.presentation.widget.fragment.carousel

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import velrato.android.common.domain.conversion.DimensionConverter
import velrato.android.common.extensions.subscribeOnNext
import velrato.android.common.extensions.visible
import velrato.android.common.injection.CommonInjector
import velrato.android.common.injection.component.DaggerFragmentComponent
import velrato.android.common.injection.module.FragmentModule
import velrato.android.common.presentation.widget.viewpager.DisableableViewPager
import velrato.android.logging.Logger
import velrato.android.virtuagym.pro.base54.R
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

open class CarouselFragment : Fragment() {

    private lateinit var pagerAdapter: ScreenSlidePagerAdapter
    /**
     * Distance between dot centres; positionIndicator converts it to pixels on each call.
     */
    private val indicatorSpacingDp = 17.5f

    @Inject lateinit var dimensionConverter: DimensionConverter

    private var images: MutableList<View> = ArrayList()
    private var indicators: MutableList<View> = ArrayList()
    private val subscriptions = CompositeSubscription()
    /**
     * Index of the page to the left of any running scroll; written by the page listener and read
     * by the transformer and the auto switch.
     */
    private var currentPage = 0
    /**
     * Direction of the auto switch: true walks back toward page 0.
     */
    private var reverse = false

    var autoSwitch = true
    /**
     * One page per drawable, because getCount is the size of images, which is built from this
     * list; titles and subtitles need at least as many entries or getItem throws.
     */
    var drawables: List<Drawable> = ArrayList()
    var titles: List<String> = ArrayList()
    var subtitles: List<String> = ArrayList()
    var firstPageBig = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DaggerFragmentComponent.builder()
                .fragmentModule(FragmentModule(this))
                .applicationComponent(CommonInjector.obtain(this))
                .build()
                .inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_carousel, container, false)

    override fun onPause() {
        super.onPause()
        subscriptions.clear()
    }

    override fun onResume() {
        super.onResume()
        onStartAutoSwitch()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Only the first indicator starts filled. Images start fully transparent until the page
        // transformer fades them in. Those of an earlier view, e.g. before a return from the back
        // stack, are dropped first.
        images.clear()
        indicators.clear()
        var first = true
        for (drawable in drawables) {
            val image = ImageView(activity)
            image.alpha = 0.0f
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            image.setImageDrawable(drawable)

            val indicator = ImageView(activity)
            val indicatorParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            // -1 is RelativeLayout.TRUE, so every dot starts centred and translationX then spreads
            // the dots out.
            indicatorParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
            indicator.layoutParams = indicatorParams
            val indicatorDrawable = if (first) R.drawable.filled_indicator else R.drawable.empty_indicator
            indicator.setImageDrawable(ContextCompat.getDrawable(context!!, indicatorDrawable))

            if (first) {
                first = false
            }

            images.add(image)
            indicators.add(indicator)

            requireView().findViewById<RelativeLayout>(R.id.images_holder).addView(image)
            requireView().findViewById<RelativeLayout>(R.id.indicator_holder).addView(indicator)
        }
        // With offset 1, dot i lands on slot i; for example, 3 dots at 35 px spacing get -35, 0
        // and 35 px, centred on the holder.
        for (i in 0 until indicators.size) {
            positionIndicator(indicators[i], i, 1f)
        }

        // The pages belong to this fragment: the activity's fragment manager is still busy adding
        // this fragment when the pager adds its pages.
        pagerAdapter = ScreenSlidePagerAdapter(childFragmentManager)
        requireView().findViewById<DisableableViewPager>(R.id.pager).adapter = pagerAdapter
        requireView().findViewById<DisableableViewPager>(R.id.pager).setPageTransformer(true, DepthPageTransformer())
        requireView().findViewById<DisableableViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            // Keeps currentPage on the left-hand page while a scroll runs (a selection names the
            // target before its scroll starts), as the page transformer, called next, expects.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                currentPage = position
            }

            override fun onPageSelected(position: Int) {
                currentPage = position
            }
        })

        // Swap in a scroller with a fixed duration so page changes animate at a steady speed
        try {
            // ViewPager's scroller field is private, so it is replaced through reflection; if that
            // fails, the exception is dropped and the pager keeps its own scroller.
            val scroller = ViewPager::class.java.getDeclaredField("mScroller")
            scroller.isAccessible = true
            val fixedSpeedScroller = FixedSpeedScroller(requireView().findViewById<DisableableViewPager>(R.id.pager).context, DecelerateInterpolator(), 300)
            scroller.set(requireView().findViewById<DisableableViewPager>(R.id.pager), fixedSpeedScroller)
        } catch (e: Exception) {
        }

        requireView().findViewById<View>(R.id.indicator_holder).visible()
        requireView().findViewById<View>(R.id.pager).visible()
    }

    /**
     * A page fragment restored from saved state comes back with empty fields; its arguments give
     * it its texts again before its view is created.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        // A child without arguments is left as it is; any child with arguments is cast to
        // AccessTextFragment.
        val texts = childFragment.arguments ?: return
        (childFragment as AccessTextFragment).bigLayout = texts.getBoolean("bigLayout")
        childFragment.title = texts.getString("title", "")
        childFragment.subtitle = texts.getString("subtitle", "")
    }

    private fun positionIndicator(
        view: View,
        relativePos: Int,
        offset: Float
    ) {
        val spacingInPx = dimensionConverter.dpToPx(indicatorSpacingDp)
        // Places the dot at slot relativePos - offset + 1, with the row centred across all dots.
        // With 3 dots and 35 px spacing, relativePos 0 and offset 0.5 give 0 - 17.5 - 52.5 + 17.5
        // + 35 = -17.5 px, halfway between slots 0 and 1.
        view.translationX = relativePos * spacingInPx - spacingInPx * offset - spacingInPx * indicators.size / 2 + spacingInPx / 2 + spacingInPx
    }

    private fun onStartAutoSwitch() {
        if (autoSwitch) {
            // Ticks every 5 seconds on the main thread; the subscription is cleared in onPause and
            // a new one is made in onResume, so the timer runs only while the fragment is resumed.
            val autoSwitchSchedule = Observable.interval(5, TimeUnit.SECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
            val subscription = autoSwitchSchedule.subscribeOnNext {
                // Bounces between the ends: with 3 pages the pager goes 0, 1, 2, 1, 0, 1 and so
                // on.
                if (currentPage >= images.size - 1) {
                    reverse = true
                } else if (currentPage == 0) {
                    reverse = false
                }
                val increment = if (reverse) -1 else 1
                requireView().findViewById<DisableableViewPager>(R.id.pager).setCurrentItem(currentPage + increment, true)
            }
            subscriptions.add(subscription)
        }
    }

    private inner class DepthPageTransformer : ViewPager.PageTransformer {

        override fun transformPage(
            view: View,
            position: Float
        ) {
            val pageWidth = view.width

            // Pages more than one width away are hidden, and the current image is kept fully
            // shown.
            if (position < -1f) {
                view.alpha = 0f
                images[currentPage].alpha = 1f
            } else if (position <= 0f) {
                view.alpha = 1f
                view.translationX = 0f
                images[currentPage].alpha = 1f
            } else if (position <= 1f) {
                val factor = 1 - position
                view.alpha = factor
                images[currentPage + 1].alpha = factor

                // Dot 0, the only one given the filled drawable, trades slots with dot
                // currentPage+1. With currentPage 0, at position 1 the filled dot is on slot 0 and
                // dot 1 is on slot 1; at position 0 they have swapped.
                positionIndicator(indicators[0], currentPage, position)
                positionIndicator(indicators[currentPage + 1], currentPage - 1, -position)

                view.translationX = pageWidth * -position
            } else {
                view.alpha = 0f
                images[currentPage].alpha = 1f
            }
        }
    }

    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            val fragment = AccessTextFragment()
            // Only page 0 may use the big layout, and only when firstPageBig is set.
            fragment.bigLayout = position == 0 && firstPageBig
            fragment.title = titles[position]
            fragment.subtitle = subtitles[position]
            // The texts are kept in the arguments too, which a restore from saved state keeps.
            fragment.arguments = bundleOf("bigLayout" to fragment.bigLayout, "title" to fragment.title, "subtitle" to fragment.subtitle)
            return fragment
        }

        override fun getCount() = images.size

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
            // A saved state that cannot be restored is logged at debug level and ignored instead
            // of being thrown.
            try {
                super.restoreState(state, loader)
            } catch (e: Exception) {
                Logger.d("CustomFragmentStatePagerAdapter " + (e.message ?: "restoreState failed"))
            }
        }
    }
}
