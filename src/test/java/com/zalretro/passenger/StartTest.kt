package com.zalretro.passenger

import com.zalretro.passenger.ui.activity.UpdateRequiredActivity
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.registration.SignUpActivity
import org.junit.Test
import splyt.host.AppHost
import splyt.host.AppTest

/** A fresh install started from its launcher icon reaches the sign-up screen. */
class StartTest : AppTest() {
    @Test
    fun freshInstallReachesSignUp() {
        // No account and no saved credentials, as on a fresh install.
        AppHost.launch()
        AppHost.runUntilShown(SignUpActivity::class.java)
    }
}

/** A signed-in active passenger reaches the booking screen, the session loaded from the server. */
class SignedInStartTest : AppTest() {
    @Test
    fun signedInActiveUserReachesBooking() {
        server.addAccounts("ana@example.com:secret1")
        // The saved password must match the server's account, or the session cannot load.
        AppHost.savedCredentials("ana@example.com", "secret1")
        AppHost.launch()
        AppHost.runUntilShown(BookingActivity::class.java)
    }
}

/** A config whose minimum version is above the app's sends the user to the update screen. */
class UpdateRequiredStartTest : AppTest() {
    @Test
    fun configAboveAppVersionReachesUpdate() {
        server.addAccounts("bob@example.com:secret2")
        // This minimum must stay above the app's version for the update screen to show.
        server.setMinimumAndroidVersion(2)
        AppHost.savedCredentials("bob@example.com", "secret2")
        AppHost.launch()
        AppHost.runUntilShown(UpdateRequiredActivity::class.java)
    }
}
