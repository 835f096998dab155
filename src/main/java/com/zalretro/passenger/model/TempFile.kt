/*
 * Wraps a file in a transient field, so Gson skips it.
 */
package com.zalretro.passenger.model

import java.io.File

class TempFile(@Transient val file: File)
