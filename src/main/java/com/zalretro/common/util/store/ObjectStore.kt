package com.zalretro.common.util.store

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Objects handed from screen to screen in memory, under a generated id.
 */
object ObjectStore {

    private val objects = ConcurrentHashMap<String, Any>()

    fun putObject(item: Any): String {
        val id = UUID.randomUUID().toString()
        objects[id] = item
        return id
    }

    fun getObject(id: String): Any? = objects[id]

    fun removeObject(id: String) {
        objects.remove(id)
    }
}
