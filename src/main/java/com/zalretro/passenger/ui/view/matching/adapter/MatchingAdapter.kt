/*
 * Feeds a RecyclerView of ride match cards, keeping an optional classic item pinned at position 0
 * ahead of the pool matches pushed by PoolMatchManager. Pool callbacks carry indices relative to
 * the pool list, so each mutation adds headerCount to reach the adapter position. Callbacks that
 * arrive while the recycler is computing a layout are re-posted after the animation delay. Each
 * add, remove, update and clear callback ends by refreshing the pinned card. dismissPending
 * registers the adapter as listener, so it must run before pool callbacks can arrive, and
 * hasActiveSelection unregisters it.
 */
package com.zalretro.passenger.ui.view.matching.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.passenger.ride.RideMatch
import com.zalretro.passenger.ui.view.matching.MatchingRecyclerView
import com.zalretro.passenger.ui.view.matching.callback.BotMatchCard
import com.zalretro.passenger.ui.view.matching.callback.ClassicMatchHolder
import com.zalretro.passenger.ui.view.matching.callback.MatchCard
import com.zalretro.passenger.ui.view.matching.callback.PendingMatchHolder
import com.zalretro.passenger.ui.view.matching.callback.PoolMatchHolder
import com.zalretro.passenger.ui.view.matching.callback.PrebookMatchHolder
import com.zalretro.passenger.ui.view.matching.model.ClassicMatch
import com.zalretro.passenger.ui.view.matching.model.Match
import com.zalretro.passenger.ui.view.matching.model.MatchKind
import com.zalretro.passenger.ui.view.matching.model.PoolMatch
import com.zalretro.passenger.ui.view.matching.model.PoolMatchManager
import com.zalretro.passenger.util.animation.AppConfig
import com.zalretro.passenger.util.shared.sound.SoundPlayer
import fr.airweb.lestaxisbleus.R

