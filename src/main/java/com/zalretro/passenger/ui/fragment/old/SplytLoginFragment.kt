package com.zalretro.passenger.ui.fragment.old

/**
 * The old flow's sign-in form as shown when the new login flow is on: the same email form.
 */
class SplytLoginFragment : EmailLoginFragment()
