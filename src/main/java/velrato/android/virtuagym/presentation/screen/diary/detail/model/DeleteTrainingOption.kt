package velrato.android.virtuagym.presentation.screen.diary.detail.model

import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R

/** How much of a repeated workout plan a delete removes: its name in the choice, and the question that confirms it. */
enum class DeleteTrainingOption(@StringRes val nameResId: Int, @StringRes val confirmationResId: Int) {
    /**
     * Each option pairs its label in the choice with the question that confirms it.
     */
    DELETE_THIS_DAY(R.string.delete_option_this_day, R.string.delete_confirmation_this_day),
    DELETE_TODAY_AND_FUTURE_DAYS(R.string.delete_option_today_and_future_days, R.string.delete_confirmation_today_and_future_days),
    DELETE_THIS_DAY_AND_FUTURE_DAYS(R.string.delete_option_this_day_and_future_days, R.string.delete_confirmation_this_day_and_future_days),
    DELETE_ALL_DAYS(R.string.delete_option_all_days, R.string.delete_confirmation_all_days)
}
