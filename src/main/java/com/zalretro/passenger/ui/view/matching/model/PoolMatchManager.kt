package com.zalretro.passenger.ui.view.matching.model

import android.content.Context
import android.os.SystemClock
import com.zalretro.common.ListenerSet
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.network.c.RequestListener
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.cache.MatchesCache
import com.zalretro.passenger.config.ApiError
import com.zalretro.passenger.controller.network.SplytNetworking
import com.zalretro.passenger.controller.network.booking.listener.PoolMatchRequestListener
import com.zalretro.passenger.controller.network.booking.pool.PoolMatchesGetAllRequest
import com.zalretro.passenger.controller.pool.PoolMatchesController
import com.zalretro.passenger.ride.RideMatch
import com.zalretro.passenger.session.UserSession
import com.zalretro.passenger.util.shared.sound.SoundPlayer
import fr.airweb.lestaxisbleus.R

/**
 * Manager for pool matches
 * Handles pushed match updates and the initial fetch of all matches
 */
object PoolMatchManager {

    private val listeners = ListenerSet<PoolMatchListener>()

    private var active = false

    private val matchRequestListener = PoolMatchRequestListener(object :
        RequestListener<PoolMatchRequestListener.Parameters>() {
        override fun onRequestReceived(params: PoolMatchRequestListener.Parameters) {
            // Pushes that arrive while inactive are ignored, including ones already queued when
            // stop() ran.
            if (active) {
                params.match?.let { match ->
                    processMatch(match)
                }
            }
        }
    })

    /**
     * Find the index where the match should be inserted based on:
     * savingPercent DESC (higher savings first), mutualFriendsCount DESC (more friends first)
     */
    private fun findInsertIndex(match: RideMatch): Int {
        val newSavings = match.estimates?.poolEstimate?.getSavingPercent() ?: 0
        val newFriends = match.mutualFriends?.total ?: 0

        // Equal keys go after existing items. With savings [30, 20, 20] and friends [_, 5, 2], a
        // new 20%/3-friend match lands at index 2. Missing estimates or friends count as 0.
        MatchesCache.get().forEachIndexed { index, existing ->
            val existingSavings = existing.estimates?.poolEstimate?.getSavingPercent() ?: 0
            val existingFriends = existing.mutualFriends?.total ?: 0

            // Insert before this item if new match has higher savings
            if (existingSavings < newSavings) {
                return index
            }
            // If same savings, insert before if new has more friends
            if (existingSavings == newSavings && existingFriends < newFriends) {
                return index
            }
        }
        // Insert at end if no better position found
        return MatchesCache.get().size
    }

    /**
     * Add a match to the cache
     */
    private fun addMatch(match: RideMatch) {
        // Duplicates are found by equality, so a repeated push for a match already in the cache
        // changes nothing.
        if (indexOfMatch(match) == -1) {
            match.id?.let { matchId ->
                if (match.state == RideMatch.MatchState.CONSIDERING_OFFER) {
                    UserSession.consideringOffers[matchId] = SystemClock.elapsedRealtime()
                }
            }
            val insertAt = findInsertIndex(match)
            MatchesCache.get().add(insertAt, match)
            listeners.dispatch { listener -> listener.onMatchAdded(insertAt, match) }
        }
    }

    /**
     * Remove a match from the cache
     */
    private fun removeMatch(match: RideMatch) {
        // This runs even when the match is not cached, so a stale considering-offer timestamp is
        // always dropped.
        UserSession.consideringOffers.remove(match.id)
        val idx = indexOfMatch(match)
        if (idx != -1) {
            MatchesCache.get().removeAt(idx)
            listeners.dispatch { listener -> listener.onMatchRemoved(idx, match) }
        }
    }

    /**
     * Update an existing match
     */
    private fun updateMatch(match: RideMatch) {
        val idx = indexOfMatch(match)
        if (idx != -1) {
            // Only the state is copied onto the cached entry; listeners get the incoming object,
            // not the cached one.
            MatchesCache.get()[idx].state = match.state
            listeners.dispatch { listener -> listener.onMatchUpdated(idx, match) }
        }
    }

