/*
 * A workout collection card that lists the workout library. initView first runs the parent setup,
 * then adds a "show all" link that forwards clicks to the presenter, and registers the card as the
 * presenter's view. initPresenter sets the title, has the presenter load data and subscribes it to
 * the workout bus. The presenter then pushes rows through showItems and shows or hides the whole
 * card with showLibrary and hideLibrary.
 */
package velrato.android.virtuagym.presentation.widget.card.coach.clubworkouts.view

import android.content.Context
import android.util.AttributeSet

import velrato.android.common.extensions.gone
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.workout.browser.overview.view.WorkoutCollectionView
import velrato.android.virtuagym.presentation.widget.card.coach.clubworkouts.presenter.WorkoutsLibraryCardPresenter
import velrato.android.virtuagym.pro.base54.R

import javax.inject.Inject

class WorkoutsLibraryCard(context: Context, attrs: AttributeSet) : WorkoutCollectionView(context, attrs), WorkoutsLibraryCardPresenter.View {

    @Inject
    lateinit var presenter: WorkoutsLibraryCardPresenter

    override fun inject() {
        Injector.obtain(this).inject(this)
    }

    override fun initPresenter() {
        title = resources.getString(R.string.workout_library)
        presenter.loadData()
        presenter.subscribeToWorkoutBus()
    }

    override fun initView() {
        super.initView()
        setLink(resources.getString(R.string.show_all)) {
            presenter.onShowAllClicked()
        }
        presenter.view = this
    }

    override fun showItems(items: List<ListItem>) {
        // A copy of the items is submitted; the whole list is then redrawn with notifyDataSetChanged.
        adapterCompact.submitList(items.toList())
        adapterCompact.notifyDataSetChanged()
    }

    override fun hideLibrary() {
        // This hides the entire card view, not just its list.
        gone()
    }

    override fun showLibrary() {
        visible()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
