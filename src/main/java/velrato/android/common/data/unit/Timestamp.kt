package velrato.android.common.data.unit

import java.io.Serializable

/** A point in time, in milliseconds since the epoch. */
class Timestamp(val millis: Long) : Serializable {

    val isInFuture: Boolean
        get() = millis > System.currentTimeMillis()
}
