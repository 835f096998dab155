/*
 * Lists each screen the notifier activity can show and pairs it with the fragment class that draws
 * it. NotifierUserActivity reads fragmentClass and builds the fragment through that class's public
 * no-argument constructor.
 */
package com.zalretro.passenger.ui.activity.notifier

import com.zalretro.passenger.ui.fragment.notifier.DriverCancelledFragment
import com.zalretro.passenger.ui.fragment.notifier.DriverSearchFailedFragment
import com.zalretro.passenger.ui.fragment.notifier.NoInternetFragment
import com.zalretro.passenger.ui.fragment.notifier.NotifierFragment
import com.zalretro.passenger.ui.fragment.notifier.cancel.ClassicJourneyCancelFragment
import com.zalretro.passenger.ui.fragment.notifier.cancel.SplytJourneyCancelFragment
import com.zalretro.passenger.ui.fragment.noshow.fee.ClassicNoShowFragment
import com.zalretro.passenger.ui.fragment.noshow.fee.PoolNoShowFragment

/**
 * If a fragment class lacks a public no-argument constructor, creating it throws; the error is
 * logged and no fragment is made.
 */
enum class NotifierState(val fragmentClass: Class<out NotifierFragment>) {

    NO_INTERNET(NoInternetFragment::class.java), JOURNEY_SPLYT_CANCEL(SplytJourneyCancelFragment::class.java), JOURNEY_CLASSIC_CANCEL(ClassicJourneyCancelFragment::class.java), NO_SHOW_CLASSIC(ClassicNoShowFragment::class.java), NO_SHOW_SPLYT(PoolNoShowFragment::class.java), JOURNEY_CANCELED(DriverCancelledFragment::class.java), NO_DRIVER_AVAILABLE(DriverSearchFailedFragment::class.java)

}
