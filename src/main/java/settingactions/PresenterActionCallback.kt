package settingactions

import rx.functions.Action1
import velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.presenter.NeoHealthOnyxSettingsPresenter

/** Hands a value confirmed in a settings dialog to the presenter as the change of [setting]. */
class PresenterActionCallback(private val presenter: NeoHealthOnyxSettingsPresenter, private val setting: Int) : Action1<Any> {

    override fun call(value: Any) {
        // The value is passed on as received, with no check of its type.
        presenter.onSettingChanged(setting, value)
    }
}
