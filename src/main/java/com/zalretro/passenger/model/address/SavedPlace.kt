/*
 * A saved place with creation date, address, location and id, filled by Gson. Equality and hash
 * use id, address and location but not date, so places that differ only by date compare equal.
 */
package com.zalretro.passenger.model.address

import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Geopoint
import com.zalretro.common.model.Identifiable

import java.util.Date

class SavedPlace : Identifiable() {
    @SerializedName("created")
    val date: Date? = null

    @SerializedName("address")
    val address: String? = null

    @SerializedName("location")
    val location: Geopoint? = null

    /**
     * Gson sets the backing field by reflection, so the "_id" value still arrives even though
     * property writes and setId do nothing.
     */
    @SerializedName("_id")
    @get:JvmName("id") @set:JvmName("id") var id //the _id of the saved place
        : String? = null
        // assignments are ignored
        set(value) {}
    override fun getId() = id
    override fun setId(id: String?) {
        this.id = id
    }


    override fun equals(other: Any?): Boolean {
        val otherPlace = if (other != null && other is SavedPlace) other else null
        return otherPlace != null &&
                isEqual(id, otherPlace.id) &&
                isEqual(address, otherPlace.address) &&
                isEqual(location, otherPlace.location)
    }

    /**
     * Null equals only null; otherwise == defers to the objects' own equals.
     */
    private fun isEqual(o1: Any?, o2: Any?): Boolean {
        if (o1 == null && o2 == null) return true
        if (o1 == null || o2 == null) return false
        return o1 == o2
    }

    /**
     * Uses the same three fields as equals, with null counting as 0, so equal places share a hash.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (address?.hashCode() ?: 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        return result
    }
}
