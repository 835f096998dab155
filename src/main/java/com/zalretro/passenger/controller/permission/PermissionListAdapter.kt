/*
 * Lists permission states in a RecyclerView, one PermissionViewHolder per row, and sends taps to
 * the PermissionClickListener given at construction. The list is kept by reference, not copied,
 * and may be null, which shows as an empty list.
 */
package com.zalretro.passenger.controller.permission

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.zalretro.passenger.permission.PermissionState

internal class PermissionListAdapter(private val context: Context, private val delegate: PermissionViewHolder.PermissionClickListener) : RecyclerView.Adapter<PermissionViewHolder>() {

    private var items: List<PermissionState>? = null

    /**
     * Replaces the reference and redraws every row; passing null empties the list.
     */
    fun setItems(items: List<PermissionState>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
        return PermissionViewHolder(context, parent, delegate)
    }

    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        val item = getItem(position)
        item?.let { holder.bind(it) }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so getItem is never asked for a position in it.
        return items?.size ?: 0
    }

    private fun getItem(position: Int): PermissionState? {
        return items?.get(position)
    }


}
