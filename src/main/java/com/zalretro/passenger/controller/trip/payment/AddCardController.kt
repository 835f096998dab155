package com.zalretro.passenger.controller.trip.payment

import android.content.Context
import com.zalretro.network.e.Algorithm
import com.zalretro.network.e.Base64Coder
import com.zalretro.network.e.Coder
import com.zalretro.network.e.PkCryptCoder
import com.zalretro.network.e.PkCryptOptions
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.g.Encoding
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.controller.account.ProfileRetriever
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.crypto.SharedKeyController
import com.zalretro.passenger.controller.network.payment.AddCardRequest
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.data.model.Card
import com.zalretro.passenger.util.Logger

/**
 * Controller for calling the add card request.
 */
public class AddCardController(context: Context, val listener: AddCardRequest.Listener?) : BaseRequestController<AddCardRequest, AddCardRequest.ResponseData>(context) {

    /**
     * Temporarily store the add card request response in memory, so it can be used later on when
     * the profile is ready.
     */
    private var cardResponse: AddCardRequest.ResponseData? = null

    /**
     * The add card request parameters; once set, the controller can't be used again.
     */
    private var addCardParameters: AddCardRequest.Parameters? = null

    /**
     * Listener for the initial add card request.
     */
    private val cardListener = object : AddCardRequest.Listener() {
        override fun onSuccess(data: AddCardRequest.ResponseData?) {
            // The card response is held until the profile is refreshed. The caller's onSuccess
            // fires only after that, and it receives this stored card response, not the profile
            // data.
            cardResponse = data
            ProfileRetriever(context, profileListener).requestProfile()
        }

        override fun onFailure(e: NetworkException?): Boolean {
            handleFailure(e)
            // The failure goes to the listener first, but the return value comes from the base
            // Listener, so the listener's own result is ignored here.
            return super.onFailure(e)
        }
    }

    /**
     * Listener for the retrieve profile request.
     */
    private val profileListener = object : RetrieveProfileRequest.Listener() {
        override fun onSuccess(data: RetrieveProfileRequest.ResponseData?) {
            unregisterActivity()
            listener?.onSuccess(cardResponse)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            // A profile failure is reported as a failure to the caller even though the card was
            // already added.
            return handleFailure(e)
        }
    }

    /**
     * Adds a card to the current passenger.
     * @param card the card to be added.
     * @param countryIsoCode the country code in use.
     * @param postCode the post code in use.
     */
    fun addCard(card: Card?, countryIsoCode: String?, postCode: String) {
        // A null card or a second call only logs an error: no request is sent and the listener is
        // never called.
        if (card == null) {
            Logger.e("Null card in AddCardController", null)
        } else if (addCardParameters != null) {
            Logger.e("AddCardController is not reusable", null)
        } else {
            registerActivity()

            val parameters = AddCardRequest.Parameters()
            parameters.card = card
            parameters.isoCountryCode = countryIsoCode
            parameters.postCode = postCode

            // Set before any request goes out, so every later call takes the not-reusable branch,
            // even if this request fails.
            addCardParameters = parameters

            // In debug mode the request is sent with no encodings and no coders, and no shared key
            // is fetched.
            if (DebugConfig.isDebugEnabled()) {
                sendRequest(ArrayList(), ArrayList())
            } else {
                requestKey()
            }
        }
    }

    /**
     * The key arrives by callback. If it cannot be obtained, the listener gets a failure with a
     * null exception.
     */
    private fun requestKey() {
        val task = SharedKeyController(context, object : SharedKeyController.SharedKeyCallback {
            override fun onSecretObtained(key: ByteArray) {
                requestWithKey(key)
            }

            override fun onSecretFailed() {
                handleFailure(null)
            }
        })

        task.startSharedKeyTask()
    }

    private fun requestWithKey(key: ByteArray) {
        try {
            // The shared key is used as the symmetric key for the card data.
            val pkCryptCoder = PkCryptCoder(object : PkCryptCoder.Delegate {
                // Every derivation returns the same shared key, whatever options are passed.
                override fun deriveKey(coder: PkCryptCoder?, options: PkCryptOptions?): ByteArray {
                    return key
                }
            })
            // The encodings are listed in this order: the AES-128-GCM PkCrypt encoding first, then
            // Base64.
            val encoding = ArrayList<Encoding>()
            encoding.add(PkCryptCoder.create(Algorithm.AES_128_GCM))
            encoding.add(Base64Coder.create())
            val coders = ArrayList<Coder>()
            coders.add(pkCryptCoder)
            sendRequest(encoding, coders)
        } catch (e: Exception) {
            // Any exception while building the coders or sending is reported as a symmetric key
            // failure, and the original exception is dropped.
            handleFailure(NetworkException("Failed to obtain symmetric key."))
        }

    }

    /**
     * Builds the request from addCardParameters, so addCard must have set it before this runs.
     */
    private fun sendRequest(encoding: List<Encoding>, coders: List<Coder>) {
        val request = AddCardRequest(context, addCardParameters, cardListener)

        request.setEncoding(encoding)
        request.registerAllCoders(coders)

        sendRequest(request)
    }


    private fun handleFailure(e: NetworkException?): Boolean {
        unregisterActivity()
        return listener?.onFailure(e) ?: false
    }
}
