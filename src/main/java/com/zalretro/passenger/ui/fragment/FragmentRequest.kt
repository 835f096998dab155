/*
 * Holds a screen fragment together with an integer request code, both read-only.
 */
package com.zalretro.passenger.ui.fragment

import com.zalretro.common.view.fragment.ScreenFragment

class FragmentRequest(val fragment: ScreenFragment, val requestCode: Int)
