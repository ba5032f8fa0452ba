/*
 * Fetches a list of people off the main thread and hands it to a screen. attach stores the view,
 * runs the subclass's loadUsers on the RxJava io scheduler, and delivers the result to
 * View.showUsers on the main thread. detach cancels that delivery. Call attach before anything
 * reads view.
 */
package velrato.android.virtuagym.presentation.screen.userlist.presenter

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import velrato.android.virtuagym.presentation.screen.userlist.model.UserListItem

/** Loads a list of people (off the main thread) into its screen; subclasses say which people. */
abstract class UserListPresenter<V : UserListPresenter.View> {

    interface View {
        fun showUsers(users: List<UserListItem>)
    }

    lateinit var view: V
    private var subscription: Subscription? = null

    fun attach(view: V) {
        this.view = view
        subscription = Observable.fromCallable { loadUsers() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { users -> view.showUsers(users) }
    }

    /**
     * Unsubscribing stops a load that is still in flight from reaching showUsers. The view
     * reference itself is kept.
     */
    fun detach() {
        subscription?.unsubscribe()
    }

    protected abstract fun loadUsers(): List<UserListItem>
}
