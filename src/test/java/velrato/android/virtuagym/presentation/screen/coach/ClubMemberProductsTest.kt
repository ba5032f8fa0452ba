/*
 * Tests what a coach and a member see of a club member's credits and pro status. The fixtures are
 * written through ClubMemberProductRepository and shared preferences, then a card or detail screen
 * is started and its views are read once the looper has run. Cards hand off to detail screens by
 * starting an activity. The tests take that intent from nextStartedActivity and launch the detail
 * screen themselves. The member-permission flag and the club feature flag decide what can be
 * edited or seen.
 */
package velrato.android.virtuagym.presentation.screen.coach

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import velrato.android.coaching.domain.db.ClubMemberProductRepository
import velrato.android.coaching.domain.model.clubmember.ClubMember
import velrato.android.coaching.domain.model.credit.ClubMemberCredit
import velrato.android.coaching.domain.model.credit.ClubMemberCreditHistoryItem
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.memberpermission.MemberPermissionsOption
import velrato.android.common.domain.model.memberpermission.MemberPermissionsRepository
import velrato.android.ui.activity.presentation.widget.monthcalendar.MonthCalendarBottomSheetFragment
import velrato.android.virtuagym.presentation.screen.coach.client.pro.view.ClubMemberProDetailActivity
import velrato.android.virtuagym.presentation.screen.coach.credit.view.ClubMemberCreditDetailActivity
import velrato.android.virtuagym.presentation.widget.calendar.day
import velrato.android.virtuagym.presentation.widget.calendar.idle
import velrato.android.virtuagym.presentation.widget.calendar.shownMonth
import velrato.android.virtuagym.presentation.widget.card.coach.activateclient.ActivateCoachClientCardPresenter
import velrato.android.virtuagym.presentation.widget.card.coach.product.ClubMemberProductCard
import velrato.android.virtuagym.presentation.widget.card.productscard.view.HomeMeProductsCard
import velrato.android.virtuagym.pro.base54.R
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ClubMemberProductsTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val repository = ClubMemberProductRepository(DatabaseHelper(context))
    /**
     * Both credits belong to member 3, which the lookups by member 3 below rely on. The limited
     * one has 5 left and is shown as "5x". The unlimited one has amount 0 but is shown without a
     * count.
     */
    private val classes = ClubMemberCredit(11, 3, "10 classes", 5, isUnlimited = false)
    private val sauna = ClubMemberCredit(12, 3, "Sauna", 0, isUnlimited = true)

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** Lets the background loads and saves finish and their results reach the main thread. */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            if (condition()) return
            Thread.sleep(5)
            idle(50)
        }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Stores the permission under its enum name. apply() updates the in-memory preferences at
     * once, so the screens started next see it.
     */
    private fun allowCredits(allowed: Boolean) {
        context.getSharedPreferences(MemberPermissionsRepository.PREFERENCES, 0).edit()
            .putBoolean(MemberPermissionsOption.ADD_OR_SUBTRACT_CREDITS.name, allowed).apply()
    }

    /**
     * Waits until the loader disappears, then idles once more so the history list is bound before
     * anything is read.
     */
    private fun startCredit(intent: Intent): ClubMemberCreditDetailActivity =
        Robolectric.buildActivity(ClubMemberCreditDetailActivity::class.java, intent).setup().get().also {
            idleUntil { it.findViewById<View>(R.id.loader).visibility == View.GONE }
            idle()
        }

    /**
     * Uses the adapter's count, so rows that are not laid out still count.
     */
    private fun historyCount(activity: Activity) = activity.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount

    /**
     * The tests treat a visible save item as the sign that the credit can be edited.
     */
    private fun saveMenuVisible(activity: Activity) =
        activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_save).isVisible

    @Test
    fun theCoachRaisesALimitedCreditByTwoFromTheClientsCardAndSeesOneMoreHistoryRow() {
        allowCredits(true)
        // Member 40 is the coach. Member 3 is the selected client whose products the card shows.
        context.getSharedPreferences(UserDetails.PREFERENCES, 0).edit().putLong(UserDetails.KEY_CLUB_MEMBER_ID, 40).apply()
        VelratoAppBase.prefs.setLong(ActivateCoachClientCardPresenter.KEY_SELECTED_CLIENT_ID, 3)
        // Pro since 30 days ago with no end date, which the card reports as "Active".
        repository.saveMember(ClubMember(3, null, isPro = true, proStartDate = Timestamp.now().plusDays(-30), proEndDate = null))
        repository.saveCredit(classes)
        repository.saveHistoryItem(ClubMemberCreditHistoryItem(11, Timestamp.now().plusDays(-3), 10, "Bought"))

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val card = ClubMemberProductCard(host, Robolectric.buildAttributeSet().build()).also { host.setContentView(it) }
        idleUntil { card.findViewById<RecyclerView>(R.id.list).childCount > 0 }
        assertEquals("Active", text(card, R.id.pro_account_status))
        val row = card.findViewById<RecyclerView>(R.id.list).getChildAt(0)
        assertEquals("10 classes", text(row, R.id.name))
        assertEquals("5x", text(row, R.id.amount))
        card.findViewById<View>(R.id.pro_account).performClick()
        // Tapping the pro account opens the client's detail with local member id 3.
        assertEquals(3L, shadowOf(host).nextStartedActivity.getLongExtra("extra_local_member_id", 0))
        row.performClick()

        // Tapping the credit row started the credit detail. Its intent is launched here.
        val detail = startCredit(shadowOf(host).nextStartedActivity)
        assertEquals("5", detail.text(R.id.amount))
        assertEquals("Current credits", detail.text(R.id.amount_info))
        assertEquals(1, historyCount(detail))
        assertTrue(saveMenuVisible(detail))

        detail.findViewById<View>(R.id.increase_button).performClick()
        detail.findViewById<View>(R.id.increase_button).performClick()
        assertEquals("7", detail.text(R.id.amount))
        // Two taps raise 5 to 7, and the info line shows the pending change instead of "Current
        // credits".
        assertEquals("+2 credits", detail.text(R.id.amount_info))
        detail.findViewById<EditText>(R.id.notes).setText("Two extra classes")
        shadowOf(detail).clickMenuItem(R.id.menu_save)
        // Saving writes the new amount and adds a history row, so the wait ends when the list
        // reaches 2.
        idleUntil { historyCount(detail) == 2 }

        assertEquals(7, repository.getCredit(11)!!.amount)
        assertEquals("Current credits", detail.text(R.id.amount_info))
        val reopened = startCredit(ClubMemberCreditDetailActivity.getIntent(context, repository.getCredits(3).single()))
        assertEquals("7", reopened.text(R.id.amount))
        assertEquals(2, historyCount(reopened))
        val newest = reopened.findViewById<RecyclerView>(R.id.list).getChildAt(0)
        // The newest history row comes first and shows the change and the note.
        assertEquals("+2 credits", text(newest, R.id.amount_change))
        assertEquals("Two extra classes", text(newest, R.id.history_notes))
    }

    @Test
    fun withoutThePermissionACreditIsReadOnlyAndAnUnlimitedOneJustACard() {
        allowCredits(false)
        repository.saveCredit(classes)
        repository.saveCredit(sauna)

        val limited = startCredit(ClubMemberCreditDetailActivity.getIntent(context, classes))
        assertFalse(saveMenuVisible(limited))
        // INVISIBLE keeps the button's space in the layout while hiding it.
        assertEquals(View.INVISIBLE, limited.findViewById<View>(R.id.increase_button).visibility)
        assertEquals(View.GONE, limited.findViewById<View>(R.id.notes_container).visibility)
        limited.findViewById<View>(R.id.valid_until).performClick()
        // Without permission, tapping the valid-until date opens no calendar sheet.
        assertTrue(limited.supportFragmentManager.fragments.none { it is MonthCalendarBottomSheetFragment })
        assertEquals("No credit history yet", limited.text(R.id.message))
        assertEquals(View.VISIBLE, limited.findViewById<View>(R.id.message).visibility)

        val unlimited = startCredit(ClubMemberCreditDetailActivity.getIntent(context, sauna))
        assertEquals(View.VISIBLE, unlimited.findViewById<View>(R.id.card_content_unlimited).visibility)
        assertEquals(View.GONE, unlimited.findViewById<View>(R.id.card_content_limited).visibility)
        assertFalse(saveMenuVisible(unlimited))
    }

    @Test
    fun switchingProOnRefusesAnEndDateBeforeTheStartAndSaves() {
        // Member 3 starts without pro, so the start-date row is fully transparent.
        repository.saveMember(ClubMember(3, null, isPro = false, proStartDate = null, proEndDate = null))
        val activity = Robolectric.buildActivity(ClubMemberProDetailActivity::class.java,
            ClubMemberProDetailActivity.getIntent(context, 3)).setup().get()
        assertFalse(activity.findViewById<SwitchCompat>(R.id.pro_switch).isChecked)
        assertEquals(0f, activity.findViewById<View>(R.id.start_date_container).alpha)

        activity.findViewById<View>(R.id.pro_switch_container).performClick()
        idle()
        assertTrue(activity.findViewById<SwitchCompat>(R.id.pro_switch).isChecked)
        assertEquals(1f, activity.findViewById<View>(R.id.start_date_container).alpha)
        // Switching pro on fills the start date with today.
        assertEquals(activity.formatDate(Timestamp.now().date), activity.text(R.id.start_date))

        activity.findViewById<View>(R.id.end_date).performClick()
        idle()
        val today = Timestamp.now().getDayOfMonth()
        val month = (endPicker(activity).requireView().findViewById<ViewPager2>(R.id.view_pager)).shownMonth()
        // On the first of the month there is no earlier day in the shown month, so this part is
        // skipped.
        if (today > 1) {
            month.day(today - 1).performClick()
            idle()
            // An end date before the start is refused and the field stays empty.
            assertEquals("", activity.text(R.id.end_date))
        }
        month.day(today).performClick()
        idle()
        // An end date equal to the start date is accepted and shows the clear button.
        assertEquals(activity.formatDate(Timestamp.now().date), activity.text(R.id.end_date))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.clear_button).visibility)

        shadowOf(activity).clickMenuItem(R.id.menu_save)
        // Saving finishes the screen, and the stored member is pro with start and end both today.
        idleUntil { activity.isFinishing }
        val saved = repository.getMember(3)!!
        assertTrue(saved.isPro)
        assertTrue(saved.proStartDate!!.isToday && saved.proEndDate!!.isToday)
        assertTrue(activity.isFinishing)
    }

    /**
     * Expects exactly one calendar sheet; single() throws if none or several are shown.
     */
    private fun endPicker(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<MonthCalendarBottomSheetFragment>().single()

    @Test
    fun theMembersOwnCardListsTheirCreditsOnlyWhenTheClubLetsThemSee() {
        context.getSharedPreferences(UserDetails.PREFERENCES, 0).edit().putLong(UserDetails.KEY_CLUB_MEMBER_ID, 3).apply()
        repository.saveCredit(classes)
        repository.saveCredit(sauna)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()

        // Without the club feature, the member's own products card hides itself.
        val hidden = HomeMeProductsCard(host, Robolectric.buildAttributeSet().build()).also { host.setContentView(it) }
        assertEquals(View.GONE, hidden.visibility)

        VelratoAppBase.prefs.setBoolean("feature.clients_can_view_credits", true)
        // A second card is built after the flag is set and lists both credits.
        val card = HomeMeProductsCard(host, Robolectric.buildAttributeSet().build()).also { host.setContentView(it) }
        idleUntil { card.findViewById<RecyclerView>(R.id.list).childCount == 2 }
        assertEquals("Products", text(card, R.id.card_title))
        val list = card.findViewById<RecyclerView>(R.id.list)
        assertEquals(listOf("5x", "\u221E"), (0 until list.childCount).map { text(list.getChildAt(it), R.id.amount) })

        card.findViewById<View>(R.id.overlay_view).performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(ClubMemberCreditDetailActivity::class.java.name, started.component?.className)
        // Tapping the card opens the detail of the first credit, which is passed as a serializable
        // extra.
        assertEquals(classes, started.getSerializableExtra(ClubMemberCreditDetailActivity.EXTRA_CLUB_MEMBER_CREDIT))
    }
}
