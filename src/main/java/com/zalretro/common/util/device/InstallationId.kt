package com.zalretro.common.util.device

import android.content.Context
import java.io.File
import java.util.UUID

/**
 * A random id made once per installation and kept in the app's files.
 */
object InstallationId {

    private const val FILE_NAME = "INSTALLATION"
    private var installationId: String? = null

    @Synchronized
    fun getInstallationId(context: Context): String? {
        if (installationId == null) {
            val file = File(context.filesDir, FILE_NAME)
            if (!file.exists()) {
                file.writeText(UUID.randomUUID().toString())
            }
            installationId = file.readText()
        }
        return installationId
    }
}
