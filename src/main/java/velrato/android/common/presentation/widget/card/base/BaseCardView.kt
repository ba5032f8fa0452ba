package velrato.android.common.presentation.widget.card.base

import android.animation.LayoutTransition
import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import velrato.android.common.domain.branding.AccentColor
import velrato.android.common.extensions.applyTouchFeedback
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.visible
import velrato.android.virtuagym.pro.base54.R

/**
 * A home card: a header (title and an optional action) over a card that holds the content and an
 * optional bottom action. Its hooks run in this order: [injectDependencies] and [initView] when
 * built; when attached, [canShowCard] decides whether it shows and, if so, [loadData] fills it.
 */
abstract class BaseCardView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        orientation = VERTICAL
        // Inflated first, so injectDependencies, initView and the lookups below can find the
        // card's views.
        inflate(context, R.layout.view_base_card, this)
        // In the layout editor the card shows its bare layout, with no injection and no initView.
        if (!isInEditMode) {
            // These run inside this constructor, before the subclass's property initializers. A
            // subclass property with an initializer that is set here gets reset afterwards.
            injectDependencies()
            initView()
            // isCardClickable is read during construction, so an override can't rely on the
            // subclass's own fields.
            if (isCardClickable) findViewById<CardView>(R.id.card).applyTouchFeedback()
        }
    }

    /** The card's content, below the header. */
    var contentView: View? = null
        set(value) {
            field = value
            val container = findViewById<FrameLayout>(R.id.card_content)
            // Setting null just empties the content area.
            container.removeAllViews()
            value?.let { container.addView(it) }
        }

    /** The header's title; no header title while null. */
    var title: String? = null
        set(value) {
            field = value
            // A null title hides the title view so it takes no space.
            findViewById<TextView>(R.id.card_title).apply { text = value; if (value == null) gone() else visible() }
        }

    val bottomActionCard: BottomActionCard?
        get() = findViewById(R.id.bottom_action_card)

    /** The two-button action row under the card, once a card has added one. */
    var doubleButtonBottomActionCard: DoubleButtonActionCard? = null

    /**
     * Each read creates a new AccentColor.
     */
    val accentColor: AccentColor
        get() = AccentColor(context)

    /** A card that opens something when tapped is pressed down a little while touched. */
    open val isCardClickable: Boolean
        get() = false

    open fun injectDependencies() {}

    open fun initView() {}

    open fun canShowCard(): Boolean = true

    /** An expandable card animates its growing and shrinking as its content changes. */
    open fun isExpandable(): Boolean = false

    open fun loadData() {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) return
        // This is checked on every attach, so a card can show or hide when it is attached again.
        if (canShowCard()) {
            // Only the card's size changes are animated.
            if (isExpandable()) layoutTransition = LayoutTransition().apply { enableTransitionType(LayoutTransition.CHANGING) }
            visible()
            // loadData runs on every attach while the card can show.
            loadData()
        } else {
            gone()
        }
    }

    fun setCardClickListener(listener: () -> Unit) {
        findViewById<CardView>(R.id.card).onClick(listener)
    }

    fun removeCardClickListener() {
        findViewById<CardView>(R.id.card).apply {
            // Removing the listener leaves the card clickable, so that is cleared as well.
            setOnClickListener(null)
            isClickable = false
        }
    }

    /** The header's action text, set by [setHeaderAction]. */
    val topActionTextView: TextView
        get() = findViewById(R.id.card_header_action)

    /** A text action at the right of the header, e.g. "Show all". */
    fun setHeaderAction(label: String, action: () -> Unit) {
        topActionTextView.apply {
            text = label
            onClick(action)
            visible()
        }
    }

    fun showBottomActionCard() {
        // Does nothing when the layout has no bottom action card.
        bottomActionCard?.visible()
    }

    /** A dialog that tells of a feature: its picture and description, under [title] where given. */
    fun showPromotionDialog(@DrawableRes imageResId: Int, @StringRes descriptionResId: Int, title: String?) {
        // OK only closes the dialog. A null title shows none.
        AlertDialog.Builder(context)
            .setIcon(imageResId)
            .setTitle(title)
            .setMessage(descriptionResId)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
