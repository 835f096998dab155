package com.zalretro.passenger.friends

import java.io.Serializable

/**
 * Details taken from a social login to fill in the registration form.
 */
class RegistrationPrePop(val type: Provider?) : Serializable {
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var profileImagePath: String? = null

    enum class Provider {
        EMAIL,
        FACEBOOK
    }
}
