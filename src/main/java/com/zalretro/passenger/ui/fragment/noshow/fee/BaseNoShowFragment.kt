/*
 * A fragment for a no-show notifier screen. On creation it reads an Arguments object from the
 * bundle, keeps the ride, starts a payin fetch by the ride's id, and takes the first passenger of
 * the ride's other passenger group. The fetched payment is kept only if it has an amount and the
 * fragment is resumed; delegates are then notified and subclasses can format the fee. Confirm
 * finishes the NoShowActivity and runs its deferred step. Cancel initialises Zendesk and, on
 * success, opens the contact screen tagged with the ride id.
 */
package com.zalretro.passenger.ui.fragment.noshow.fee

import android.os.Bundle
import com.zalretro.common.model.User2
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.view.base.BaseActivity as BaseView
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.network.payin.GetPayinRequest
import com.zalretro.passenger.controller.trip.payin.PayinController
import com.zalretro.passenger.controller.zendesk.ZendeskInitializer
import com.zalretro.passenger.cache.ApplicationConfigCache
import com.zalretro.passenger.model.Payment
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.activity.notifier.NoShowActivity
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.notifier.NotifierFragment
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.PriceFormatter
import com.zalretro.passenger.util.shared.support.JourneyIssueConfiguration
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import fr.airweb.lestaxisbleus.R

abstract class BaseNoShowFragment : NotifierFragment() {
    /**
     * Without a ride, onCreate skips the payin fetch and the passenger lookup.
     */
    class Arguments(val journey: Ride? = null) : NotifierUserActivity.FragmentArgs()

    /* members */
    private var journey: Ride? = null
    private var passenger: Passenger? = null
    private var payin: Payment? = null

    override val hostActivity: BaseActivity?
        get() = noShowActivity

    override fun getHostActivity2(): BaseActivity?
        = noShowActivity

    override fun getCancelText(): String
        = getString(R.string.no_show_contenst_fee)

    override fun getConfirmText(): String
        = getString(R.string.no_show_find_another_ride)

    override fun shouldShowCancelButton(): Boolean
        = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast accepts a null result, and the next line swaps it for an empty Arguments, so
        // later steps run with no ride.
        var arguments = SharedObjectHelper.getSharedObjectFromBundle(this.arguments) as Arguments?
        if (null == arguments) arguments = Arguments()
        if (null == arguments) {
            Logger.error("Data was null")
            finishActivity()

            arguments = Arguments()
        }

        if (null != arguments.journey) {
            journey = arguments.journey
            val journeyId = journey?.id ?: ""
            loadPayin(journeyId)

            // The passenger comes from the other passenger group, not the active one, and stays
            // null when that group is absent.
            val passengerGroup = journey?.otherJourneyPassengerGroup
            if (null != passengerGroup) {
                passenger = passengerGroup.getFirstPassenger()
            }
        }
    }

    override fun onConfirmClicked() {
        // When the host is not a NoShowActivity this is null, and neither finish nor runDeferred
        // happens; otherwise the activity is finished before its deferred step runs.
        val activity = noShowActivity
        activity?.finish()
        activity?.runDeferred()
    }

    override fun onCancelClicked() {
        initZendesk()
    }

    private fun initZendesk() {
        val supportCallback = object : ZendeskCallback<String>() {
            override fun onSuccess(userName: String) {
                // The contact configuration is built from the current ride even when it is null;
                // the ride-id custom field below is set only when a ride exists.
                val configuration = JourneyIssueConfiguration(getJourney())
                com.zendesk.sdk.network.impl.ZendeskConfig.INSTANCE.setContactConfiguration(configuration)

                val journey = getJourney()
                if (null != journey) {
                    // The field key comes from an integer resource and is widened to Long for
                    // CustomField.
                    val journeyIdPropertyId = resources.getInteger(R.integer.zendesk_property_journey_id)
                    val journeyId = journey.id

                    val journeyIdField = com.zendesk.sdk.model.CustomField(journeyIdPropertyId.toLong(), journeyId)
                    com.zendesk.sdk.network.impl.ZendeskConfig.INSTANCE.setCustomFields(listOf(journeyIdField))
                }

                val intent = android.content.Intent(activity, com.zendesk.sdk.feedback.ui.ContactZendeskActivity::class.java)
                startActivity(intent)
            }

            // A failed initialisation shows an error dialog and closes the whole host activity.
            override fun onError(errorResponse: ErrorResponse) {
                DialogHelper.showError(R.string.dialog_support_init_failed)
                finishActivity()
            }
        }

        val initializer = ZendeskInitializer(activity, supportCallback)
        // The user comes from the passenger held by BasePassengerFragment, cast to User2.
        initializer.initForUser(BasePassengerFragment.passenger as User2)
    }

    private fun loadPayin(journeyId: String) {
        // A new controller is built per call, and the result arrives later through payinListener.
        val controller = PayinController(activity, payinListener)
        controller.fetchPayin(journeyId)
    }

    /**
     * Returns an empty string unless the payin has an amount and its currency code resolves in the
     * application config cache; before the fetch completes, payin is null and the result is empty.
     */
    fun getFormatAmount(): String {
        val amount = payin?.amount
        val currencyCode = payin?.currencyCode
        val currency = ApplicationConfigCache.get().getCurrencyWithCode(currencyCode)

        return if (amount == null || currency == null)
            ""
        else
            PriceFormatter.formatAmount(amount, currency)
    }

    /* host activity, only when it is a NoShowActivity */
    open val noShowActivity: NoShowActivity?
        get() = super.getHostActivity2() as? NoShowActivity

    /* payin */
    fun setPayin(payin: Payment?) {
        this.payin = payin
    }

    fun getJourney() = journey

    fun getPassenger() = passenger

    /**
     * Turns true only once the listener stores a payin with an amount; subclasses use it to choose
     * between known-fee and unknown-fee wording.
     */
    fun hasPayin() = (payin != null)

    /* listeners */
    private val payinListener = object : GetPayinRequest.Listener() {
        override fun onSuccess(responseData: GetPayinRequest.ResponseData?) {
            val amount = responseData?.payin?.amount
            // A response that arrives while the fragment is not resumed is dropped, so the fee
            // stays unknown for this fragment.
            if (amount != null && isResumed) {
                setPayin(responseData?.payin)
                notifyDelegatesReady()
            }
        }

        // A failure leaves payin null and does not notify delegates.
        override fun onFailure(networkException: NetworkException?): Boolean = true
    }
}
