/*
 * Shows one club member's credit (its amount, notes, valid-until date and history) and lets a
 * permitted user change the amount and save it. The activity implements the presenter's View
 * interface: clicks go to the presenter, and the presenter drives the screen through the show,
 * hide and set methods here. onCreate wires the views, gives the presenter this view and the
 * credit from the intent, picks the unlimited or limited layout and the editing controls, then
 * loads the history. Several show and hide calls reset the list's top padding so the history
 * starts below the header, and a scroll listener moves the header with the first history row.
 */
package velrato.android.virtuagym.presentation.screen.coach.credit.view

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import velrato.android.coaching.domain.model.credit.ClubMemberCredit
import velrato.android.coaching.domain.model.credit.ClubMemberCreditHistoryItem
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.branding.AccentColor
import velrato.android.common.domain.conversion.DimensionConverter
import velrato.android.common.domain.model.memberpermission.MemberPermissionsOption
import velrato.android.common.extensions.addNavigationBarPadding
import velrato.android.common.extensions.addStatusBarPadding
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.invisible
import velrato.android.common.extensions.showBottomSheet
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.keyboard.SoftKeyboardController
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.dialog.loading.LoadingDialog
import velrato.android.ui.activity.presentation.widget.monthcalendar.MonthCalendarBottomSheetFragment
import velrato.android.ui.activity.presentation.widget.monthcalendar.MonthCalendarSetup
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.base.FitnessBaseActivity
import velrato.android.virtuagym.presentation.screen.coach.credit.presenter.ClubMemberCreditDetailPresenter
import velrato.android.virtuagym.pro.base54.R

import java.text.DateFormat
import java.util.Calendar

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_club_member_credit_detail.*

