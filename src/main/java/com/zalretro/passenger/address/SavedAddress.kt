/*
 * Stores a saved address with its type, location and last-use time, ordered by type then location
 * text, or by recency through the companion comparator. The location is created lazily, so reads
 * through getLocation never see null.
 */
package com.zalretro.passenger.address

import com.zalretro.common.model.Geocode
import com.zalretro.common.model.Identifiable
import java.util.Comparator

class SavedAddress : Identifiable, AddressItem, Comparable<SavedAddress> {
    var type: SavedAddressType?
    @get:JvmName("id") @set:JvmName("id") var id: String? = null
        get() = field ?: ""
    override fun getId() = id
    override fun setId(id: String?) {
        this.id = id
    }
    override val subType: AddressItem.AddressSubType = AddressItem.AddressSubType.RECENT

    var address: String? = null
    var lastUsageTime = 0L
    private var location: Geocode? = null

    /**
     * Calling getLocation here stores a new empty Geocode when none is set, so checking validity
     * can change state.
     */
    val isValid: Boolean
        get() = getLocation().hasValidLocation()

    override val addressImpl: String?
        get() = address ?: location?.address

    @Suppress("unused")
    constructor() : this("Unknown")

    /**
     * A bare string is wrapped in a Geocode and typed LOCATION.
     */
    constructor(address: String) : this(SavedAddressType.LOCATION, Geocode(address))

    constructor(type: SavedAddressType, address: String) : this(type, Geocode(address))

    constructor(type: SavedAddressType, location: Geocode?) {
        this.type = type
        this.location = location
    }

    // Creates an empty location on first access when none is set
    fun getLocation(): Geocode {
        var current = location
        if (current == null) {
            current = Geocode()
            location = current
        }
        return current
    }

    fun setLocation(location: Geocode?) {
        this.location = location
    }

    fun bumpUsageTime() {
        lastUsageTime = System.currentTimeMillis()
    }

    /**
     * Orders by enum ordinal (HOME, WORK, LOCATION), so a HOME entry sorts before a LOCATION
     * entry. When either type is null, -1 is returned whichever side is null.
     */
    override fun compareTo(other: SavedAddress): Int {
        return when {
            other == this -> 0
            other.type != this.type -> {
                val thisOrdinal = type?.ordinal
                val otherOrdinal = other.type?.ordinal
                if (thisOrdinal != null && otherOrdinal != null) thisOrdinal.compareTo(otherOrdinal) else -1
            }
            else -> getLocation().address.orEmpty().compareTo(other.getLocation().address.orEmpty())
        }
    }

    enum class SavedAddressType {
        HOME, WORK, LOCATION
    }

    companion object {
        val usageTimeComparator: Comparator<SavedAddress>
            get() = UsageTimeComparator

        object UsageTimeComparator : Comparator<SavedAddress> {
            /**
             * The arguments are swapped to sort newest first: a lastUsageTime of 2000 comes before
             * 1000.
             */
            override fun compare(first: SavedAddress, second: SavedAddress): Int =
                (second.lastUsageTime).compareTo(first.lastUsageTime)
        }
    }
}
