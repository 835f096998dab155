/*
 * Shows one permission's icon and name in a row and lets the user tap the row only while the
 * permission is not granted. bind stores the state and then refreshes the views, and the tap
 * handler reports the state captured at that refresh.
 */
package com.zalretro.passenger.controller.permission

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.common.view.adapter.BaseViewHolder
import com.zalretro.passenger.permission.PermissionState
import fr.airweb.lestaxisbleus.R

internal class PermissionViewHolder(
        context: Context,
        parent: ViewGroup,
        val delegate: PermissionViewHolder.PermissionClickListener
) : BaseViewHolder<PermissionState>(context, R.layout.view_permission_item, parent) {

    private var item: PermissionState? = null


    private val icon = itemView.findViewById<View>(R.id.image_icon) as ImageView
    private val title = itemView.findViewById<View>(R.id.text_title) as TextView
    /**
     * Nullable: when the layout has no view with this id, no click handling is set up.
     */
    private val permissionView: View? = itemView.findViewById(R.id.view_permission)

    override fun bind(item: PermissionState) {
        this.item = item

        updateViews()
    }

    private fun updateViews() {

        val item = this.item
        if (item != null) {
            val permissionType = item.type
            val context = itemView.context
            icon.setImageDrawable(item.icon)
            title.text = permissionType.getName(context)
        }
        // Set again on every refresh so the handler carries the item just bound.
        permissionView?.setOnClickListener {
            delegate.onPermissionClick(item)
        }
        // Must come after setOnClickListener, which makes the view clickable; a granted permission
        // or a missing item turns clicks off again.
        permissionView?.isClickable = item != null && !item.isGranted
    }

    internal interface PermissionClickListener {
        fun onPermissionClick(permissionState: PermissionState?)
    }
}
