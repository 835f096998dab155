/*
 * Holds the request code, result code and optional Intent of an activity result.
 */
package com.zalretro.passenger.ui.activity

import android.content.Intent

class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)
