package velrato.android.virtuagym.presentation.base

import velrato.android.common.domain.UserDetails
import velrato.android.common.presentation.base.BaseActivity

/** Base of the app's main screens. */
abstract class FitnessBaseActivity : BaseActivity() {

    /** Whether the screen still has to act on the Intent it was started with (false once a deeplink took it). */
    var checkEntryIntent = true

    /** The signed-in user. */
    val userDetails: UserDetails by lazy { UserDetails(this) }
}
