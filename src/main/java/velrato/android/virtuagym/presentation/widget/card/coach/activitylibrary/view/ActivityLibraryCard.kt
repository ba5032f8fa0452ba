/*
 * A card that links to the activity library. initView sets the title, inflates the content, sends
 * card clicks to the presenter and attaches itself as the presenter's view. loadData does nothing,
 * and canShowCard always returns true.
 */
package velrato.android.virtuagym.presentation.widget.card.coach.activitylibrary.view

import android.content.Context
import android.util.AttributeSet

import velrato.android.common.presentation.widget.card.base.BaseCardView
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.widget.card.coach.activitylibrary.presenter.ActivityLibraryCardPresenter
import velrato.android.virtuagym.pro.base54.R

import javax.inject.Inject

class ActivityLibraryCard(context: Context, attrs: AttributeSet) : BaseCardView(context, attrs), ActivityLibraryCardPresenter.View {

    @Inject
    lateinit var presenter: ActivityLibraryCardPresenter

    override fun canShowCard() = true

    override fun injectDependencies() {
        Injector.obtain(this).inject(this)
    }

    override fun loadData() {}

    override fun initView() {
        title = resources.getString(R.string.activity_library)
        contentView = inflate(context, R.layout.widget_activity_library, null)
        setCardClickListener { presenter.onCardClicked() }
        presenter.attachView(this)
    }
}
