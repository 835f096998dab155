/*
 * Builds a serializable estimate from an optional source estimate, copying its price range and
 * currency code, with Gson naming the JSON keys.
 */
package com.zalretro.passenger.booking.estimate

import com.google.gson.annotations.SerializedName
import com.zalretro.passenger.currency.Range
import java.io.Serializable

class Estimate(
  val estimate: Estimate? = null,
): Estimate2(estimate), Serializable {
  
  // Copy of the source estimate's range, never shared with it
  @SerializedName("price_range")
  var priceRange: Range? = estimate?.priceRange.let { range -> Range(range?.lower, range?.upper) }
    get() = field ?: Range()
  
  /**
   * Null when built without a source estimate.
   */
  @SerializedName("currency_code")
  var currencyCode: String? = estimate?.currencyCode
}
