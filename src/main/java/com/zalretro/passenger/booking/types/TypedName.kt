/*
 * Contract for serializable values exposing their TypeKind and a string name.
 */
package com.zalretro.passenger.booking.types

import java.io.Serializable

interface TypedName: Serializable {
  val innerType: TypeKind
  
  fun toName(): String
}
