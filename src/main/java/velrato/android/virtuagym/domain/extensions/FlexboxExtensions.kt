package velrato.android.virtuagym.domain.extensions

import android.content.res.Resources
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import velrato.android.virtuagym.pro.base54.R

/** Adds [text] to [flexbox] as a tag: a rounded label with the default tag spacing around it. */
fun Resources.addTagToFlexBoxWithDefaultParams(flexbox: FlexboxLayout, text: String) {
    // Both values are in pixels. Each tag gets the margin on all four sides, so neighbouring tags
    // end up two margins apart.
    val margin = getDimensionPixelSize(R.dimen.flexbox_tag_margin)
    val padding = getDimensionPixelSize(R.dimen.flexbox_tag_padding)
    val tag = TextView(flexbox.context).apply {
        this.text = text
        setBackgroundResource(R.drawable.bg_flexbox_tag)
        // The sides get double padding, making the label wider than it is tall around its text.
        setPadding(padding * 2, padding, padding * 2, padding)
    }
    flexbox.addView(tag, FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
        .apply { setMargins(margin, margin, margin, margin) })
}
