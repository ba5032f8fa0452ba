package velrato.android.common.presentation.base

/** Base of the presenters of whole screens (Activities). */
abstract class ScreenPresenter : Presenter()
