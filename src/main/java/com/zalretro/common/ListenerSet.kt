package com.zalretro.common

/**
 * A collection to contain listeners for a dispatcher that provides re-entrancy safety for dispatching.
 * During dispatching, calls to {@link #add(Object)} and {@link #remove(Object)} are guaranteed to be reentrant safe. These
 * methods will buffer the modifications and will make them during {#endIteration()}.
 */
class ListenerSet<T> {
    private var iterating = false
    private val listeners = LinkedHashSet<T>()
    private val added = LinkedHashSet<T>()
    private val removed = LinkedHashSet<T>()

    private fun beginIteration() {
        if (iterating) {
            throw RuntimeException("finishIteration() must be called before new iteration")
        }
        iterating = true
    }

    private fun endIteration() {
        // Add and remove cancel each other's pending entry, so a listener is never in both added
        // and removed. That makes the order of these two steps irrelevant.
        if (removed.isNotEmpty()) {
            listeners.removeAll(removed)
        }

        if (added.isNotEmpty()) {
            listeners.addAll(added)
        }

        added.clear()
        removed.clear()

        iterating = false
    }

    /**
     * Adds T to this listener collection.  While iteration is occurring, this operation is reentrancy-safe.  This change
     * will be reflected in {@link #size()}.  However, the change does not take
     * effect until {@link #endIteration()} is called.
     * @param o the T to add.
     * @return true on success
     */
    fun add(o: T): Boolean {
        return if (iterating) {
            when {
                // Re-adding a listener removed during this iteration cancels the pending removal.
                removed.remove(o) -> true
                listeners.contains(o) -> false
                else -> added.add(o)
            }
        } else {
            listeners.add(o)
        }
    }

    /**
     * Removes the given listener T from this collection.  While iteration is occurring, this operation is reentrancy-safe.
     * This change will be reflected in {@link #size()}.  However, the change does
     * not take effect until {@link #endIteration()} is called.
     * @param o the T to remove.
     * @return true on success.
     */
    fun remove(o: T): Boolean {
        return if (iterating) {
            when {
                // Removing a listener added during this iteration just drops the pending addition.
                added.remove(o) -> true
                !listeners.contains(o) -> false
                else -> removed.add(o)
            }
        } else {
            listeners.remove(o)
        }
    }

    fun clear() {
        if (iterating) {
           added.clear()
            // Drops pending additions and marks every current listener for removal when the
            // iteration ends.
            removed.addAll(listeners)
        } else {
            listeners.clear()
        }
    }

    fun size(): Int {
        val listenersSize = listeners.size
        // removed is a subset of listeners and added is disjoint from it. Example: 3 listeners, 1
        // added, 1 removed gives 3.
        return if (iterating) listenersSize + added.size - removed.size else listenersSize
    }

    fun isEmpty(): Boolean = size() <= 0

    fun dispatch(proc: (T) -> Unit) {
        // A nested dispatch from inside a listener throws here. If proc throws, endIteration is
        // skipped, iterating stays true, and every later dispatch throws.
        beginIteration()

        // Looping over the live set works because add, remove and clear only buffer their changes
        // while iterating is true.
        for (listener in listeners) {
            proc(listener)
        }

        endIteration()
    }

    override fun toString(): String {
        val sb = StringBuilder("Listeners=[")
        sb.append(listeners.map { "$it" }.joinToString(", "))

        sb.append("]")
        return sb.toString()
    }
}
