package velrato.android.common.presentation.base

/** Base of the presenters of cards and widgets: each keeps its own view and subscriptions. */
abstract class Presenter
