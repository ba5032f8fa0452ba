package velrato.android.virtuagym.presentation.widget.navigationfab

import rx.Single
import velrato.android.virtuagym.presentation.screen.home.overview.presenter.HomePresenter
import velrato.android.virtuagym.presentation.screen.home.overview.model.NavigationItem
import javax.inject.Inject

/** The items of the "+" menu, read again when a screen comes back that can change what is offered. */
class NavigationFabInteractor @Inject constructor() {

    /**
     * Wrapped in a Single so the list is read on each subscription, not once when update() is
     * called.
     */
    fun update(): Single<List<NavigationItem>> = Single.fromCallable { HomePresenter.FAB_ITEMS }
}
