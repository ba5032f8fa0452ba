/*
 * Inflates one product row and fills in its name and locale-formatted price at construction; the
 * content stays fixed for the view's life.
 */
package velrato.android.virtuagym.presentation.widget.coachproduct

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import velrato.android.coaching.domain.model.coachprofile.CoachProfileProduct
import velrato.android.virtuagym.pro.base54.R
import java.text.NumberFormat
import java.util.Currency

/** One row of a coach's products: its name and its price in its own currency. */
class CoachProductItemView(context: Context, product: CoachProfileProduct, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_coach_product_item, this)
        minimumHeight = resources.getDimensionPixelSize(R.dimen.coach_product_item_height)
        findViewById<TextView>(R.id.product_name).text = product.name
        // Uses the default locale's currency layout with the product's own currency; for example,
        // 12.5 in EUR under a US locale gives €12.50. Currency.getInstance throws on a value it
        // does not know.
        findViewById<TextView>(R.id.product_price).text = NumberFormat.getCurrencyInstance().apply {
            currency = Currency.getInstance(product.currency)
        }.format(product.price)
    }
}
