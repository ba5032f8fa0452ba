/*
 * Floating "+" button tinted with the club's primary colour, whose menu lives in a separate
 * full-size layer. setupFragmentLayer adds that layer to a container, setItems fills it, shows it
 * and turns the icon, and collapse hides it again. The layer must be added before setItems for the
 * menu to appear on screen.
 */
package velrato.android.virtuagym.presentation.widget.navigationfab

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.visible
import velrato.android.virtuagym.presentation.screen.home.overview.model.NavigationItem

/**
 * The "+" button in the club's colour. Its menu lies in a layer over the screen's content, above the
 * bottom bar; tapping the layer outside the entries dismisses it.
 */
class BrandAwareNavigationFab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FloatingActionButton(context, attrs) {

    private val layer = FrameLayout(context).apply {
        // White at alpha 160 of 255, so the content beneath stays faintly visible; because the
        // layer is clickable, it takes taps that would otherwise reach that content.
        setBackgroundColor(Color.argb(160, 255, 255, 255))
        isClickable = true
        gone()
    }
    private val entries = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
    }
    private var listener: NavigationFabItemHolder.Listener? = null

    init {
        backgroundTintList = ColorStateList.valueOf(PrimaryColor(context).getColor())
        setImageResource(android.R.drawable.ic_input_add)
        // The entries sit at the bottom of the layer, full width and sized to their content.
        layer.addView(entries, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // This only tells the listener; the layer stays visible until collapse is called.
        layer.setOnClickListener { listener?.onDismissed() }
    }

    /**
     * The container must be a ViewGroup or the cast throws; the bottom margin keeps the layer
     * clear of the bottom bar.
     */
    fun setupFragmentLayer(container: View, bottomOffsetPx: Int) {
        (container as ViewGroup).addView(layer, ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            bottomMargin = bottomOffsetPx
        })
    }

    /** Opens the menu with [items]. */
    fun setItems(items: List<NavigationItem>, listener: NavigationFabItemHolder.Listener) {
        this.listener = listener
        // Earlier entries are removed so that repeated calls replace the menu instead of extending
        // it.
        entries.removeAllViews()
        items.forEach { entries.addView(NavigationFabItemHolder(entries, it, listener).view) }
        layer.visible()
        // 45 degrees turns the plus into a cross; collapse sets it back to 0.
        rotation = 45f
    }

    fun collapse() {
        layer.gone()
        rotation = 0f
    }
}
