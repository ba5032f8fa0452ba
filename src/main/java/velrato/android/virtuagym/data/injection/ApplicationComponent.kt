/*
 * Declares the application-wide Dagger graph. ApplicationModule supplies the Application as
 * Context and the process lifecycle. ApplicationComponent lists members-injection methods for
 * classes the framework or layouts create, which carry @Inject fields, plus methods with no
 * parameters that return objects or child components. Dagger generates the implementation at build
 * time. Building it needs an ApplicationModule wrapping the Application, and @Singleton bindings
 * are shared only within one component instance.
 */
package velrato.android.virtuagym.data.injection

import velrato.android.virtuagym.presentation.screen.workout.browser.main.view.WorkoutOverviewActivity
import velrato.android.virtuagym.presentation.screen.search.view.ExploreSearchActivity
import velrato.android.virtuagym.presentation.screen.workout.editor.view.WorkoutEditorActivity
import velrato.android.virtuagym.presentation.widget.card.coach.clubworkouts.view.WorkoutsLibraryCard
import android.app.Application
import android.content.Context
import dagger.Component
import dagger.Module
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import dagger.Provides
import velrato.android.common.presentation.widget.card.progress.view.ProgressCard
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.widget.filterbutton.BrandAwareFilterButton
import velrato.android.common.presentation.widget.nocontent.NoContentView
import velrato.android.features.vod.injection.component.VideoWorkoutActivityComponent
import velrato.android.ui.activity.presentation.screen.activity.editor.view.StrengthSetRowView
import velrato.android.ui.activity.presentation.screen.activity.history.view.ActivityHistoryActivity
import velrato.android.virtuagym.presentation.screen.activity.editor.view.ActivityEditorActivity
import velrato.android.virtuagym.presentation.screen.activity.editor.view.StrengthEditorView
import velrato.android.virtuagym.presentation.screen.cma.customaccess.registration.view.CmaCustomRegistrationActivity
import velrato.android.virtuagym.presentation.screen.imagezoom.ImageZoomActivity
import velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.view.NeoHealthOnyxSettingsActivity
import velrato.android.virtuagym.presentation.screen.onboarding.weight.view.WeightIntakeFragment
import velrato.android.virtuagym.presentation.screen.progress.overview.view.ProgressOverviewActivity
import velrato.android.virtuagym.presentation.widget.card.bodycomposition.view.BodyCompositionCard
import velrato.android.virtuagym.presentation.widget.card.nutrition.plan.view.NutritionPlanCard
import velrato.android.virtuagym.presentation.widget.card.coach.activateclient.ActivateCoachClientCard
import velrato.android.virtuagym.presentation.widget.card.coach.tabtip.TipCard
import velrato.android.virtuagym.presentation.widget.card.coachfinder.connecttocoach.view.ConnectDisconnectWithCoachCard
import velrato.android.virtuagym.presentation.widget.card.coachfinder.skills.view.CoachSkillsCard
import velrato.android.virtuagym.presentation.widget.card.coach.activitylibrary.view.ActivityLibraryCard
import velrato.android.virtuagym.presentation.widget.card.coach.profileheader.view.CoachProfileHeaderCard
import velrato.android.virtuagym.presentation.widget.card.coachfinder.products.view.CoachProductsCard
import velrato.android.ui.activity.presentation.widget.monthcalendar.MonthCalendarBottomSheetFragment
import velrato.android.virtuagym.presentation.widget.calendar.view.CalendarWidget
import velrato.android.virtuagym.presentation.widget.calendar.view.daypager.view.CalendarDayPageFragment
import velrato.android.virtuagym.presentation.screen.home.explore.view.HomeExploreFragment
import velrato.android.virtuagym.presentation.screen.home.overview.view.HomeActivity
import velrato.android.virtuagym.presentation.screen.training.onboarding.view.TrainingDetailsOnboardingActivity
import velrato.android.virtuagym.presentation.screen.diary.detail.view.TrainingDetailsActivity
import velrato.android.virtuagym.presentation.screen.training.summary.view.TrainingSummaryActivity
import velrato.android.virtuagym.presentation.screen.training.summary.view.WorkoutCompleteView
import velrato.android.ui.activity.presentation.screen.activity.detail.view.CardioDataCollectionView
import velrato.android.virtuagym.presentation.screen.activity.detail.view.ActivityDetailActivity
import velrato.android.virtuagym.presentation.screen.activity.instructions.view.ActivityInstructionsActivity
import velrato.android.ui.activity.presentation.screen.activity.browser.filter.muscle.view.FilterMuscleGroupBottomSheetFragment
import velrato.android.virtuagym.presentation.screen.activity.browser.view.ActivityBrowserActivity
import velrato.android.virtuagym.presentation.screen.activity.player.view.ActivityPlayerActivity
import velrato.android.virtuagym.presentation.screen.activity.player.view.ActivityPlayerPageFragment
import velrato.android.virtuagym.presentation.screen.heartrate.measurement.view.HeartRateMeasurementActivity
import velrato.android.virtuagym.presentation.screen.workout.history.view.WorkoutHistoryActivity
import velrato.android.virtuagym.presentation.screen.workout.history.view.WorkoutHistoryItemViewHolder
import velrato.android.virtuagym.presentation.widget.card.currentworkoutplan.view.CurrentWorkoutPlanCard
import velrato.android.virtuagym.presentation.screen.coach.client.pro.view.ClubMemberProDetailActivity
import velrato.android.virtuagym.presentation.screen.coach.credit.view.ClubMemberCreditDetailActivity
import velrato.android.virtuagym.presentation.widget.card.coach.product.ClubMemberProductCard
import velrato.android.virtuagym.presentation.widget.card.productscard.view.HomeMeProductsCard
import velrato.android.virtuagym.presentation.screen.coach.home.clients.view.CoachHomeClientListFragment
import velrato.android.virtuagym.presentation.screen.coach.home.library.view.CoachHomeLibraryFragment
import velrato.android.virtuagym.presentation.screen.coach.home.view.CoachHomeActivity
import velrato.android.virtuagym.presentation.screen.coach.register.main.view.CoachOnboardingActivity
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.composepost.view.ComposePostActivity
import velrato.android.virtuagym.presentation.screen.group.detail.view.GroupDetailHeaderItemDelegateAdapter
import velrato.android.virtuagym.presentation.screen.likers.stream.view.StreamItemLikersActivity
import velrato.android.virtuagym.presentation.screen.profile.view.header.view.HomeMeHeaderView
import velrato.android.virtuagym.presentation.screen.profile.view.header.view.UserProfileHeaderView
import javax.inject.Singleton
import velrato.android.virtuagym.presentation.screen.challenge.overview.view.ChallengeOverviewActivity
import velrato.android.virtuagym.presentation.widget.card.explore.challenge.view.ChallengeExploreCard
import velrato.android.features.habits.injection.component.HabitActivityComponent
import velrato.android.virtuagym.domain.reminder.AlarmReceiver
import velrato.android.virtuagym.presentation.screen.schedule.detail.view.ScheduleEventDetailActivity
import velrato.android.virtuagym.presentation.screen.schedule.overview.view.ScheduleActivity

