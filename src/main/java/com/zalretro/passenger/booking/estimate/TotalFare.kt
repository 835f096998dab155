/*
 * Serializable fare holding an integer total from the "total" key.
 */
package com.zalretro.passenger.booking.estimate

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TotalFare(@SerializedName("total") val total: Int) : Serializable