class ClubMemberCreditDetailActivity :
    FitnessBaseActivity(),
    ClubMemberCreditDetailPresenter.View {

    companion object {
        const val EXTRA_CLUB_MEMBER_CREDIT = "extra_club_member_credit"

        /**
         * The credit travels as an intent extra under EXTRA_CLUB_MEMBER_CREDIT, and getCredit
         * reads it back with getSerializableExtra and a cast, so the activity must be started with
         * this extra set.
         */
        fun getIntent(context: Context, credit: ClubMemberCredit): Intent =
            Intent(context, ClubMemberCreditDetailActivity::class.java).putExtra(EXTRA_CLUB_MEMBER_CREDIT, credit)
    }

    @Inject
    lateinit var presenter: ClubMemberCreditDetailPresenter

    @Inject
    lateinit var dialogFactory: DialogFactory

    @Inject
    lateinit var accent: AccentColor

    @Inject
    lateinit var keyboardController: SoftKeyboardController

    @Inject
    lateinit var dimensionConverter: DimensionConverter

    @Inject
    lateinit var context: Context

    // Read by onPrepareOptionsMenu; it changes only through showSaveMenu and hideSaveMenu, and
    // both invalidate the menu so the new value takes effect.
    private var menuSaveVisible = false

    // Keeps the dialog from the latest showLoading call so hideLoading can dismiss it; a second
    // showLoading replaces the reference, and only the newest dialog can then be dismissed.
    private var loadingDialog: LoadingDialog? = null

    // These offsets are in dp and become the list's top padding through setContentTopPadding;
    // whichever of the calls that use them runs last sets the padding.
    private val notesOffset = 246f

    private val historyOffset = 342f

    private val validUntilOffset = 404f

    private val unlimitedCardOffset = 296f

    private val historyAdapter = ClubMemberCreditHistoryItemAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_club_member_credit_detail)
        // Injection runs before any injected field is read; context is first used a few lines
        // below.
        Injector.obtain(this).inject(this)

        setSupportActionBar(toolbar)
        toolbar.addStatusBarPadding()
        setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV)
        setNavigationBarColor(R.color.white_fifty_percent_alpha, root)

        decrease_button.setOnClickListener {
            presenter.onDecreaseButtonClick()
        }

        increase_button.setOnClickListener {
            presenter.onIncreaseButtonClick()
        }

        val color = ContextCompat.getColor(context, R.color.fg_text_disabled)

        // The notes and valid-until fields get their background tint from the disabled text
        // colour.
        ViewCompat.setBackgroundTintList(notes, ColorStateList.valueOf(color))

        ViewCompat.setBackgroundTintList(valid_until, ColorStateList.valueOf(color))
        valid_until.setOnClickListener { presenter.onValidUntilClicked() }
        // The date dialog opens both on a click and when the field gains focus.
        valid_until.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                presenter.onValidUntilClicked()
            }
        }

        list.layoutManager = LinearLayoutManager(this)
        list.adapter = historyAdapter
        list.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // The header follows the first history item while the list scrolls; an empty
                // history has no item to follow.
                val firstListItem = recyclerView.getChildAt(0) ?: return
                // Example: if the list's top padding is 900px and the first row has scrolled to y
                // = 300px, the header moves up by 600px. Before any scrolling the first row sits
                // at the padding, so the translation is 0.
                val translation = firstListItem.y - list.paddingTop
                top_part.translationY = translation
            }
        })
        list.addNavigationBarPadding()

        // The presenter gets this view and the credit before the calls below use it.
        presenter.view = this
        presenter.credit = getCredit()
        setToolbarTitle(presenter.credit.name)

        // An unlimited credit shows a read-only card and never calls presenter.start. A limited
        // credit shows the save and cancel controls only when the ADD_OR_SUBTRACT_CREDITS
        // permission is held. The history loads in every case.
        if (presenter.credit.isUnlimited) {
            showBackArrow()
            hideSaveMenu()
            showUnlimitedCard()
        } else {
            if (presenter.memberPermissionsRepository.hasPermission(MemberPermissionsOption.ADD_OR_SUBTRACT_CREDITS)) {
                showCancelButton()
                showSaveMenu()
                showModificationButtons()
            } else {
                showBackArrow()
                hideSaveMenu()
                hideModificationButtons()
            }

            showLimitedCard()
            presenter.start()
        }

        presenter.loadCreditHistory()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The visibility of the save item is applied later, in onPrepareOptionsMenu, from
        // menuSaveVisible.
        toolbar.inflateMenu(R.menu.menu_save)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_save -> {
                presenter.saveCreditModifications()
            }
        }
        // Every item returns false, save included, after save has been passed to the presenter.
        return false
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.menu_save).isVisible = menuSaveVisible
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so coming back to this screen tracks it again.
        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.CLIENT_CREDIT_DETAIL)
    }

    override fun getCredit(): ClubMemberCredit {
        return intent.getSerializableExtra(EXTRA_CLUB_MEMBER_CREDIT) as ClubMemberCredit
    }

    override fun setToolbarTitle(title: String) {
        toolbar.title = title
    }

    override fun showSaveMenu() {
        menuSaveVisible = true
        invalidateOptionsMenu()
    }

    override fun hideSaveMenu() {
        menuSaveVisible = false
        invalidateOptionsMenu()
    }

    override fun showLoading() {
        // Each call creates a new dialog. The user cannot cancel it, so it stays open until
        // hideLoading runs.
        loadingDialog = LoadingDialog(this, R.string.club_member_credit_loading)
        loadingDialog?.setProgressBarBackgroundColor(accent.getColor())
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun showUnlimitedCard() {
        card_content_unlimited.visible()
        card_content_limited.gone()
        // An unlimited card uses the 296dp offset as the list's top padding.
        setContentTopPadding(unlimitedCardOffset)
    }

    override fun showLimitedCard() {
        card_content_limited.visible()
        card_content_unlimited.gone()
    }

    override fun hideNotes() {
        notes_container.gone()
        setContentTopPadding(notesOffset)
    }

    override fun showNotes() {
        notes_container.visible()
    }

    override fun showValidUntil() {
        valid_until_container.visible()
        setContentTopPadding(validUntilOffset)
    }

    override fun hideValidUntil() {
        valid_until_container.gone()
    }

    override fun getNotes(): String {
        // Null text in the notes field is returned as an empty string.
        return notes.text?.toString() ?: ""
    }

    override fun setAmount(amount: Int) {
        this.amount.text = amount.toString()
    }

    override fun hideKeyboard() {
        keyboardController.hide(constraint_layout.windowToken)
    }

    override fun showModificationButtons() {
        increase_button.visible()
        decrease_button.visible()
    }

    override fun hideModificationButtons() {
        increase_button.invisible()
        decrease_button.invisible()
    }

    // A message takes the place of the history list, and the loader is hidden.
    override fun showMessage(message: String) {
        this.message.text = message
        this.message.visible()
        list.visibility = View.INVISIBLE
        loader.gone()
    }

    override fun showCreditIncrease(amount: Int) {
        // The amount is formatted into the increase string and coloured with the increase colour;
        // showCreditDecrease does the same with the decrease resources.
        amount_info.setTextColor(ContextCompat.getColor(context, R.color.credit_modification_increase))
        amount_info.text = getString(R.string.club_member_credit_increase, amount)
    }

    override fun showCreditDecrease(amount: Int) {
        amount_info.setTextColor(ContextCompat.getColor(context, R.color.credit_modification_decrease))
        amount_info.text = getString(R.string.club_member_credit_decrease, amount)
    }

    override fun showCurrentCredit() {
        // With no pending change, the label shows the current-credit text in the secondary text
        // colour.
        amount_info.setTextColor(ContextCompat.getColor(context, R.color.fg_text_secondary))
        amount_info.text = getString(R.string.club_member_credit_current)
    }

    override val dateFormat: DateFormat
        get() = android.text.format.DateFormat.getDateFormat(this)

    override fun showDateDialog(calendar: Calendar) {
        // The picker opens on the given calendar's time and its range runs up to now.
        val startOfFirstPeriod = Timestamp.Factory.fromMillis(calendar.timeInMillis)
        val startOfLastPeriod = Timestamp.Factory.now()
        val calendarSetup = MonthCalendarSetup(startOfFirstPeriod, null, startOfLastPeriod)
        MonthCalendarBottomSheetFragment.newInstanceAsDatePicker(calendarSetup) { timestamp ->
            val date = timestamp.calendar
            // The chosen date is stored on the presenter and written into the field in the date
            // format above; presenter.view is this activity.
            presenter.validUntil = date
            presenter.view.setValidUntil(presenter.view.dateFormat?.format(date.time))
        }.let {
            it.showBottomSheet(root)
        }
    }

    override fun setValidUntil(date: String?) {
        valid_until.setText(date)
    }

    override fun showCancelButton() {
        displayCancel(toolbar)
    }

    override fun showBackArrow() {
        displayBackArrow(toolbar)
    }

    override fun showSaveError() {
        dialogFactory.createErrorDialog(R.string.general_save_error).show()
    }

    override fun showHistoryItems(items: List<ClubMemberCreditHistoryItem>) {
        // Replaces the whole list and redraws every row, then hides the message and the loader.
        historyAdapter.items = items
        historyAdapter.notifyDataSetChanged()
        message.gone()
        list.visible()
        loader.gone()
    }

    override fun showNoHistory() {
        // An empty history shows the no-history message. The list is made invisible rather than
        // gone.
        message.text = getString(R.string.club_member_credit_history_none)
        message.visible()
        list.invisible()
        loader.gone()
    }

    override fun showIndicatorDown() {
        indicator_down.visible()
        // Showing the down indicator switches the list's top padding to the 342dp history offset.
        setContentTopPadding(historyOffset)
    }

    override fun hideIndicatorDown() {
        indicator_down.invisible()
    }

    override fun showIndicatorUp() {
        indicator_up.visible()
    }

    override fun hideIndicatorUp() {
        indicator_up.invisible()
    }

    private fun setContentTopPadding(padding: Float) {
        val paddingPixels = dimensionConverter.dpToPx(padding)
        // Sets the top padding and zeroes the left, right and bottom padding. At a density of 2,
        // for example, 342dp becomes 684px.
        list.setPadding(0, paddingPixels, 0, 0)
        root.invalidate()
        // Scrolling back to the first row makes the scroll listener position the header against
        // the new padding.
        list.scrollToPosition(0)
    }
}
