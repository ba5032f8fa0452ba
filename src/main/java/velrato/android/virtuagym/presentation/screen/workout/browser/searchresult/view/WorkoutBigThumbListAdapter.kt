package velrato.android.virtuagym.presentation.screen.workout.browser.searchresult.view

import velrato.android.virtuagym.presentation.adapter.workoutcompact.WorkoutPreviewAdapter
import velrato.android.virtuagym.pro.base54.R

/** The workout search result: one workout a row, with a big image. */
class WorkoutBigThumbListAdapter : WorkoutPreviewAdapter(R.layout.item_workout_big_thumb)