    /**
     * Process a match - handle add, update, or remove
     */
    private fun processMatch(match: RideMatch) {
        when {
            // Match is deleted - remove from cache
            match.state == RideMatch.MatchState.DELETED -> {
                SoundPlayer.playSound(R.raw.sound_pool_match_gone)
                removeMatch(match)
                // This returns early because removeMatch already cleared consideringOffers for
                // this id.
                return
            }
            // No passenger assigned - update the existing entry
            match.passengerId == null -> {
                // A match with no passenger is never inserted. It only changes an entry that is
                // already cached.
                updateMatch(match)
            }
            // Passenger assigned - add to the list
            else -> {
                addMatch(match)
            }
        }

        // Manage consideringOffers
        match.id?.let { matchId ->
            if (match.state == RideMatch.MatchState.CONSIDERING_OFFER) {
                UserSession.consideringOffers[matchId] = SystemClock.elapsedRealtime()
            } else {
                UserSession.consideringOffers.remove(matchId)
            }
        }
    }

    /**
     * Fetch all pool matches from API
     */
    private fun fetchMatches() {
        // Reset state before fetching
        clearAll()

        val context = SplytApplication.getInstance().getCurrentActivity() as Context
        val controller = PoolMatchesController(context, object : PoolMatchesGetAllRequest.Listener() {
            override fun onSuccess(responseData: PoolMatchesGetAllRequest.ResponseData) {
                // A response that arrives after stop() is dropped, so a stopped manager never
                // refills the cache.
                if (active) {
                    responseData.matches?.forEach { match ->
                        processMatch(match)
                    }
                }
            }

            override fun onFailure(e: NetworkException?): Boolean {
                // Once stopped, failures are reported as handled and no error is shown.
                if (!active) {
                    return true
                }

                // RESOURCE_NOT_FOUND counts as handled
                val errorException = e as? ResponseErrorException
                // RESOURCE_NOT_FOUND is taken as "no matches yet" and left handled; every other
                // error goes to the default handling.
                val handled = if (errorException != null &&
                    errorException.errorResponse.errno == ApiError.RESOURCE_NOT_FOUND.code
                ) {
                    true
                } else {
                    super.onFailure(e)
                }
                return handled
            }
        })
        controller.fetchAll()
    }

    private fun indexOfMatch(match: RideMatch): Int {
        MatchesCache.get().forEachIndexed { index, candidate ->
            if (candidate == match) {
                return index
            }
        }
        return -1
    }

    private fun clearAll() {
        MatchesCache.clear()
        UserSession.consideringOffers.clear()
        listeners.dispatch { listener -> listener.onCleared() }
    }

    fun addListener(listener: PoolMatchListener) {
        // Only a newly added listener gets the snapshot. It is posted, so it reads the cache as it
        // is when the post runs.
        if (listeners.add(listener)) {
            if (MatchesCache.get().isNotEmpty()) {
                MainThreadHelper.postToMainThread {
                    listener.onMatchesLoaded(MatchesCache.get())
                }
            }
        }
    }

    fun removeListener(listener: PoolMatchListener): Boolean {
        return listeners.remove(listener)
    }

    /**
     * Start the manager - register for match updates and fetch initial data
     */
    fun start() {
        if (!active) {
            active = true
            // Registering before the fetch means pushes sent while the fetch is in flight are
            // still received. addMatch drops any that repeat fetched matches.
            SplytNetworking.getInstance()?.register(matchRequestListener)
            fetchMatches()
        }
    }

    /**
     * Stop the manager - unregister from match updates and clear data
     */
    fun stop() {
        if (active) {
            // The flag is cleared first so in-flight callbacks already see the manager as stopped.
            active = false
            SplytNetworking.getInstance()?.unregister(matchRequestListener)
            clearAll()
        }
    }

    val hasNoMatches: Boolean
        get() = MatchesCache.get().isEmpty()

    interface PoolMatchListener {
        fun onMatchesLoaded(matches: List<RideMatch>)
        fun onMatchAdded(index: Int, match: RideMatch)
        fun onMatchRemoved(index: Int, match: RideMatch)
        fun onMatchUpdated(index: Int, match: RideMatch)
        fun onCleared()
    }
}
