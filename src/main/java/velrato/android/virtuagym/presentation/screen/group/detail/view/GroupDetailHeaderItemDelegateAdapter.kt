/*
 * Binds the group header row of a delegating list adapter: the trimmed description, a row of
 * member avatars sized to the screen width, and a divider. Members see the description cut to one
 * line, with a task posted to handle the "more" link. When members are not hidden, the avatar row
 * fills every slot that fits and turns the last slot into a count of the remaining members. Each
 * `ViewHolder` gets its image loader, bus and club features injected when it is constructed, and
 * receives its item at the start of each bind.
 */
package velrato.android.virtuagym.presentation.screen.group.detail.view

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.common.extensions.forEach
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.adapter.ViewTypeDelegateAdapter
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.common.presentation.widget.image.RoundedImageView
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.group.detail.GroupDetailBus
import velrato.android.virtuagym.presentation.screen.group.detail.model.GroupHeaderItem
import velrato.android.virtuagym.pro.base54.R

import javax.inject.Inject

import tasks.DescriptionMoreLinkTask

class GroupDetailHeaderItemDelegateAdapter : ViewTypeDelegateAdapter {
    
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = parent.inflate(R.layout.view_holder_group_header)
        
        return ViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ListItem) {
        // Both casts throw if the delegate is handed another holder or item type. `holder.item` is
        // set first because the code below reads it.
        holder as ViewHolder
        item as GroupHeaderItem
        holder.item = item
        
        // Description
        val description = item.description?.trim() ?: ""
        // A null or blank description leaves the description view as it already is.
        if (description.isNotEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.group_description).apply {
                text = description
                visible()
                if (item.isMember) {
                    maxLines = 1
                    // The task is queued on the view and runs after this bind returns, once the
                    // one-line limit is in place.
                    post(DescriptionMoreLinkTask(this, holder))
                }
            }
        }
        
        if (!holder.clubFeatures.hidesGroupMembers()) {
            // Clears the avatars left over from an earlier bind of this recycled holder.
            holder.itemView.findViewById<LinearLayout>(R.id.profile_image_items).removeAllViews()
            
            // The current user is counted on top of `memberCount` when a member, e.g. 3 + 1 = 4.
            val numberOfProfiles = holder.item.memberCount + if (holder.item.isMember) 1 else 0
            if (numberOfProfiles > 0) {
                // Determine how many profile images can fit into one line
                val resources = holder.itemView.getResources()
                val margin = resources.getDimensionPixelSize(R.dimen.keyline1)
                val screenWidth = resources.getDisplayMetrics().widthPixels
                val imageSize = resources.getDimensionPixelSize(R.dimen.community_profile_picture_size)
                // Worked example: width 1080, margin 16, image 48 gives 1064 / 64 = 16.6,
                // truncated to 16 slots. A narrow screen can give 0 slots, so no avatars are
                // added.
                val numberOfImagesToFit = ((screenWidth - margin).toFloat() / (imageSize + margin)).toInt()
                holder.itemView.findViewById<LinearLayout>(R.id.profile_image_items).weightSum = numberOfImagesToFit.toFloat()
                
                // E.g. 20 profiles and 16 slots give 4 extra. The last slot then shows 5, since it
                // replaces one avatar as well.
                val extraProfiles = numberOfProfiles - numberOfImagesToFit
                numberOfImagesToFit.forEach { i ->
                    if (numberOfImagesToFit == i + 1 && extraProfiles > 0) {
                        // Add an excess view holder to indicate that there are more profiles
                        val profileView = holder.itemView.findViewById<LinearLayout>(R.id
                                .profile_image_items).inflate(R.layout.view_holder_group_header_item_excess, false)
                        val imageNumberText = (extraProfiles + 1).toString()
                        // Labels longer than four digits (10000 or more) are shrunk to 10sp to fit
                        // the cell.
                        if (imageNumberText.length > 4) {
                            profileView.findViewById<TextView>(R.id.label).textSize = 10F
                        }
                        profileView.findViewById<TextView>(R.id.label).text = imageNumberText
                        holder.itemView.findViewById<LinearLayout>(R.id.profile_image_items).addView(profileView)
                    } else {
                        val profileView = holder.itemView.findViewById<LinearLayout>(R.id
                                .profile_image_items).inflate(R.layout.view_holder_group_header_item, false)
                        // Slots past the profile count are still added as empty item views.
                        if (i < numberOfProfiles) {
                            val profileImage = profileView.findViewById<RoundedImageView>(R.id.image)
                            // The member list can be shorter than the count. Slots beyond it get
                            // the neutral icon, but only if the list has at least one entry.
                            if (i < holder.item.members.size) {
                                val profileImageUrl = holder.item.members[i].user_avatar
                                holder.imageLoader.load(profileImageUrl, ImageQualityPath.ACTIVITY_STREAM_THUMB_64_64)
                                        .placeholder(R.drawable.ic_gender_neutral)
                                        .fit().centerCrop()
                                        .into(profileImage)
                            } else if (holder.item.members.size > 0) {
                                profileImage.setImageResource(R.drawable.ic_gender_neutral)
                            }
                        }
                        holder.itemView.findViewById<LinearLayout>(R.id.profile_image_items).addView(profileView)
                    }
                }
                
                holder.itemView.findViewById<LinearLayout>(R.id.profile_image_items).setOnClickListener(GroupMemberImagesClickListener
                (holder))
            }
        }
        
        // Recomputed here so the divider and padding follow the content even when members are
        // hidden.
        val descriptionText = holder.item.description?.trim() ?: ""
        val numberOfProfiles = holder.item.memberCount + if (holder.item.isMember) 1 else 0
        if (descriptionText.isEmpty() && numberOfProfiles <= 0) {
            holder.itemView.findViewById<View>(R.id.divider).gone()
            
            val padding = holder.itemView.getResources().getDimensionPixelSize(R.dimen.keyline1)
            holder.itemView.setPadding(padding, padding, padding, padding)
        } else {
            holder.itemView.findViewById<View>(R.id.divider).visible()
        }
    }
    
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        
        /**
         * Set by `Injector` in `init`, before any bind reads them.
         */
        internal @field:Inject lateinit var imageLoader: ImageLoader
        internal @field:Inject lateinit var groupDetailBus: GroupDetailBus
        internal @field:Inject lateinit var clubFeatures: ClubFeatures
        
        /**
         * Assigned at the start of each bind, so reading it earlier throws.
         */
        lateinit var item: GroupHeaderItem
        
        init {
            Injector.obtain(view).inject(this)
        }
        
    }
    
}
