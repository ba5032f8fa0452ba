package settingclicks

import android.view.View
import velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.view.NeoHealthOnyxSettingsActivity

/** Reports a tap on the row of [setting] to the screen's presenter. */
class SettingRowClickListener(private val activity: NeoHealthOnyxSettingsActivity, private val setting: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        // The tapped view is ignored. Only [setting] tells the rows apart, so each row needs its
        // own listener.
        activity.presenter.onSettingClicked(setting)
    }
}
