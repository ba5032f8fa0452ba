/*
 * Shows the community stream as one text row per post, or a no-content view when there are none.
 * The fragment owns streamItems: refreshStream rebuilds the rows from it, and updateStreamItem
 * swaps one post and then calls refreshStream, which does nothing until the view exists.
 */
package velrato.android.virtuagym.presentation.screen.home.community.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import velrato.android.common.presentation.widget.nocontent.NoContentView
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.visible
import velrato.android.virtuagym.presentation.widget.stream.model.StreamItem
import velrato.android.virtuagym.pro.base54.R

/** The home "Community" tab: the club's stream of posts. */
class HomeCommunityFragment : Fragment() {

    private val streamItems = ArrayList<StreamItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_home_community, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<NoContentView>(R.id.no_content).setContentRes(R.drawable.ic_community, R.string.community_no_posts)
        refreshStream()
    }

    /** Shows the stream again. */
    fun refreshStream() {
        val root = view ?: return
        val list = root.findViewById<LinearLayout>(R.id.stream_list)
        // Clearing first means each call starts over, so three posts give exactly three rows
        // however often it runs.
        list.removeAllViews()
        streamItems.forEach { item -> list.addView(TextView(requireContext()).apply { text = item.text }) }
        if (streamItems.isEmpty()) root.findViewById<View>(R.id.no_content).visible() else root.findViewById<View>(R.id.no_content).gone()
    }

    /** Puts a post changed in another screen (liked, commented) in place of its old version. */
    fun updateStreamItem(item: StreamItem) {
        // Posts are matched on id. An unknown id leaves the list unchanged and skips the redraw,
        // so this method never adds a post.
        val index = streamItems.indexOfFirst { it.id == item.id }
        if (index >= 0) {
            streamItems[index] = item
            refreshStream()
        }
    }
}
