/*
 * Holds a page's title and subtitle, puts them into the layout's two text views when the view is
 * created, and keeps them in the saved state so a recreated page still shows them.
 */
package velrato.android.virtuagym.presentation.screen.coach.register.main.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import velrato.android.virtuagym.pro.base54.R

/** An explainer page's title and subtitle. */
class WelcomeTextFragment : Fragment() {

    /**
     * Set by whoever creates the page, before its view is created; onCreateView reads them only
     * once.
     */
    var title: String = ""
    var subtitle: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a recreated fragment has a bundle; a missing key keeps the current value.
        savedInstanceState?.let {
            title = it.getString(KEY_TITLE, title)
            subtitle = it.getString(KEY_SUBTITLE, subtitle)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_welcome_text, container, false)
        view.findViewById<TextView>(R.id.welcome_title).text = title
        view.findViewById<TextView>(R.id.welcome_subtitle).text = subtitle
        return view
    }

    /**
     * Saved under the same keys onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_TITLE, title)
        outState.putString(KEY_SUBTITLE, subtitle)
    }

    private companion object {
        const val KEY_TITLE = "title"
        const val KEY_SUBTITLE = "subtitle"
    }
}
