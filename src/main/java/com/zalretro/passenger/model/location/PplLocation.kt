/*
 * Holds a location's name, greeting, picture, options and borders, and derives map markers and
 * named groups from the options. getGroupsList stores custom names for one-option groups in
 * irregularNamesPPL, and the marker lookups read them, so it has to run first for those groups to
 * match. The object is also passed around as a Parcelable.
 */
package com.zalretro.passenger.model.location

import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import com.google.gson.annotations.SerializedName
import com.zalretro.common.map2.Destination
import com.zalretro.common.map2.PointMarker

class PplLocation() : Parcelable {

    @SerializedName("name")
    var name: String = ""
        private set

    @SerializedName("greeting")
    var greeting: String = ""
        private set

    @SerializedName("picture")
    var picture: String = ""
        private set

    @SerializedName("options")
    var optionList: List<Destination> = listOf()
        private set

    @SerializedName("borders")
    var borders: PPLBorders = PPLBorders()
        private set

    /**
     * Built on first access and then cached. optionList is only reassigned in the constructors, so
     * the cache matches it.
     */
    private val pplMarkers: List<PointMarker> by lazy { optionList.map { PointMarker(it) } }

    /**
     * Keyed by Destination, so lookups depend on its equals and hashCode. It is not parceled, so a
     * restored copy starts empty.
     */
    private val irregularNamesPPL = HashMap<Destination, String>()

    /**
     * Reads fields in the same order writeToParcel writes them. Changing one order without the
     * other would corrupt the data.
     */
    private constructor(parcelIn: Parcel) : this() {
        name = parcelIn.readString()!!
        picture = parcelIn.readString()!!
        greeting = parcelIn.readString()!!
        optionList = mutableListOf<Destination>().apply {
            parcelIn.readTypedList(this, Destination.CREATOR)
        }
        borders = parcelIn.readSerializable() as PPLBorders
    }

    /**
     * Returns the first marker, in option order, whose destination is flagged nearest, or null.
     */
    fun getNearestPPLMarker(): PointMarker?
        = pplMarkers.filter { it.destination.isNearest }.let { list ->
            if (list.isNotEmpty()) {
                list[0]
            } else {
                null
            }
        }

    fun getPPLMarkersByGroup(group: String): SparseArray<PointMarker> {
        val result = SparseArray<PointMarker>()

        // Keys run from 0 among the matching markers only, not by position in the full list.
        pplMarkers.filter {
            getGroupName(it) == group
        }.forEachIndexed { index, pplMarker ->
            result.put(index, pplMarker)
        }

        return result
    }

    fun getPPLMarkerList(): List<PointMarker> = pplMarkers

    fun getGroupsList(): SparseArray<String> {
        val result = SparseArray<String>()

        // groupBy keeps the order in which groups first appear and treats a null group as "".
        // Mapping each entry also records custom names for one-option groups.
        optionList.groupBy { it.group ?: "" }.mapValues { entry ->
            getGroupName(entry)
        }.values.toList().forEachIndexed { index, name ->
            result.put(index, name)
        }

        return result
    }

    fun getGroupName(pplMarker: PointMarker): String {
        val pplOptionKey = pplMarker.destination
        return if (irregularNamesPPL.containsKey(pplOptionKey)) {
            irregularNamesPPL[pplOptionKey]
        } else {
            pplOptionKey.group
        } ?: ""
    }

    // A group holding a single option is named after that option's place, and the name is remembered for its marker
    fun getGroupName(entry: Map.Entry<String, List<Destination>>): String {
        // For example, key "North" with one option titled "Gate 2" gives "North, Gate 2", and an
        // empty key gives just "Gate 2".
        return if (entry.value.size == 1) {
            val defaultPPLGroupName = entry.key
            val separator = if (defaultPPLGroupName.isNotEmpty()) ", " else ""
            val place = entry.value[0].place
            val customPPLGroupName = entry.key + separator + place.title
            irregularNamesPPL[entry.value[0]] = customPPLGroupName
            customPPLGroupName
        } else {
            entry.key
        }
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(name)
        parcel?.writeString(picture)
        parcel?.writeString(greeting)
        parcel?.writeTypedList(optionList)
        parcel?.writeSerializable(borders)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PplLocation> = object : Parcelable.Creator<PplLocation> {
            override fun createFromParcel(parcel: Parcel) = PplLocation(parcel)

            override fun newArray(size: Int) = arrayOfNulls<PplLocation>(size)
        }
    }
}
