/*
 * Builds the coach home's two tabs with new fragments and has the view show them, starting on the
 * first tab without animation. When a contact is picked, it reads the contact's display name, adds
 * that person as a client, refreshes the list and sends the invitation. Only a successful send
 * marks the client as invited and refreshes again. initView must run first, since the other
 * methods use view.
 */
package velrato.android.virtuagym.presentation.screen.coach.home.view

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import rx.subscriptions.CompositeSubscription
import velrato.android.coaching.data.CoachApi
import velrato.android.coaching.domain.db.CoachRepository
import velrato.android.common.extensions.applySchedulers
import velrato.android.virtuagym.presentation.screen.coach.home.clients.view.CoachHomeClientListFragment
import velrato.android.virtuagym.presentation.screen.coach.home.library.view.CoachHomeLibraryFragment
import velrato.android.virtuagym.presentation.widget.bottomnavigation.model.BottomNavigationItem
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The coach app's tabs (clients, library) and the invitation of a client picked from the contacts. */
class CoachHomeNavigationPresenter @Inject constructor(
    private val context: Context,
    private val coachRepository: CoachRepository,
    private val coachApi: CoachApi
) {

    lateinit var view: View

    var navigationItems: List<BottomNavigationItem> = emptyList()
        private set

    private var tabId = 0

    private val subscriptions = CompositeSubscription()

    fun initView(view: View) {
        this.view = view
        // New fragment instances on every call, so calling initView again replaces the fragments
        // behind the tabs.
        navigationItems = listOf(
            BottomNavigationItem(context.getString(R.string.coach_clients_tab_title), R.drawable.ic_community, CoachHomeClientListFragment()),
            BottomNavigationItem(context.getString(R.string.coach_library_tab_title), R.drawable.ic_workouts_icon, CoachHomeLibraryFragment())
        )
        view.setNavigationItems(navigationItems)
        view.resetTabs()
        view.selectFirstTabNoAnim()
    }

    fun setTabId(tabId: Int) {
        this.tabId = tabId
        view.setCurrentTab(tabId)
    }

    fun onViewResumed() {
        view.refreshClients()
    }

    /** Adds the picked contact as a client and sends them an invitation. */
    fun onContactPicked(contactUri: Uri) {
        // Only the display name column is read; a null cursor or an empty result returns without
        // adding a client.
        val name = context.contentResolver.query(contactUri, arrayOf(ContactsContract.Contacts.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: return
        // The client is stored before the invitation is sent, so the client is listed as not
        // invited from the start.
        val client = coachRepository.addClient(name)
        view.refreshClients()
        // A failed send leaves the client stored as not invited.
        subscriptions.add(coachApi.sendInvitation(client.id).applySchedulers().subscribe({
            // Saves a copy with invited set, so the next refresh shows the client as invited.
            coachRepository.saveClient(client.copy(invited = true))
            view.refreshClients()
        }, { }))
    }

    interface View {
        fun setNavigationItems(items: List<BottomNavigationItem>)
        fun resetTabs()
        fun setCurrentTab(tabId: Int)
        fun selectFirstTabNoAnim()
        fun selectFirstTabAnimated()
        fun selectLastTab()
        fun isFirstTabSelected(): Boolean
        fun isFabMenuOpen(): Boolean
        fun closeFabMenu()
        fun refreshClients()
        fun closeActivity()
    }
}
