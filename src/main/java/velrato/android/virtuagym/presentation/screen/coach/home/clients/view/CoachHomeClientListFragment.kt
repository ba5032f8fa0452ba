/*
 * Lists the coach's clients from CoachRepository as plain text rows, one per client with its
 * state: active, invited or not invited. The floating menu starts the system contact picker
 * through the hosting activity. refreshClients rebuilds the whole list from the repository each
 * time it is called and does nothing while the fragment has no view.
 */
package velrato.android.virtuagym.presentation.screen.coach.home.clients.view

import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import velrato.android.coaching.domain.db.CoachRepository
import velrato.android.common.presentation.widget.fab.BrandAwareFabMenu
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The coach's clients, each with the state of their account; the menu invites a client from the contacts. */
class CoachHomeClientListFragment : Fragment() {

    @Inject
    lateinit var coachRepository: CoachRepository

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_coach_home_client_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection must come before refreshClients below, which reads coachRepository.
        Injector.obtain(this).inject(this)
        view.findViewById<ListView>(R.id.client_list).emptyView = view.findViewById(R.id.no_clients)
        // The picker is started on the activity, so the result reaches the activity's
        // onActivityResult, not this fragment's.
        view.findViewById<BrandAwareFabMenu>(R.id.fab_collapsed).actionListener = {
            // The picked contact comes back to the coach home as request 13.
            requireActivity().startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 13)
        }
        refreshClients()
    }

    fun refreshClients() {
        val list = view?.findViewById<ListView>(R.id.client_list) ?: return
        // The repository is read in full on the calling thread each time.
        val rows = coachRepository.getClients().map { client ->
            val state = when {
                // Activation wins over invitation: a client who was invited and then activated
                // shows as active.
                client.isActivated() -> R.string.coach_client_active
                client.invited -> R.string.coach_client_invited
                else -> R.string.coach_client_not_invited
            }
            getString(R.string.coach_client_row, client.name, getString(state))
        }
        // A new adapter is created on every refresh; the empty view set in onViewCreated shows
        // when there are no clients.
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
    }
}
