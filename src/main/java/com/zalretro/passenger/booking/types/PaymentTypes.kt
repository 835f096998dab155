/*
 * True for either on-board payment, card or cash; a null receiver gives false.
 */
package com.zalretro.passenger.booking.types

val PaymentType?.isPayOnBoard: Boolean
  get() = this == PaymentType.ON_BOARD_CARD || this == PaymentType.ON_BOARD_CASH
