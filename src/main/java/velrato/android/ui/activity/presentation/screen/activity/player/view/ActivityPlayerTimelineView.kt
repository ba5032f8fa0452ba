/*
 * A horizontal timeline header that inflates its own layout and forwards taps on the check-mark
 * button to the optional `listener`. It builds item views wired to `itemListener` and shows a
 * title with the one-based position of `currentIndex` out of the size of `activityInfos`. Callers
 * set `itemListener` before asking for item views and refresh the title themselves after changing
 * the index or list.
 */
package velrato.android.ui.activity.presentation.screen.activity.player.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo
import velrato.android.common.extensions.setSelectableBackground
import velrato.android.virtuagym.pro.base54.R

class ActivityPlayerTimelineView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    interface ItemListener {
        fun onItemClicked(activityInfo: ActivityInfo)
    }

    interface Listener {
        fun onCheckMarkClicked()
    }

    var currentIndex = DEFAULT_INDEX
    var checkMarkVisible = false
    var listener: Listener? = null
    /**
     * Must be assigned before `createItemView` is called, or the property access throws.
     */
    lateinit var itemListener: ItemListener
    var activityInfos: MutableList<ActivityInfo> = mutableListOf()
    var selectedIndex = -1
    var highlightedIndex = -1

    init {
        inflate(context, R.layout.view_activity_player_timeline, this)
        findViewById<ImageView>(R.id.checkmark_button).setOnClickListener { listener?.onCheckMarkClicked() }
    }

    fun createItemView(): ActivityPlayerTimelineItemView {
        return ActivityPlayerTimelineItemView(context, itemListener)
    }

    fun updateTitle() {
        val title = resources.getString(R.string.challenge_tab_activity)
        // Works on a local copy so the field stays zero-based, then shifts to one-based; e.g.
        // currentIndex 0 with 5 infos gives "title 1/5".
        var currentIndex = currentIndex
        currentIndex += 1
        val totalNumber = activityInfos.size
        findViewById<TextView>(R.id.timeline_title).text = "$title $currentIndex/$totalNumber"
    }

    /**
     * The background is swapped together with clickability so the button shows selectable feedback
     * only while it can be tapped.
     */
    fun setCheckMarkClickable(isClickable: Boolean) {
        findViewById<ImageView>(R.id.checkmark_button).isClickable = isClickable
        if (isClickable) {
            findViewById<ImageView>(R.id.checkmark_button).setSelectableBackground()
        } else {
            findViewById<ImageView>(R.id.checkmark_button).background = null
        }
    }

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }
}
