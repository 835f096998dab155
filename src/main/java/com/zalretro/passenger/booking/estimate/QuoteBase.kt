/*
 * Empty abstract base type that quote models such as Savings extend.
 */
package com.zalretro.passenger.booking.estimate

abstract class QuoteBase
