/*
 * Keeps a time-ordered debug record of network traffic. A queued local request becomes a
 * ResponseLogEntry that is stored both in the sorted log and in a pending map keyed by request id.
 * When its response arrives, the entry is taken out of the map and given the response in place.
 * Remote requests are logged directly as RequestLogEntry objects, with no pending step.
 */
package com.zalretro.passenger.controller.network

import com.zalretro.network.i.Request
import com.zalretro.network.i.Response
import com.zalretro.passenger.util.DateFormatter
import java.util.Date
import java.util.HashMap
import java.util.SortedSet
import java.util.TreeSet

class SplytNetworkingLog {

    /**
     * Ordered by LogEntry.compareTo, which compares only millisecond times. Two entries with the
     * same time therefore count as equal, and the set keeps only the first one added.
     */
    private val logEntries: SortedSet<LogEntry> = TreeSet<LogEntry>()
    /**
     * Holds entries still waiting for a response. Queuing the same request id twice replaces the
     * earlier pending entry.
     */
    private val responseLogEntries: MutableMap<String, ResponseLogEntry> = HashMap<String, ResponseLogEntry>()
    val logEntryList: List<LogEntry>
        get() = logEntries.toList()

    fun log(logEntry: LogEntry): LogEntry {
        logEntries.add(logEntry)
        return logEntry
    }

    fun logLocalRequestQueued(request: Request?): LogEntry? {
        if (request == null) {
            return null
        }

        val newEntry = ResponseLogEntry(request = request)
        responseLogEntries[request.id] = newEntry
        return log(newEntry)
    }

    /**
     * Removing the matched entry stops the pending map from growing. If no entry matches, a new
     * entry gets the response and is returned, but it is not added to logEntries. Setting the
     * response never reorders the set, because ordering uses time only.
     */
    fun logLocalRequestResponse(request: Request?, response: Response?): LogEntry? {
        if (request == null || response == null) {
            return null
        }

        val logEntry: ResponseLogEntry = responseLogEntries[request.id]?.also {
            responseLogEntries.remove(request.id)
        } ?: ResponseLogEntry()

        logEntry.response = response
        return logEntry
    }

    fun logRemoteRequest(request: Request): LogEntry {
        return log(RequestLogEntry(RequestType.REMOTE, request))
    }

    /**
     * time is set when the entry is created, so the order reflects when each request was queued or
     * received, not when its response arrived.
     */
    open class LogEntry : Comparable<LogEntry> {

        var time: Date = Date()

        val timeString: String
            get() = DateFormatter.timeWithMillis.format(time)

        override fun compareTo(other: LogEntry): Int {
            return time.time.compareTo(other.time.time)
        }
    }

    open class RequestLogEntry(
        var requestType: RequestType = RequestType.LOCAL,
        var request: Request? = null
    ) : LogEntry() {

        val requestMethod: String
            get() = request?.method ?: "Unknown"

        /**
         * For example, a REMOTE entry whose request type is "T" gives "Remote T", and a LOCAL one
         * gives "T". With no request, the type part is empty.
         */
        val requestTypeLabel: String
            get() {
                val localString = if (requestType == RequestType.LOCAL) "" else "Remote "
                val requestType = request?.type ?: ""
                return String.format("%s%s", localString, requestType)
            }

    }

    class ResponseLogEntry(
        var response: Response? = null,
        requestType: RequestType = RequestType.LOCAL,
        request: Request? = null
    ) : RequestLogEntry(requestType, request)

    enum class RequestType {
        LOCAL,
        REMOTE
    }
}
