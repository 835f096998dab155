/*
 * Enumerates pricing modes, each carrying its Gson name, title and icon resources, the pricing
 * kind and a pricing_types-prefixed name, while the companion object picks which taximeter variant
 * applies.
 */
package com.zalretro.passenger.booking.types

import com.google.gson.annotations.SerializedName

import fr.airweb.lestaxisbleus.R

enum class PricingType(val innerName: String, val titleRes: Int, val iconRes: Int): TypedName {
  @SerializedName("gf")
  GF("gf", R.string.pricing_fixed, R.drawable.icon_pricing_fixed),
  @SerializedName("taximeter")
  TAXIMETER("taximeter", R.string.pricing_taximeter, R.drawable.icon_pricing_taxi),
  @SerializedName("e-taximeter")
  ETAXIMETER("e-taximeter", R.string.pricing_etaximeter, R.drawable.icon_pricing_taxi),
  ;
  
  override val innerType: TypeKind
    get() = TypeKind.PRICING
  
  /**
   * ETAXIMETER yields pricing_types/e-taximeter, the key passed to
   * ChoiceConfiguration.isFeatureAvailable below.
   */
  override fun toName(): String {
    return "pricing_types/$innerName"
  }
  
  companion object {
    /**
     * Both taximeter variants count, while GF and null give false.
     */
    val PricingType?.isTaximeter: Boolean
      get() = this == TAXIMETER || this == ETAXIMETER
    
    // Electronic taximeter when the feature is enabled, the classic one otherwise
    val taximeter: PricingType
      get() = if (ChoiceConfiguration.isFeatureAvailable(ETAXIMETER.toName())) ETAXIMETER else PricingType.TAXIMETER
  }
}