/**
 * The constructor takes the Application, so this module can only be built once the Application
 * exists. Neither provide method is scoped, so Dagger calls them on each injection; both return
 * the same process-wide objects every time.
 */
@Module
class ApplicationModule(private val application: Application) {
    /**
     * Any class injecting Context gets the Application, never an Activity, so it can be held
     * beyond a screen without keeping that screen alive.
     */
    @Provides
    fun provideContext(): Context = application

    /** The app process's lifecycle, for work that views run beyond a single screen. */
    @Provides
    fun provideLifecycle(): Lifecycle = ProcessLifecycleOwner.get().lifecycle
}

/** The one application graph: an inject method for every screen, view and receiver that injects. */
@Singleton
@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {
    fun inject(activity: ImageZoomActivity)
    /**
     * Views are made by layout inflation, so like the other views and cards here they inject
     * themselves rather than arriving from the graph.
     */
    fun inject(view: NoContentView)
    fun inject(view: BrandAwareFilterButton)
    fun inject(activity: NeoHealthOnyxSettingsActivity)
    fun inject(activity: ActivityEditorActivity)
    fun inject(activity: ActivityHistoryActivity)
    fun inject(view: StrengthEditorView)
    fun inject(view: StrengthSetRowView)
    fun inject(activity: CmaCustomRegistrationActivity)
    fun inject(card: ProgressCard)
    fun inject(card: BodyCompositionCard)
    fun inject(card: NutritionPlanCard)
    fun inject(fragment: WeightIntakeFragment)
    fun inject(activity: ProgressOverviewActivity)
    fun inject(card: ActivateCoachClientCard)
    fun inject(view: TipCard)
    fun inject(card: ConnectDisconnectWithCoachCard)
    fun inject(card: CoachSkillsCard)
    fun inject(card: ActivityLibraryCard)
    fun inject(card: CoachProfileHeaderCard)
    fun inject(card: CoachProductsCard)
    fun inject(fragment: MonthCalendarBottomSheetFragment)
    fun inject(fragment: CalendarDayPageFragment)
    fun inject(view: CalendarWidget)
    fun inject(activity: HomeActivity)
    fun inject(fragment: HomeExploreFragment)
    /**
     * A method with no parameters that returns a type: Dagger implements it by building or looking
     * up that object from this graph, as with imageLoader() and navigator().
     */
    fun videoWorkoutActivityComponent(): VideoWorkoutActivityComponent
    fun imageLoader(): ImageLoader
    fun inject(activity: TrainingDetailsOnboardingActivity)
    fun inject(activity: TrainingDetailsActivity)
    fun inject(activity: TrainingSummaryActivity)
    fun inject(view: WorkoutCompleteView)
    fun inject(activity: ActivityDetailActivity)
    fun inject(activity: ActivityInstructionsActivity)
    fun inject(activity: ActivityPlayerActivity)
    fun inject(fragment: ActivityPlayerPageFragment)
    fun inject(activity: HeartRateMeasurementActivity)
    fun inject(view: CardioDataCollectionView)
    fun inject(activity: ActivityBrowserActivity)
    fun inject(fragment: FilterMuscleGroupBottomSheetFragment)
    fun inject(activity: WorkoutHistoryActivity)
    /**
     * View holders are created per row, so each new holder makes its own call and gets its own
     * fields filled.
     */
    fun inject(viewHolder: WorkoutHistoryItemViewHolder)
    fun inject(card: CurrentWorkoutPlanCard)
    fun inject(activity: ClubMemberProDetailActivity)
    fun inject(activity: ClubMemberCreditDetailActivity)
    fun inject(card: ClubMemberProductCard)
    fun inject(card: HomeMeProductsCard)
    fun inject(activity: CoachHomeActivity)
    fun inject(fragment: CoachHomeClientListFragment)
    fun inject(fragment: CoachHomeLibraryFragment)
    fun inject(activity: CoachOnboardingActivity)
    fun inject(activity: ScheduleActivity)
    fun inject(activity: ScheduleEventDetailActivity)
    fun inject(activity: ComposePostActivity)
    fun inject(activity: StreamItemLikersActivity)
    /**
     * The parameter is the nested ViewHolder type, so only holders of that exact class, or their
     * parent-type fields, are covered.
     */
    fun inject(holder: GroupDetailHeaderItemDelegateAdapter.ViewHolder)
    fun inject(view: HomeMeHeaderView)
    fun inject(view: UserProfileHeaderView)
    fun inject(activity: ChallengeOverviewActivity)
    fun inject(card: ChallengeExploreCard)
    fun inject(activity: WorkoutOverviewActivity)
    fun inject(activity: ExploreSearchActivity)
    fun inject(activity: WorkoutEditorActivity)
    fun inject(card: WorkoutsLibraryCard)
    fun navigator(): Navigator
    /**
     * The system instantiates broadcast receivers itself, so the receiver has to call this before
     * using its injected fields.
     */
    fun inject(receiver: AlarmReceiver)
    /**
     * Hands out the habit feature's component from this graph in the same way as
     * videoWorkoutActivityComponent().
     */
    fun habitActivityComponent(): HabitActivityComponent
}
