package com.zalretro.common

import android.app.Application

object AppHolder {
    lateinit var instance: Application
    lateinit var appId: String

    var pendingCode = -1
    var pendingCount = -1

    var logListener: ((String) -> Unit)? = null
}
