package com.zalretro.passenger.payment

import android.graphics.drawable.Drawable
import com.google.gson.annotations.SerializedName
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.util.DateFormatting
import com.zalretro.passenger.util.DrawableUtils
import fr.airweb.lestaxisbleus.R
import java.io.Serializable
import java.util.Date

/**
 * Gere la logique d'une carte de paiement
 */
class PaymentMethod : Serializable {

    /**
     * Gson fills these through the JSON keys. The private setters keep them read-only outside this
     * class and its constructors.
     */
    @SerializedName("_id")
    var id: String? = null
        private set

    @SerializedName("type")
    var type: PaymentMethodType? = null
        private set

    @SerializedName("info")
    private var info: CardInfo? = null

    @SerializedName("created")
    var created: Date? = null
        private set

    @SerializedName("last_used")
    var lastUsed: Date? = null
        private set

    /** Retourne si cette méthode de paiement est à bord du taxi. */
    private val isOnBoard: Boolean
        get() = type === PaymentMethodType.ON_BOARD_CARD || type === PaymentMethodType.ON_BOARD_CASH

    /** Get card type; never null. */
    val cardType: CardType
        get() = (if (info == null || info!!.cardType == null) {
            CardType.UNKNOWN
        } else {
            info!!.cardType
        })!!

    /** Masked card number: "**** 0000" */
    val maskedCardNumber: String
        get() = if (info == null || info!!.lastFourDigits == null) {
            ""
        } else {
            "**** " + info!!.lastFourDigits
        }

    /** Full masked card number: "**** **** **** 0000" */
    val fullMaskedCardNumber: String
        get() = if (info == null || info!!.lastFourDigits == null) {
            ""
        } else {
            "**** **** **** " + info!!.lastFourDigits
        }

    /** Human readable expiry date. */
    val expiryString: String
        get() = if (info == null || info!!.expiryDate == null) {
            ""
        } else DateFormatting.formatExpireDate(info!!.expiryDate!!)

    /** Returns bank name if available, empty if not. */
    val bankName: String
        get() = if (info == null || info!!.bankName == null) {
            ""
        } else info!!.bankName!!

    /** Get icon as a drawable. */
    val iconAsDrawable: Drawable
        get() = DrawableUtils.loadDrawable(icon)

    /** Get matching icon. */
    val icon: Int
        get() {
            // A null or unlisted type gives the default card icon. CARD uses its card type's icon,
            // and the other types use their enum resId.
            val icon: Int?
            icon = when (type) {
                null -> R.drawable.icon_card_default
                PaymentMethodType.CARD -> cardType.iconResourceId
                PaymentMethodType.PAYPAL -> type?.resId
                PaymentMethodType.IBAN -> type?.resId
                PaymentMethodType.ON_BOARD_CARD -> type?.resId
                PaymentMethodType.ON_BOARD_CASH -> type?.resId
                else -> R.drawable.icon_card_default
            }
            // Final fallback, so this getter always returns a drawable id.
            return icon ?: R.drawable.icon_card_default
        }

    /**
     * Constructeur par défaut pour Json
     */
    constructor()

    /**
     * Create a new payment method inferred with the type passed in parameter.
     * @param type the payment type.
     */
    constructor(type: PaymentMethodType) {
        this.type = type
    }

    /**
     * Create a new payment method inferred with a [PaymentMethodType]
     * Ie: same constructor with an extra parameter.
     * @param type             the payment type.
     * @param withChoiceConfig whether an on-board method takes its id from the choice configuration.
     */
    constructor(type: PaymentMethodType, withChoiceConfig: Boolean) {
        this.type = type

        // On-board methods reuse the id of the configured payment method
        if (withChoiceConfig && isOnBoard) {
            // Stays null when no payment method is configured.
            id = ChoiceConfiguration.paymentMethod?.id
        }
    }

    /**
     * Replaces the card details wholesale. Info has no public getter, so the derived properties
     * above are its only readers.
     */
    fun setInfo(info: CardInfo) {
        this.info = info
    }

    /**
     * Enumération des méthodes de paiement disponibles.
     */
    enum class PaymentMethodType constructor(val resId: Int) {
        @SerializedName("card")
        CARD(R.drawable.icon_card_default),
        @SerializedName("paypal")
        PAYPAL(R.drawable.icon_card_paypal),
        @SerializedName("iban")
        IBAN(R.drawable.icon_card_iban),
        @SerializedName("fake")
        ON_BOARD_CARD(R.drawable.vector_pay_on_board_big),
        @SerializedName("fake")
        ON_BOARD_CASH(R.drawable.vector_pay_on_board_big);

    }

    /** {@inheritDoc} */
    override fun equals(obj: Any?): Boolean {
        // CardInfo does not override equals, so info compares by identity. Two separately parsed
        // methods are equal only when both infos are null or are the same object.
        return this === obj || obj?.javaClass == javaClass
                && id == (obj as PaymentMethod).id
                && type == obj.type
                && info == obj.info
                && created == obj.created
                && lastUsed == obj.lastUsed
    }

    /** {@inheritDoc} */
    override fun hashCode(): Int {
        // Combines the same five fields as equals, in the same order. Null fields contribute 0.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (info?.hashCode() ?: 0)
        result = 31 * result + (created?.hashCode() ?: 0)
        result = 31 * result + (lastUsed?.hashCode() ?: 0)
        return result
    }

    /**
     * Represents extra information for cards like dates, digits, etc.
     */
    class CardInfo : Serializable {

        @SerializedName("last_four_digits")
        var lastFourDigits: String? = null

        @SerializedName("card_type")
        var cardType: CardType? = null

        @SerializedName("post_code")
        var postCode: String? = null

        @SerializedName("expiry_date")
        var expiryDate: Date? = null

        @SerializedName("bank_name")
        var bankName: String? = null

        /** Constructeur par défaut pour Json */
        constructor()
    }

}
