package tasks

import android.text.StaticLayout
import android.widget.TextView
import velrato.android.common.extensions.visible
import velrato.android.virtuagym.presentation.screen.group.detail.view.DescriptionExpandingListener
import velrato.android.virtuagym.presentation.screen.group.detail.view.GroupDetailHeaderItemDelegateAdapter
import velrato.android.virtuagym.pro.base54.R

/**
 * Runs once the group description [textView] is laid out: when its text needs more lines than it
 * shows, the "more" link appears and expands it.
 */
class DescriptionMoreLinkTask(
    private val textView: TextView,
    private val holder: GroupDetailHeaderItemDelegateAdapter.ViewHolder
) : Runnable {

    override fun run() {
        val width = textView.width - textView.paddingLeft - textView.paddingRight
        // Before layout the width is 0. Then nothing is measured and the link stays as it was.
        if (width <= 0) return
        val text = textView.text
        // The full text is laid out at the view's inner width, so the count ignores the maxLines
        // limit.
        val lines = StaticLayout.Builder.obtain(text, 0, text.length, textView.paint, width).build().lineCount
        // With maxLines 3, a 5-line text shows the link; a text of exactly 3 lines does not.
        if (lines > textView.maxLines) {
            holder.itemView.findViewById<TextView>(R.id.group_description_more).apply {
                visible()
                setOnClickListener(DescriptionExpandingListener(holder))
            }
        }
    }
}
