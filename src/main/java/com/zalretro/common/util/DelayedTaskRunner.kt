package com.zalretro.common.util

import android.util.SparseArray

/**
 * Helper object for scheduling tasks to execute with an optional delay and support for recurring
 * tasks executed at an interval.
 */
object DelayedTaskRunner {

    /**
     * A task keeps running only while its id is present here. cancelTask removes the id, and the
     * next run then neither calls proc nor reposts.
     */
    private val pendingTasks = SparseArray<DelayedTaskRunner.TaskRunnable>()
    private var nextTaskId = 1


    /**
     * Runs the action at the given interval. The first execution takes place after the delay,
     * or immediately if the delay is not positive. Subsequent executions are scheduled with the interval.
     *
     * @param interval The time interval before repeating the task.
     * @param delay The delay before execution.
     * @param proc The action to execute.
     * @return The taskId
     */
    fun postRepeatingAction(interval: Long, delay: Long, proc: () -> Unit) =
        postTask(interval, delay, proc)


    private fun postTask(interval: Long, delay: Long, function: () -> Unit): Int {
        // Ids start at 1 and go up by one for each posted task. The id is returned so the caller
        // can pass it to cancelTask.
        nextTaskId.let { id ->
            nextTaskId += 1
            val task = TaskRunnable(id, interval, function)
            pendingTasks.put(id, task)
            if (delay > 0) {
                MainThreadHelper.postDelayed(delay, task)
            } else {
                // With a delay of zero or less, the first run happens synchronously on the
                // caller's thread before postTask returns.
                task.run()
            }
            return id
        }
    }


    /**
     * Removes task with given taskId from list of pending tasks.
     *
     * @param taskId The taskId
     */
    fun cancelTask(taskId: Int) {
        pendingTasks.remove(taskId)
    }


    /**
     * The delay field holds the repeat interval passed to postTask, not the initial delay.
     */
    private class TaskRunnable(private val taskId: Int, private val delay: Long, private val proc: () -> Unit): Runnable {

        override fun run() {
            // This is checked before every run, and proc runs before the next post is queued.
            if (DelayedTaskRunner.pendingTasks[taskId] != null) {
                proc()
                MainThreadHelper.postDelayed(delay, this)
            }
        }
    }
}
