package velrato.android.virtuagym.presentation.widget.stream.model

import java.io.Serializable

/** A post in the community stream. */
data class StreamItem(val id: Long, val text: String) : Serializable
