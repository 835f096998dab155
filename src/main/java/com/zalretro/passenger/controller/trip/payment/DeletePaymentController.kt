package com.zalretro.passenger.controller.trip.payment

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.payment.DeletePaymentRequest
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.util.AppConfig

/**
 * Controller for calling the delete payment request.
 */
public class DeletePaymentController(context: Context, val mListener: DeletePaymentRequest.Listener?) : BaseRequestController<DeletePaymentRequest, DeletePaymentRequest.ResponseData>(context) {

    /**
     * Non-null while a delete is in flight. It is cleared on success and on failure, which lets
     * the controller be used again.
     */
    private var selectedMethod: PaymentMethod? = null

    private val innerListener = object : DeletePaymentRequest.Listener() {
        override fun onSuccess(responseData: DeletePaymentRequest.ResponseData) {
            //If the ride options payment method selected is the payment selected,
            // then remove it in the application state cache.
            val rideOptions = ApplicationStateCache.rideOptions
            val paymentMethodId = rideOptions?.paymentMethodId
            // False when there are no ride options, or when they have no payment method id.
            val isPaymentMethodIdSameAsDeleted =
                paymentMethodId?.equals(selectedMethod?.id) ?: false

            if (isPaymentMethodIdSameAsDeleted) {
                ApplicationStateCache.rideOptions?.paymentMethodId = null
            }

            val passenger = ApplicationStateCache.passenger
            passenger?.removePaymentMethod(selectedMethod)
            // Update cache with this new passenger.
            ApplicationStateCache.passenger = passenger

            //If the deleted method was the default one, reset the default for this passenger
            val defaultPayment = AppConfig.getSelectedPaymentMethodId()
            // The default is reset only when a passenger is cached. The stored id is cleared
            // before initDefaultPayment runs.
            if (defaultPayment == selectedMethod?.id && passenger != null) {
                AppConfig.setSelectedPaymentMethodId(null)
                AppConfig.initDefaultPayment(passenger)
            }

            unregisterActivity()
            if (mListener != null) {
                mListener.onSuccess(responseData)
            }
            // This is cleared after the listener runs, so a deletePayment call made from inside
            // onSuccess returns early.
            selectedMethod = null
        }

        override fun onFailure(e: NetworkException?): Boolean {
            unregisterActivity()
            selectedMethod = null
            return if (mListener != null) {
                mListener.onFailure(e)
            } else false
        }
    }

    /**
     * Deletes a payment method from the current passenger.
     * @param selectedMethod the payment method to delete.
     */
    fun deletePayment(selectedMethod: PaymentMethod) {
        // A second call while a delete is pending is ignored, and the listener is not notified.
        if (this.selectedMethod != null) {
            return
        }

        this.selectedMethod = selectedMethod

        registerActivity()

        val params = DeletePaymentRequest.Parameters(selectedMethod.id)
        sendRequest(DeletePaymentRequest(context, params, innerListener))

    }
}
