/*
 * Shows a list of AddressItem rows, each in an AddressViewHolder that reports selection and edit
 * taps to the delegate given here.
 */
package com.zalretro.passenger.controller.address

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zalretro.passenger.address.AddressItem
import fr.airweb.lestaxisbleus.R

class AddressAdapter(private val context : Context, private var delegate: AddressListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface AddressListener {
        fun onAddressSelected(address: AddressItem?)
        fun onAddressEdit(address: AddressItem?)
    }

    /**
     * Assigning a new list redraws every row. Changing the current list in place does not notify
     * the RecyclerView.
     */
    var addresses: MutableList<AddressItem> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        return bindItem(holder as AddressViewHolder?, position)
    }
        
    fun bindItem(holder: AddressViewHolder?, position: Int) {
        holder?.setAddress(this.addresses[position])
    }

    fun createItemViewHolder(parent: ViewGroup?, viewType: Int): AddressViewHolder {
        // The view type is the layout resource id itself, so it is inflated directly.
        return AddressViewHolder(LayoutInflater.from(this.context).inflate(viewType, parent, false), this.delegate)
    }

    override fun getItemCount(): Int {
        return this.addresses.size
    }

    override fun getItemViewType(position: Int): Int {
        // A single layout serves every row.
        return R.layout.item_address 
    }
}
