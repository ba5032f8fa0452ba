// Stand-in for the sign-in server's account API (registration and login), which this app does not include:
// the accounts are kept on the device in SharedPreferences. Without a network connection a request
// fails with an IOException, as the server's would.
package velrato.android.virtuagym.data.access

import android.content.Context
import android.net.ConnectivityManager
import org.json.JSONArray
import org.json.JSONObject
import rx.Observable
import velrato.android.common.domain.model.club.member.ClubMemberIdentifier
import java.io.IOException
import java.security.MessageDigest
import javax.inject.Inject

class AccessApi @Inject constructor(private val context: Context) {

    private val accounts = context.getSharedPreferences("access_api_accounts", Context.MODE_PRIVATE)

    /** Creates the account and answers its user id; [AlreadyRegisteredException] if the email has one. */
    fun register(email: String, password: String, identifiers: List<ClubMemberIdentifier>): Observable<Long> =
        Observable.fromCallable {
            checkNetwork()
            val key = email.lowercase()
            if (accounts.contains(key)) throw AlreadyRegisteredException()
            val userId = accounts.all.size + 1L
            val clubIdentifiers = JSONArray()
            identifiers.forEach { clubIdentifiers.put(JSONObject().put("type", it.type.name).put("value", it.value)) }
            val account = JSONObject().put("user_id", userId).put("password", hash(password))
                .put("identifiers", clubIdentifiers)
            accounts.edit().putString(key, account.toString()).commit()
            userId
        }

    /**
     * Creates a coach's account with their club's name and city and their answer to the business survey,
     * and answers its user id; [AlreadyRegisteredException] if the email has one.
     */
    fun registerCoach(email: String, password: String, clubName: String, city: String, clientCount: String): Observable<Long> =
        register(email, password, emptyList()).doOnNext { userId ->
            val key = email.lowercase()
            val account = JSONObject(accounts.getString(key, null)!!).put("coach_club",
                JSONObject().put("name", clubName).put("city", city).put("client_count", clientCount))
            accounts.edit().putString(key, account.toString()).commit()
        }

    /** Answers the account's user id; [InvalidCredentialsException] for an unknown email or a wrong password. */
    fun login(email: String, password: String): Observable<Long> =
        Observable.fromCallable {
            checkNetwork()
            val account = accounts.getString(email.lowercase(), null)?.let { JSONObject(it) }
            if (account == null || account.getString("password") != hash(password)) throw InvalidCredentialsException()
            account.getLong("user_id")
        }

    private fun checkNetwork() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivity.activeNetworkInfo?.isConnected != true) throw IOException("no network connection")
    }

    private fun hash(password: String): String =
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

    class AlreadyRegisteredException : Exception("already registered")

    class InvalidCredentialsException : Exception("invalid email or password")
}
