/*
 * Loads the users who liked one stream entity, for the shared user list screen.
 */
package velrato.android.virtuagym.presentation.screen.likers.stream.presenter

import velrato.android.virtuagym.data.community.CommunityRepository
import velrato.android.virtuagym.presentation.screen.likers.stream.view.StreamItemLikersActivity
import velrato.android.virtuagym.presentation.screen.userlist.model.UserListItem
import velrato.android.virtuagym.presentation.screen.userlist.presenter.UserListPresenter
import javax.inject.Inject

/** The people who like a message or a social-stream update. */
class StreamItemLikersPresenter @Inject constructor(private val repository: CommunityRepository) :
    UserListPresenter<StreamItemLikersPresenter.View>() {

    interface View : UserListPresenter.View {
        fun getEntityType(): StreamItemLikersActivity.Type
        fun getEntityId(): Int
    }

    /**
     * Asks the view which entity to query, then passes the entity's type as the enum constant's
     * name together with its id.
     */
    override fun loadUsers(): List<UserListItem> = repository.getLikers(view.getEntityType().name, view.getEntityId())
}
