/*
 * Helpers for showing a passenger and naming them to the Zendesk support SDK. A user's gender maps
 * to an icon resource, and the nested JourneyStateResolver object builds anonymous identities for
 * Zendesk from either a full user or an email alone.
 */
package com.zalretro.passenger.util

import com.zalretro.common.model.User2
import com.zendesk.sdk.model.access.AnonymousIdentity
import com.zendesk.sdk.model.access.Identity
import fr.airweb.lestaxisbleus.R

/**
 * Passenger display helpers, and the identities the support desk (Zendesk) knows a passenger by.
 */
object PassengerUtils {

    fun getGenderResId(user: User2): Int = when (user.gender) {
        User2.Gender.FEMALE -> R.drawable.icon_gender_female
        User2.Gender.OTHER -> R.drawable.icon_gender_other
        else -> R.drawable.icon_gender_male
    }

    object JourneyStateResolver {

        /**
         * Names the user by full name, email and id together.
         */
        fun createUserIdentity(user: User2): Identity = AnonymousIdentity.Builder()
            .withNameIdentifier(user.fullName)
            .withEmailIdentifier(user.email)
            .withExternalIdentifier(user.id)
            .build()

        /**
         * Used when only an email is known, so the identity carries nothing else.
         */
        fun createEmailIdentity(email: String): Identity = AnonymousIdentity.Builder()
            .withEmailIdentifier(email)
            .build()
    }
}
