/*
 * Builds display-ready promo-code texts by taking a template from the attached label source and
 * replacing brace placeholders with values from its promo code. withLabels must be called first;
 * until then every format method returns null. Each placeholder value is a computed property that
 * reads the current labels on every access, so attaching another source changes all later output.
 */
package com.zalretro.passenger.ui.view.promocode

import com.zalretro.passenger.util.DateFormatting

// Formats promocode messages with placeholders(ex: {DropOff}, {Amount})
class PromocodeMessageFormatter {

    private var labels: PromocodeLabelSource? = null

    /**
     * Returns this same instance, so the call can be chained directly into a format method.
     */
    fun withLabels(config: PromocodeLabelSource): PromocodeMessageFormatter =
        also { labels = config }

    private val dropoffAddress: String
        get() = labels?.code?.geoConstrains?.dropoff?.address ?: ""
    private val referralPassengerName: String
        get() = labels?.code?.referralPassenger?.firstname ?: ""
    private val usageLimitPerUser: String
        get() = labels?.code?.usageLimit?.perUser?.toString() ?: ""
    private val amountText: String
        get() = labels?.code?.amount?.toString() ?: ""
    private val countOfJourneysText: String
        get() {
            val config = labels ?: return ""
            // When the code has no usage limit, the plural label is chosen as for one ride.
            val perUser = config.code.usageLimit?.perUser ?: 1
            return config.getRideTypeLabel(perUser)
        }
    private val currencyAmountText: String
        get() {
            val config = labels ?: return ""
            // The maximum discount, when present, is shown instead of the amount; for example,
            // maximumDiscount 500 with amount 20 formats 500.
            val amount = config.code.maximumDiscount ?: config.code.amount
            return config.formatAmount(amount)
        }
    private val rideTypeText: String
        get() = labels?.getJourneyLabel() ?: ""
    private val expiryDateText: String
        get() {
            return labels?.code?.dateExpiry?.let {
                DateFormatting.formatPromoCodeExpireDate(it)
            } ?: ""
        }

    private fun applyPlaceholders(template: String?): String? {
        // The source's code is non-null, so this returns null only when the template is null or no
        // labels are attached.
        if (template == null || labels?.code == null) return null
        // Matching ignores case, so {amount} also matches. After the replacements, runs of
        // whitespace become one space and the ends are trimmed, so empty values leave no gaps:
        // "Valid on {RideType} rides" with an empty ride label becomes "Valid on rides".
        return template
            .replace("{JourneyName}", countOfJourneysText, ignoreCase = true)
            .replace("{ExpiryDate}", expiryDateText, ignoreCase = true)
            .replace("{DropOff}", dropoffAddress, ignoreCase = true)
            .replace("{PassengerName}", referralPassengerName, ignoreCase = true)
            .replace("{RideType}", rideTypeText, ignoreCase = true)
            .replace("{CountOfJourneys}", usageLimitPerUser, ignoreCase = true)
            .replace("{Amount}", amountText, ignoreCase = true)
            .replace("{CurrencyAmount}", currencyAmountText, ignoreCase = true)
            .replace("\\s+".toRegex(), " ")
            .trim()
    }

    fun formatTitle(): String? = applyPlaceholders(labels?.getTitle())

    fun formatSubtitle(): String? = applyPlaceholders(labels?.getSubtitle())

    fun formatHeader(): String? = applyPlaceholders(labels?.getHeader())

    fun formatExpiry(): String? = applyPlaceholders(labels?.getExpiryLabel())

    companion object
}
