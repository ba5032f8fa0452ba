package velrato.android.common.presentation.screen.breadcrumbfragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.virtuagym.pro.base54.R

/**
 * One page of a step-by-step flow (such as the onboarding): a title over the page's content. The
 * host (the Activity or parent Fragment, as [Listener]) moves on when the page is done.
 */
abstract class BreadCrumbFragment : Fragment() {

    interface Listener {
        fun goToNextPage()
    }

    var listener: Listener? = null

    abstract val analyticsScreen: AnalyticsScreen

    /** The page is done: save its input and move on. */
    abstract fun onGoToNextPage()

    /** The flow starts over: forget the page's input. */
    abstract fun onPageReset()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent Fragment that is a Listener takes precedence over the Activity. With neither,
        // listener is null.
        listener = parentFragment as? Listener ?: context as? Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_bread_crumb, container, false)

    /**
     * Call only once the view exists; requireView throws before onCreateView.
     */
    fun setTitle(@StringRes titleResId: Int) {
        requireView().findViewById<TextView>(R.id.bread_crumb_title).setText(titleResId)
    }

    /**
     * Any content set before is removed, so the last call wins.
     */
    fun setContentView(view: View) {
        requireView().findViewById<FrameLayout>(R.id.bread_crumb_content).apply {
            removeAllViews()
            addView(view)
        }
    }
}
