package com.zalretro.common

import android.app.Application

object AppHolder {
    /**
     * Reading application before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var application: Application
    lateinit var appId: String

    // drawables of the PPL point markers; -1 means none
    var pplPointExit = -1
    var pplPointBig = -1

    var logListener: ((String) -> Unit)? = null

    fun get(): Application = application
}
