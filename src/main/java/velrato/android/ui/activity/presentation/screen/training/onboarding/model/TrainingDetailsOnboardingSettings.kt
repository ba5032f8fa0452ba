package velrato.android.ui.activity.presentation.screen.training.onboarding.model

import android.content.Context
import javax.inject.Inject

/** Whether the user has been through the onboarding of the training screen, kept in the settings. */
class TrainingDetailsOnboardingSettings @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Reads false until written. apply() writes to disk in the background, but the next read
     * already sees the new value.
     */
    var isOnboardingSeen: Boolean
        get() = preferences.getBoolean(KEY_ONBOARDING_SEEN, false)
        set(value) = preferences.edit().putBoolean(KEY_ONBOARDING_SEEN, value).apply()

    private companion object {
        // These names are stored on the device, so renaming either resets the flag to unseen.
        const val PREFERENCES = "training_details"
        const val KEY_ONBOARDING_SEEN = "onboarding_seen"
    }
}
