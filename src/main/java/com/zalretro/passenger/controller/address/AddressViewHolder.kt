/*
 * Displays one AddressItem as a title, an optional details line, a subtype icon and an optional
 * edit button, and forwards taps to the adapter's listener. The views are looked up once at
 * construction. setAddress and bind both store the item and redraw through updateViews, which
 * takes its edit-button rule from shouldShowEdit.
 */
package com.zalretro.passenger.controller.address

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.common.util.TextUtils2
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.adapter.BaseViewHolder
import com.zalretro.passenger.address.AddressItem
import com.zalretro.passenger.util.DrawableUtils
import fr.airweb.lestaxisbleus.R

class AddressViewHolder(view: View, val listener: AddressAdapter.AddressListener) : BaseViewHolder<AddressItem>(view) {

    /**
     * Null until the first bind, so a tap before then passes null to the listener.
     */
    private var address: AddressItem? = null
    private val detailsText: TextView
    private val iconView: ImageView
    private val titleText: TextView
    private val editButton: View

    init{
        
        this.detailsText=view.findViewById(R.id.item_address_details) as TextView
        this.iconView=view.findViewById(R.id.item_address_icon) as ImageView
        this.titleText=view.findViewById(R.id.item_address) as TextView
        this.editButton=this.itemView.findViewById(R.id.item_address_edit)

        view.setOnClickListener (object: View.OnClickListener {
            override fun onClick(view: View) {
                this@AddressViewHolder.listener.onAddressSelected(this@AddressViewHolder.address)
            }
        })

        
        this.editButton.setOnClickListener (object : View.OnClickListener {
            override fun onClick(view: View) {
                this@AddressViewHolder.listener.onAddressEdit(this@AddressViewHolder.address)
            }
        })

    }
        
    override fun bind(item: AddressItem) {
        this.setAddress(item)
    }

    fun setAddress(item: AddressItem) {
        this.address = item
        this.updateViews()
    }

    private fun updateViews() {
        // If there is no address or addressImpl is null, the views keep whatever they showed
        // before.
        if (this.address != null) {
            var fullAddress: String? = this.address!!.addressImpl
            if (fullAddress != null) {
                // TextUtils2.splitOnComma gives the title and the details. An empty details part
                // hides the details line.
                var addressPair = TextUtils2.splitOnComma(fullAddress)
                var title = addressPair.first
                var details = addressPair.second
                this.titleText.setText(title)
                this.detailsText.setText(details)
                ViewUtils.setVisibleOrGone(this.detailsText, details.length > 0)
                ViewUtils.setVisibleOrGone(this.editButton, shouldShowEdit(details))
                // HOME and WORK get their own icons; any other or null subtype falls back to the
                // generic location icon.
                var icon: Drawable?
                when (this.address?.subType) {
                    AddressItem.AddressSubType.HOME -> icon = DrawableUtils.loadDrawable(R.drawable.vector_address_home)
                    AddressItem.AddressSubType.WORK -> icon = DrawableUtils.loadDrawable(R.drawable.vector_address_work)
                    else -> icon = DrawableUtils.loadDrawable(R.drawable.vector_location)
                    
                }
                this.iconView.setImageDrawable(icon)
            }
        }
    }

    /**
     * Edit is offered only for HOME or WORK addresses with non-empty details. A HOME address with
     * empty details, for example, hides the button.
     */
    private fun shouldShowEdit(details: String): Boolean {
        var isVisible = false
        var type = this.address?.subType
        when (type) {
            AddressItem.AddressSubType.HOME,AddressItem.AddressSubType.WORK -> if (details.length > 0) {
                isVisible = true 
            }
            else -> {}
        }
        return isVisible
    }

}
