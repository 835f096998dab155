/*
 * Kinds of typed names, with PricingType reporting PRICING and PaymentType reporting PAYMENT.
 */
package com.zalretro.passenger.booking.types

enum class TypeKind {
  BOOKING,
  CAR,
  PAYMENT,
  JOURNEY,
  PRICING,
  ;
}
