/*
 * Builds a vertical widget from widget_content_base and lets subclasses fill its
 * content_container, header and title. The init block inflates the layout, then calls
 * injectDependencies and then initViews. These subclass overrides therefore run before the
 * subclass's own property initialisers and constructor body.
 */
package velrato.android.common.presentation.widget.contentwidget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import velrato.android.common.domain.branding.AccentColor
import velrato.android.common.extensions.visible
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/**
 * A home-screen widget: an optional header (title and a row of icons, R.id.images_menu) above the
 * subclass's content. The subclass is injected, then builds its views, when it is created.
 */
abstract class ContentBaseWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Set by the subclass in injectDependencies. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var accentColor: AccentColor

    init {
        orientation = VERTICAL
        inflate(context, R.layout.widget_content_base, this)
        // Injection comes before initViews so that views built there can already use accentColor.
        injectDependencies()
        initViews()
    }

    abstract fun injectDependencies()

    abstract fun initViews()

    fun setContentView(view: View) {
        val container = findViewById<FrameLayout>(R.id.content_container)
        // Each call replaces any content view set before, so the container only ever holds one
        // child.
        container.removeAllViews()
        container.addView(view)
    }

    fun enableHeader() {
        // Nothing in this class hides the header again once it is shown.
        findViewById<View>(R.id.content_header).visible()
    }

    fun setTitle(@StringRes titleRes: Int) {
        findViewById<TextView>(R.id.content_title).setText(titleRes)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.content_title).text = title
    }

    /**
     * Receives the drawable resource id that identifies a clicked header icon.
     */
    interface OnImageMenuClickedListener {
        fun onImageMenuClicked(@DrawableRes resId: Int)
    }
}
