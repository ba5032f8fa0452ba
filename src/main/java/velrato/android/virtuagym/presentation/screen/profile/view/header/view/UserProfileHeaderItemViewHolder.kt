/*
 * Holds a profile header row's view and adds no behaviour.
 */
package velrato.android.virtuagym.presentation.screen.profile.view.header.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class UserProfileHeaderItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
