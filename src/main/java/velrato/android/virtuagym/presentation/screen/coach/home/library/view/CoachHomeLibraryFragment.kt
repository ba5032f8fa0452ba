/*
 * Shows the exercise names that LibraryListPresenter supplies in a plain list, with an empty view
 * when there are none, and a toast after a workout is assigned. The presenter is injected in
 * onViewCreated and given this fragment as its view, which makes it read the library at once.
 */
package velrato.android.virtuagym.presentation.screen.coach.home.library.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.coach.home.library.presenter.LibraryListPresenter
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The library tab of the coach app: the exercises a coach plans for clients. */
class CoachHomeLibraryFragment : Fragment(), LibraryListPresenter.View {

    @Inject
    lateinit var presenter: LibraryListPresenter

    /**
     * Usable only after onViewCreated has injected the presenter.
     */
    fun getLibraryListPresenter(): LibraryListPresenter = presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_coach_home_library, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Injector.obtain(this).inject(this)
        // The empty view is attached before the presenter delivers its first list.
        view.findViewById<ListView>(R.id.library_list).emptyView = view.findViewById(R.id.no_exercises)
        presenter.onViewCreated(this)
    }

    override fun showExercises(names: List<String>) {
        // Does nothing when the fragment has no view.
        view?.findViewById<ListView>(R.id.library_list)?.adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, names)
    }

    override fun showAssignedUsersMessage(userCount: Int) {
        // userCount both picks the plural form and fills in the number.
        Toast.makeText(requireContext(), resources.getQuantityString(R.plurals.coach_assigned_users, userCount, userCount), Toast.LENGTH_SHORT).show()
    }
}
