package velrato.android.common.extensions

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Shows the bottom sheet over the screen that holds [container], unless it is showing already. */
fun BottomSheetDialogFragment.showBottomSheet(container: View) {
    // Guards against a double tap adding the same fragment twice, which throws
    // IllegalStateException.
    if (!isAdded) {
        // [container] must sit in a FragmentActivity, else the cast throws; the class name serves
        // as tag.
        show((container.context as FragmentActivity).supportFragmentManager, javaClass.simpleName)
    }
}
