// Stand-in for the community server's image upload, which this app does not include: it keeps the uploaded
// image in the app's files (uploaded_images/<id>.jpg) and answers its new id, and fails with an
// IOException without a network connection.
package velrato.android.virtuagym.data.community

import android.content.Context
import android.net.ConnectivityManager
import java.io.File
import java.io.IOException
import java.util.UUID
import javax.inject.Inject

class CommunityApi @Inject constructor(private val context: Context) {

    fun uploadImage(jpeg: ByteArray): String {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivity.activeNetworkInfo?.isConnected != true) throw IOException("no network connection")
        val id = UUID.randomUUID().toString()
        File(context.filesDir, "uploaded_images").apply { mkdirs() }.resolve("$id.jpg").writeBytes(jpeg)
        return id
    }
}
