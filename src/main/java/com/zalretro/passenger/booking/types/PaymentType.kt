/*
 * Enumerates payment methods, each serialized by Gson under the same string kept in innerName and
 * tagged with the payment type kind.
 */
package com.zalretro.passenger.booking.types

import com.google.gson.annotations.SerializedName

enum class PaymentType(val innerName: String): TypedName {
  @SerializedName("card-on-board")
  ON_BOARD_CARD("card-on-board"),
  @SerializedName("cash-on-board")
  ON_BOARD_CASH("cash-on-board"),
  @SerializedName("online")
  ONLINE("online");
  
  override val innerType: TypeKind
    get() = TypeKind.PAYMENT
  
  /**
   * ONLINE yields payment_types/online.
   */
  override fun toName(): String {
    return "payment_types/$innerName"
  }
}
