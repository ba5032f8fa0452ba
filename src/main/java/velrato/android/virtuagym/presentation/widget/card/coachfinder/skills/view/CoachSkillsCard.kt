/*
 * Shows a coach's skills as tag chips in a flexbox inside an expandable card with a fixed "skills"
 * title. initView inflates the layout, sets the title and registers this view with the presenter.
 * loadData subscribes a CoachDetailsBusListener that wraps the presenter to the coach details bus
 * and keeps the subscription in the presenter's subscriptions. The presenter then calls
 * showSkills, showCard or hideCard. Injection has to finish before initView or loadData touch the
 * lateinit presenter.
 */
package velrato.android.virtuagym.presentation.widget.card.coachfinder.skills.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import coachbus.CoachDetailsBusListener
import velrato.android.coaching.domain.model.coachprofile.CoachSkill
import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.widget.card.base.BaseCardView
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.domain.extensions.addTagToFlexBoxWithDefaultParams
import velrato.android.virtuagym.presentation.widget.card.coachfinder.skills.presenter.CoachSkillsCardPresenter
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.widget_coach_skills_card.view.*

class CoachSkillsCard(context: Context, attrs: AttributeSet) : BaseCardView(context, attrs), CoachSkillsCardPresenter.View {

    @Suppress("unused")
    @Inject lateinit var primaryColor: PrimaryColor

    @Inject lateinit var presenter: CoachSkillsCardPresenter

    override fun injectDependencies() {
        Injector.obtain(this).inject(this)
    }

    override fun loadData() {
        presenter.subscriptions.add(presenter.coachDetailsBus.subscribe(CoachDetailsBusListener(presenter)))
    }

    override fun initView() {
        val view = View.inflate(context, R.layout.widget_coach_skills_card, null)
        contentView = view
        title = resources.getString(R.string.skills)
        presenter.view = this
    }

    override fun isExpandable(): Boolean {
        return true
    }

    override fun showSkills(skills: List<CoachSkill>) {
        // Existing chips are removed first so a repeated call replaces the tags instead of adding
        // to them.
        skills_holder.removeAllViews()
        skills.forEach {
            // Inside with(resources), getString resolves each skill's nameResId through Resources
            // into the text of its tag.
            with(resources) {
                addTagToFlexBoxWithDefaultParams(skills_holder, getString(it.nameResId))
            }
        }
    }

    override fun showCard() {
        visible()
    }

    override fun hideCard() {
        gone()
    }
}
