// Stand-in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation), which Maven Central does not
// serve: a bottom bar of tabs (icon over title, titles always shown), accent/inactive colours, a badge
// per tab, the current tab and a tab-selected listener. Only the members the app calls.
package com.aurelhubert.ahbottomnavigation

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes

open class AHBottomNavigationItem(val title: String, @DrawableRes val drawableRes: Int)

open class AHBottomNavigation @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    enum class TitleState { SHOW_WHEN_ACTIVE, ALWAYS_SHOW, ALWAYS_HIDE }

    interface OnTabSelectedListener {
        /** Returns whether the selection is accepted. */
        fun onTabSelected(position: Int, wasSelected: Boolean): Boolean
    }

    private val items = ArrayList<AHBottomNavigationItem>()
    private val badges = ArrayList<TextView>()
    private var listener: OnTabSelectedListener? = null
    private var currentItem = 0
    private var accentColor = 0xFF2196F3.toInt()
    private var inactiveColor = 0xFF9E9E9E.toInt()
    private var notificationBackgroundColor = 0xFFF44336.toInt()
    private var titleState = TitleState.SHOW_WHEN_ACTIVE

    init {
        orientation = HORIZONTAL
    }

    /**
     * This stub ignores the flag. In AHBottomNavigation, force tint makes the item icons take the
     * active and inactive colours.
     */
    fun setForceTint(forceTint: Boolean) {}

    /**
     * This stub ignores the flag. In AHBottomNavigation, enabling behaviour translation lets the
     * bar hide and show as content scrolls inside a CoordinatorLayout.
     */
    fun setBehaviorTranslationEnabled(enabled: Boolean) {}

    fun setTitleState(state: TitleState) {
        titleState = state
        refresh()
    }

    fun setDefaultBackgroundColor(color: Int) = setBackgroundColor(color)

    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        this.listener = listener
    }

    fun setNotificationBackgroundColor(color: Int) {
        notificationBackgroundColor = color
        refresh()
    }

    fun setAccentColor(color: Int) {
        accentColor = color
        refresh()
    }

    fun setInactiveColor(color: Int) {
        inactiveColor = color
        refresh()
    }

    fun addItems(newItems: List<AHBottomNavigationItem>) {
        items.addAll(newItems)
        rebuild()
    }

    fun removeAllItems() {
        items.clear()
        currentItem = 0
        rebuild()
    }

    fun getItemsCount(): Int = items.size

    fun getCurrentItem(): Int = currentItem

    fun setCurrentItem(position: Int) = setCurrentItem(position, true)

    fun setCurrentItem(position: Int, useCallback: Boolean) {
        if (position < 0 || position >= items.size) return
        val wasSelected = position == currentItem
        if (useCallback && listener?.onTabSelected(position, wasSelected) == false) return
        currentItem = position
        refresh()
    }

    /** A badge text on the tab at [itemPosition]; an empty text hides it. */
    fun setNotification(title: String, itemPosition: Int) {
        badges.getOrNull(itemPosition)?.apply {
            text = title
            visibility = if (title.isEmpty()) GONE else VISIBLE
        }
    }

    private fun rebuild() {
        removeAllViews()
        badges.clear()
        items.forEachIndexed { position, item ->
            val tab = FrameLayout(context)
            val column = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER
            }
            column.addView(ImageView(context).apply { setImageResource(item.drawableRes) }, LayoutParams(dp(24), dp(24)))
            column.addView(TextView(context).apply {
                text = item.title
                textSize = 12f
                gravity = Gravity.CENTER
            })
            tab.addView(column, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            val badge = TextView(context).apply {
                textSize = 10f
                setTextColor(0xFFFFFFFF.toInt())
                setPadding(dp(4), 0, dp(4), 0)
                visibility = GONE
            }
            tab.addView(badge, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
            badges.add(badge)
            tab.setOnClickListener { setCurrentItem(position, true) }
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        refresh()
    }

    private fun refresh() {
        for (position in 0 until childCount) {
            val column = (getChildAt(position) as FrameLayout).getChildAt(0) as LinearLayout
            val color = if (position == currentItem) accentColor else inactiveColor
            (column.getChildAt(0) as ImageView).setColorFilter(color)
            (column.getChildAt(1) as TextView).apply {
                setTextColor(color)
                visibility = if (titleState == TitleState.ALWAYS_SHOW || (titleState == TitleState.SHOW_WHEN_ACTIVE && position == currentItem)) VISIBLE else GONE
            }
            badges[position].background = GradientDrawable().apply {
                setColor(notificationBackgroundColor)
                cornerRadius = dp(8).toFloat()
            }
        }
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
