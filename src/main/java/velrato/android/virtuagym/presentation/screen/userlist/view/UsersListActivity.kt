/*
 * A base screen that shows people in a RecyclerView, one row each with avatar and name, or a
 * no-content panel when the list is empty. Subclasses supply the presenter, the title and the
 * empty-state text. The screen implements UserListPresenter.View, so the presenter pushes the
 * loaded list into showUsers. onDestroy detaches that presenter, so a load that finishes late no
 * longer touches the screen.
 */
package velrato.android.virtuagym.presentation.screen.userlist.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_users_list.*
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.base.FitnessBaseActivity
import velrato.android.virtuagym.presentation.screen.userlist.model.UserListItem
import velrato.android.virtuagym.presentation.screen.userlist.presenter.UserListPresenter
import velrato.android.virtuagym.pro.base54.R

/** A screen listing people (avatar and name), or a text when there are none. */
abstract class UsersListActivity : FitnessBaseActivity(), UserListPresenter.View {

    /**
     * Resolved on first use, when the first row is bound, and reused for every later row.
     */
    private val imageLoader: ImageLoader by lazy { Injector.obtain(this).imageLoader() }

    /**
     * This class only calls detach on it, in onDestroy. Attaching is not done here.
     */
    abstract fun getPresenter(): UserListPresenter<*>

    /**
     * A string resource shown under the community icon when showUsers receives an empty list.
     */
    abstract fun getNoContentStringId(): Int

    abstract fun getTitleStringId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_users_list)
        setSupportActionBar(toolbar)
        displayBackArrow(toolbar)
        // The non-null assertion depends on setSupportActionBar above having installed the
        // toolbar. Moving this line above that call would crash.
        supportActionBar!!.setTitle(getTitleStringId())
        users_list.layoutManager = LinearLayoutManager(this)
    }

    override fun showUsers(users: List<UserListItem>) {
        // Each call fully replaces what is shown, so a second delivery switches between the empty
        // panel and the list as needed.
        if (users.isEmpty()) {
            users_list.gone()
            no_content.setContentRes(R.drawable.ic_community, getNoContentStringId())
            no_content.visible()
        } else {
            no_content.gone()
            // A fresh adapter is built on each call. It keeps a reference to the given list rather
            // than a copy.
            users_list.adapter = UsersAdapter(users)
            users_list.visible()
        }
    }

    override fun onDestroy() {
        getPresenter().detach()
        super.onDestroy()
    }

    private inner class UsersAdapter(private val users: List<UserListItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Holders have no fields of their own. onBindViewHolder looks up the name and avatar views
         * by id on every bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_user_list_item)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val user = users[position]
            holder.itemView.findViewById<TextView>(R.id.name).text = user.name
            // The avatar may be null. It goes to the loader as is, with the gender-neutral
            // drawable set as the placeholder.
            imageLoader.load(user.avatar, ImageQualityPath.ACTIVITY_STREAM_THUMB_64_64)
                .placeholder(R.drawable.ic_gender_neutral)
                .into(holder.itemView.findViewById<ImageView>(R.id.avatar))
        }

        override fun getItemCount(): Int = users.size
    }
}
