/*
 * Lists the screens ZeroScreenActivity can show; each is passed to it by ordinal.
 */
package com.zalretro.passenger.ui.activity.zero

enum class ScreenType {
	OUT_OF_SERVICE, OUT_OF_SERVICE_VOTE
}
