/*
 * Shows payment methods in a RecyclerView, with each row handled by the nested
 * PaymentMethodViewHolder. setItems replaces the adapter's own list and refreshes every row.
 * onBindViewHolder hands the item at a position to the holder, which fills the payment frame
 * through PaymentMethodBinder, sets the card logo and hides the expiration view. Clicking a row
 * sends its bound method to the listener.
 */
package com.zalretro.passenger.controller.payment

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.zalretro.common.view.adapter.BaseViewHolder
import com.zalretro.passenger.payment.CardType
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.ui.view.payment.PaymentMethodViewHolder as PaymentMethodBinder
import com.zalretro.passenger.util.DrawableUtils

import fr.airweb.lestaxisbleus.R

class PaymentMethodAdapter(
    private val context: Context,
    private val delegate: PaymentMethodListener,
    private val layoutId: Int
) : RecyclerView.Adapter<PaymentMethodAdapter.PaymentMethodViewHolder>() {
    private val items: MutableList<PaymentMethod> = ArrayList()

    interface PaymentMethodListener {
        fun onPaymentMethodSelected(paymentMethod: PaymentMethod?)
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * show until setItems is called again.
     */
    fun setItems(items: List<PaymentMethod>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodViewHolder {
        return PaymentMethodViewHolder(delegate, context, layoutId, parent)
    }

    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun getItem(position: Int): PaymentMethod {
        return items[position]
    }

    fun hasItems(): Boolean {
        return items.isNotEmpty()
    }

    class PaymentMethodViewHolder(
        val delegate: PaymentMethodListener,
        context: Context,
        private val layoutId: Int,
        parent: ViewGroup
    ) : BaseViewHolder<PaymentMethod>(context, layoutId, parent) {
        private val paymentLayout: View?
        private val expirationView: View?
        private val logoView: ImageView?
        private lateinit var paymentMethod: PaymentMethod

        init {
            paymentLayout = itemView.findViewById(R.id.payment_frame)
            expirationView = itemView.findViewById(R.id.item_payment_method_expiration)
            logoView = itemView.findViewById(R.id.icon_logo) as ImageView
            itemView.setOnClickListener {
                delegate.onPaymentMethodSelected(
                    paymentMethod
                )
            }
        }

        /**
         * A new PaymentMethodBinder wraps the payment frame on every bind. The logo and expiration
         * view are then reset explicitly, so a recycled row does not keep the previous method's
         * state.
         */
        override fun bind(item: PaymentMethod) {
            paymentMethod = item
            val holder: PaymentMethodBinder =
                PaymentMethodBinder(paymentLayout!!)
            holder.setPaymentMethod(item)
            val logoId: Int = item.cardType.logoId
            // Card types with NO_LOGO get a cleared image rather than keeping a drawable from an
            // earlier item.
            if (logoId != CardType.NO_LOGO) {
                val logo = DrawableUtils.loadDrawable(logoId)
                logoView!!.setImageDrawable(logo)
            } else {
                logoView!!.setImageDrawable(null)
            }
            expirationView!!.visibility = View.GONE
        }
    }
}