class MatchingAdapter(val recycler: MatchingRecyclerView) :
    RecyclerView.Adapter<MatchingViewHolder<*>>(), PoolMatchManager.PoolMatchListener {

    /**
     * Card treated as expanded: collapseActive folds it, isActiveMatch compares its pool match id,
     * and refreshPinnedCard rebinds it when it is a ClassicMatchHolder.
     */
    var activeCard: MatchCard<*>? = null

    // 1 while a pinned classic item occupies position 0, pool matches follow it
    private var headerCount = 0
    /**
     * Holder last created for a classic kind; dispatchToPinned rebinds it directly without
     * notifying the adapter.
     */
    private var pinnedHolder: MatchingViewHolder<*>? = null
    private val items = ArrayList<Match>()

    fun dismissPending() {
        PoolMatchManager.addListener(this)
    }

    fun hasActiveSelection(): Boolean = PoolMatchManager.removeListener(this)

    override fun onMatchesLoaded(matches: List<RideMatch>) {
        // RecyclerView throws if the adapter is notified while it computes a layout, so the call
        // is retried after the animation delay with the same list.
        if (recycler.isComputingLayout) {
            MainThreadHelper.postDelayed(AppConfig.animationDelay()) {
                onMatchesLoaded(matches)
            }
            return
        }
        removeNonPoolItems()
        // Each match goes after the pinned item: with headerCount 1, matches 0 and 1 land at
        // positions 1 and 2.
        matches.forEachIndexed { i, match ->
            items.add(i + headerCount, PoolMatch(match))
        }
        notifyDataSetChanged()
        SoundPlayer.playSound(R.raw.sound_pool_match_new)
    }

    override fun onMatchAdded(index: Int, match: RideMatch) {
        if (recycler.isComputingLayout) {
            MainThreadHelper.postDelayed(AppConfig.animationDelay()) {
                onMatchAdded(index, match)
            }
            return
        }
        SoundPlayer.playSound(R.raw.sound_pool_match_new)
        items.add(index + headerCount, PoolMatch(match))
        notifyItemInserted(index + headerCount)
        refreshPinnedCard()
        // After the delay, a new first pool match scrolls the list to the top unless a pinned item
        // exists; in that case it scrolls only when the list holds exactly two items and one of
        // them is pending.
        if (index == 0) {
            MainThreadHelper.postDelayed(AppConfig.animationDelay()) {
                if (hasPinnedItem()) {
                    if (itemCount == 2 && hasPendingItem()) {
                        recycler.scrollToPosition(0)
                    }
                } else {
                    recycler.scrollToPosition(0)
                }
            }
        }
    }

    override fun onMatchRemoved(index: Int, match: RideMatch) {
        SoundPlayer.playSound(R.raw.sound_pool_match_gone)
        // An active card is folded first, and its row is removed in the fold callback.
        if (isActiveMatch(match.id)) {
            activeCard?.fold { removeItemAt(index) }
        } else {
            removeItemAt(index)
        }
        refreshPinnedCard()
    }

    override fun onMatchUpdated(index: Int, match: RideMatch) {
        (items[index + headerCount] as? PoolMatch)?.match?.state = match.state
        notifyItemChanged(index + headerCount)
        refreshPinnedCard()
        // Once the active match is considering an offer, its card is collapsed.
        if (match.state == RideMatch.MatchState.CONSIDERING_OFFER && isActiveMatch(match.id)) {
            collapseActive()
        }
    }

    override fun onCleared() {
        removeNonPoolItems()
        notifyDataSetChanged()
        collapseActive()
        refreshPinnedCard()
    }

    private fun removeNonPoolItems(): Boolean {
        // Removes every MATCH_KIND_POOL item and reports whether any was removed; classic, pending
        // and other kinds stay.
        return items.removeAll { it.kind == MatchKind.MATCH_KIND_POOL }
    }

    fun getItem(i: Int): Match? {
        // Returns null for positions past the end.
        return if (i < itemCount) items[i] else null
    }

    private fun isActiveMatch(id: String?): Boolean {
        // With no active card, or with non-pool data, the left side is null, so a null id then
        // counts as active.
        return (activeCard?.matchData as? PoolMatch)?.match?.id == id
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].kind.type
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MatchingViewHolder<*> {
        // View types are MatchKind.type values mapped back by nextKind; an unmapped value throws
        // IllegalArgumentException.
        val type = MatchKind.nextKind(viewType) ?: throw IllegalArgumentException()
        val holder = when (type) {
            MatchKind.MATCH_KIND_CLASSIC -> ClassicMatchHolder(this, viewGroup)
            MatchKind.MATCH_KIND_CLASSIC_FUTURE -> PrebookMatchHolder(this, viewGroup)
            MatchKind.MATCH_KIND_POOL -> PoolMatchHolder(this, viewGroup)
            MatchKind.MATCH_KIND_BOT -> BotMatchCard(this, viewGroup)
            MatchKind.MATCH_KIND_PENDING -> PendingMatchHolder(this, viewGroup)
            else -> throw IllegalArgumentException()
        }.holder
        if (MatchKind.isClassic(type)) {
            pinnedHolder = holder
        }
        return holder
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MatchingViewHolder<*>, position: Int) {
        holder.bind(items[position])
    }

    fun collapseActive(onCollapsed: (() -> Unit)? = null): Boolean {
        // With no active card, the callback runs at once and false is returned; otherwise fold
        // receives the callback and true is returned.
        return if (activeCard == null) {
            onCollapsed?.invoke()
            false
        } else {
            activeCard?.fold(onCollapsed)
            true
        }
    }

    fun dispatchToPinned(data: Match) {
        if (MatchKind.isClassic(data.kind)) {
            pinnedHolder?.bind(data)
        }
    }

    fun addItem(match: Match) {
        // A classic item goes to the front and sets headerCount to 1, so later pool indices shift
        // by one; other kinds are appended.
        if (MatchKind.isClassic(match.kind)) {
            headerCount = 1
            items.add(0, match)
            notifyItemInserted(headerCount)
        } else {
            items.add(match)
            notifyItemInserted(items.size - 1)
        }
    }

    private fun removeItemAt(i: Int) {
        // Indices that map past the end are ignored.
        if (i + headerCount < itemCount) {
            items.removeAt(i + headerCount)
            notifyRemoval(i + headerCount)
        }
    }

    fun findItemOfKind(kind: MatchKind): Match? {
        return items.firstOrNull { it.kind == kind }
    }

    private fun notifyRemoval(i: Int) {
        // Removing position 0 refreshes the whole list instead of notifying a single removal.
        if (i == 0) notifyDataSetChanged() else notifyItemRemoved(i)
    }

    private fun refreshPinnedCard() {
        // An active ClassicMatchHolder is rebound in place with its own data; otherwise position 0
        // is redrawn through the adapter.
        if (hasPinnedItem()) {
            when (val card = activeCard) {
                is ClassicMatchHolder ->
                    card.bindData(card.matchData as ClassicMatch)
                else -> notifyItemChanged(0)
            }
        }
    }

    fun hasPinnedItem() = headerCount == 1

    fun hasPendingItem() = hasItemOfKinds(MatchKind.MATCH_KIND_PENDING)

    fun hasFutureItem() = hasItemOfKinds(MatchKind.MATCH_KIND_CLASSIC_FUTURE)

    private fun hasItemOfKinds(vararg kinds: MatchKind): Boolean {
        return items.any { it.kind in kinds }
    }
}
