package velrato.android.common.domain.model.memberpermission

import android.content.Context
import javax.inject.Inject

/** The signed-in member's permissions in the club, kept in [PREFERENCES]: one boolean per option name (none until set). */
class MemberPermissionsRepository @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * A key never stored reads as false, so an unknown option is denied.
     */
    fun hasPermission(option: MemberPermissionsOption): Boolean = preferences.getBoolean(option.name, false)

    companion object {
        // Public so the code that stores the permissions opens the same file.
        const val PREFERENCES = "member_permissions"
    }
}
