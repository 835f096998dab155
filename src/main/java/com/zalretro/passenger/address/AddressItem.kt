/*
 * Contract for address entries offered for selection, each giving display text and an optional
 * subtype.
 */
package com.zalretro.passenger.address

interface AddressItem {
    val addressImpl: String?

    val subType: AddressSubType?

    enum class AddressSubType {
        HOME,
        WORK,
        RECENT,
    }
}
