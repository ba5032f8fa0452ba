// Stand-in for Google Smart Lock for Passwords (the Play services Credentials API), which this app does not
// include: the sign-in details are kept on the device in SharedPreferences.
package velrato.android.virtuagym.data.access

import android.content.Context
import rx.Observable
import javax.inject.Inject

class SmartLockClient @Inject constructor(context: Context) {

    private val store = context.getSharedPreferences("smart_lock_credentials", Context.MODE_PRIVATE)

    fun saveCredentials(email: String, password: String) {
        store.edit().putString(KEY_EMAIL, email).putString(KEY_PASSWORD, password).apply()
    }

    /** The saved sign-in details as email and password; nothing if none are saved. */
    fun requestCredentials(): Observable<Pair<String, String>> = Observable.fromCallable {
        val email = store.getString(KEY_EMAIL, null)
        val password = store.getString(KEY_PASSWORD, null)
        if (email != null && password != null) email to password else null
    }.filter { it != null }.map { it!! }

    companion object {
        private const val KEY_EMAIL = "email"
        private const val KEY_PASSWORD = "password"
    }
}
