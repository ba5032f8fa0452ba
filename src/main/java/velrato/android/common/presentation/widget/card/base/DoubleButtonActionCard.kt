/*
 * Inflates two buttons into a row, keeps references to them, and forwards texts and click
 * listeners to each. A card can set both buttons up while they are hidden and reveal them together
 * later.
 */
package velrato.android.common.presentation.widget.card.base

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.StringRes
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.visible
import velrato.android.virtuagym.pro.base54.R

/** Two actions side by side under a card; the buttons stay hidden until [showButtons]. */
class DoubleButtonActionCard(context: Context) : LinearLayout(context) {

    private val leftButton: Button
    private val rightButton: Button

    init {
        inflate(context, R.layout.view_double_button_action_card, this)
        // These lookups must follow the inflate call in init, because the buttons exist only once
        // the layout has been inflated into this row.
        leftButton = findViewById(R.id.left_button)
        rightButton = findViewById(R.id.right_button)
    }

    fun setLeftButtonClickListener(listener: () -> Unit) = leftButton.onClick(listener)

    fun setRightButtonClickListener(listener: () -> Unit) = rightButton.onClick(listener)

    fun setLeftButtonText(@StringRes resId: Int) = leftButton.setText(resId)

    fun setRightButtonText(@StringRes resId: Int) = rightButton.setText(resId)

    fun showButtons() {
        leftButton.visible()
        rightButton.visible()
    }
}
