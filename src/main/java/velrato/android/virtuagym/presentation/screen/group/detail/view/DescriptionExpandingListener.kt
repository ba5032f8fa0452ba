/*
 * Click handler that expands the group description by animating its `maxLines` up to 500 over 800
 * ms. It then hides the "more" link, finding both views through the holder's item view.
 */
package velrato.android.virtuagym.presentation.screen.group.detail.view

import android.animation.ObjectAnimator
import android.view.View
import android.widget.TextView

import velrato.android.common.extensions.gone
import velrato.android.common.presentation.widget.text.BrandAwareTextView
import velrato.android.virtuagym.pro.base54.R

class DescriptionExpandingListener(private val holder: GroupDetailHeaderItemDelegateAdapter.ViewHolder) :
        Function1<View, Unit> {
    
    override fun invoke(view: View) {
        ObjectAnimator.ofInt(holder.itemView.findViewById<TextView>(R.id.group_description), "maxLines", 500).apply {
            duration = 800
            start()
        }
        
        holder.itemView.findViewById<BrandAwareTextView>(R.id.group_description_more).gone()
    }
    
}
