/*
 * Holds a serializable id and PaymentType pair; equality, hashing and clone all depend on exactly
 * these two fields.
 */
package com.zalretro.passenger.payment

import com.zalretro.passenger.booking.types.PaymentType
import java.io.Serializable

class PaymentConfig(var id: String? = null, var type: PaymentType? = null) : Serializable {

    /** {@inheritDoc} */
    override fun equals(obj: Any?): Boolean {
        // Requires the same runtime class, so an instance of a subclass never equals a
        // PaymentConfig.
        return this === obj || obj?.javaClass == javaClass
                && id == (obj as PaymentConfig).id
                && type == obj.type
    }

    /** {@inheritDoc} */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        return result
    }

    fun clone(): PaymentConfig {
        return PaymentConfig(id, type)
    }

}
