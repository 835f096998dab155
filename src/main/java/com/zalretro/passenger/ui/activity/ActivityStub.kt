/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.zalretro.passenger.ui.activity

class ActivityStub {}
