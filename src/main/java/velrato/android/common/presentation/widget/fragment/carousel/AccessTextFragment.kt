/*
 * Shows one carousel page of text in one of two layouts chosen by bigLayout: the big one fills a
 * title, a subtitle and a front-page subtitle, while the normal one fills only a title and a
 * subtitle.
 */
package velrato.android.common.presentation.widget.fragment.carousel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import velrato.android.common.extensions.inflate
import velrato.android.virtuagym.pro.base54.R

/**
 * This is used in conjunction with Carousel Fragment to
 * have a fragment for showing single text item
 */
class AccessTextFragment : Fragment() {

    /**
     * These fields are read only in onViewCreated, so they must be set before the view is created;
     * later changes are not shown.
     */
    var title: String = ""
    var subtitle: String = ""
    var frontPageSubtitle: String = ""

    var bigLayout: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = container?.inflate(R.layout.fragment_access_text)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        if (bigLayout) {
             requireView().findViewById<TextView>(R.id.big_title).text = title
            requireView().findViewById<TextView>(R.id.big_subtitle).text = subtitle
            requireView().findViewById<TextView>(R.id.front_page_subtitle).text = frontPageSubtitle
        } else {
            requireView().findViewById<TextView>(R.id.title_view).text = title
            requireView().findViewById<TextView>(R.id.text_view).text = subtitle
        }
    }
}
