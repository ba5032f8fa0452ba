package velrato.android.common.extensions

import android.content.Context
import android.util.AttributeSet

/** Reads the boolean attribute at index 0 of [styleable] from these attributes and hands it to [block]. */
fun AttributeSet.applyStyledAttributes(context: Context, styleable: IntArray, block: (Boolean) -> Unit) {
    val attributes = context.obtainStyledAttributes(this, styleable)
    try {
        block(attributes.getBoolean(0, false))
    } finally {
        // In finally so the TypedArray is returned even when [block] throws.
        attributes.recycle()
    }
}
