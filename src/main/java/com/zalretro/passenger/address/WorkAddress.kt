/*
 * Builds the work entry's label from AppConfig's stored work address each time the getter runs, so
 * it reflects the latest saved value.
 */
package com.zalretro.passenger.address

import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.util.AppConfig
import fr.airweb.lestaxisbleus.R

class WorkAddress @JvmOverloads constructor(override val subType: AddressItem.AddressSubType? = AddressItem.AddressSubType.WORK) : AddressItem {

    override val addressImpl: String
        get() {
            val address = AppConfig.getWorkAddress()?.addressImpl
            // A null or blank stored address shows the add-work prompt, never a label formatted
            // with empty text.
            return if (!address.isNullOrBlank()) {
                SplytApplication.instance.getString(R.string.address_work, address)
            } else {
                SplytApplication.instance.getString(R.string.booking_address_selector_add_work)
            }
        }
}
