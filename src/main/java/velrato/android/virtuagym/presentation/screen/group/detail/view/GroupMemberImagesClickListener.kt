package velrato.android.virtuagym.presentation.screen.group.detail.view

import android.view.View
import velrato.android.virtuagym.data.injection.Injector

/** Click handler of the group header's member pictures: opens the group's member list. */
class GroupMemberImagesClickListener(private val holder: GroupDetailHeaderItemDelegateAdapter.ViewHolder) :
        Function1<View, Unit> {

    /**
     * Implements Function1 so it can be passed where a (View) -> Unit click lambda is expected.
     */
    override fun invoke(view: View) {
        // Uses the holder's item view, not the clicked view, to reach the injector.
        Injector.obtain(holder.itemView).navigator().openGroupMembers()
    }
}
