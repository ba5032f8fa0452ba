package velrato.android.virtuagym.domain.model.challenge

import java.io.Serializable

/** A challenge of the club or the app; [isJoined]: the signed-in user takes part in it. */
data class Challenge(val id: Long, val title: String, val isJoined: Boolean) : Serializable
