package velrato.android.common.presentation.widget.fab

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.virtuagym.pro.base54.R

/**
 * A floating button in the club's colour that opens a menu of the actions laid out inside
 * it (above the button); picking an action closes the menu.
 */
class BrandAwareFabMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var isOpened = false
        private set

    private val menuButton = FloatingActionButton(context).apply {
        setImageResource(R.drawable.ic_fab_add)
        backgroundTintList = ColorStateList.valueOf(PrimaryColor(context.applicationContext).getColor())
        setOnClickListener { if (isOpened) close() else open() }
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.END
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (index in 0 until childCount) {
            val action = getChildAt(index)
            action.visibility = View.GONE
            // Actions stay hidden until the menu opens. Picking one closes the menu before the
            // listener hears of it.
            action.setOnClickListener { close(); actionListener?.invoke(action) }
        }
        // Added after the actions inflated from XML, so it is the last child: it sits at the
        // bottom, and setOpened leaves it alone.
        addView(menuButton)
    }

    /** Told of the action picked from the menu. */
    var actionListener: ((View) -> Unit)? = null

    fun open() = setOpened(true)

    fun close() = setOpened(false)

    private fun setOpened(opened: Boolean) {
        isOpened = opened
        // Every child but the last, which is menuButton.
        for (index in 0 until childCount - 1) getChildAt(index).visibility = if (opened) View.VISIBLE else View.GONE
        // Turned 45 degrees while open, back to 0 when closed.
        menuButton.rotation = if (opened) 45f else 0f
    }
}
