/*
 * Lists users who liked a message or social update by reusing UsersListActivity. It passes the
 * base class its own presenter, an empty-state text and a title, and it reads the kind of item and
 * its id from intent extras for the presenter to use.
 */
package velrato.android.virtuagym.presentation.screen.likers.stream.view

import android.os.Bundle
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.likers.stream.presenter.StreamItemLikersPresenter
import velrato.android.virtuagym.presentation.screen.userlist.presenter.UserListPresenter
import velrato.android.virtuagym.presentation.screen.userlist.view.UsersListActivity
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

class StreamItemLikersActivity : UsersListActivity(), StreamItemLikersPresenter.View {

    /**
     * Injected in onCreate after super.onCreate, so it is set only from then on.
     */
    @Inject
    lateinit var itemLikersPresenter: StreamItemLikersPresenter

    /**
     * Says which kind of item the likers belong to; it is passed in the intent as a Serializable.
     */
    enum class Type {
        MESSAGE, SOCIAL_UPDATE
    }

    override fun getPresenter(): UserListPresenter<*> {
        return itemLikersPresenter
    }

    /**
     * The extra is cast without a check, so a missing or wrong extra makes this throw rather than
     * return null.
     */
    override fun getEntityType(): StreamItemLikersActivity.Type {
        return intent.getSerializableExtra("extra_entity_type") as Type
    }

    /**
     * A missing extra gives 0.
     */
    override fun getEntityId(): Int {
        return intent.getIntExtra("extra_entity_id", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Injector.obtain(this).inject(this)
        // The view is set before attach, so the presenter has its view once it is attached.
        itemLikersPresenter.view = this
        itemLikersPresenter.attach(this)
    }

    override fun getNoContentStringId(): Int {
        return R.string.likers_no_content
    }

    override fun getTitleStringId(): Int {
        return R.string.social_people_that_like_this
    }

    companion object
}
