/*
 * Checks under Robolectric that TaskRunner runs started tasks one after another, in the order they
 * were started. It also checks that cancelling a task whose body has already finished stops both
 * its result and error callbacks from running on the main looper, while the task still reports
 * itself done.
 */
package com.garneria.lib.core.common.controller

import android.os.Looper
import com.garneria.lib.core.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    /**
     * Shadow of the main looper: its idle state shows whether a delivery has been queued, and
     * idle() runs whatever is queued.
     */
    private val main = shadowOf(Looper.getMainLooper())

    @Test
    fun tasksRunOneAtATimeInTheOrderStarted() {
        val order = ArrayList<String>()
        // The 200 ms sleep would let the second task overtake the first if tasks ran side by side.
        // The list is locked on every access because the bodies and the test may touch it from
        // different threads.
        TaskRunner.run { Thread.sleep(200); synchronized(order) { order.add("delete") } }.start()
        TaskRunner.run { synchronized(order) { order.add("reload") } }.start()
        waitUntil { synchronized(order) { order.size == 2 } }
        assertEquals(listOf("delete", "reload"), order)
    }

    @Test
    fun cancelAfterTheBodyFinishedDeliversNothing() {
        var delivered = false
        val task = TaskRunner.async { "late" }.onResult { delivered = true }.onError { delivered = true }.start()
        // Waits, without running it, until the finished body has queued its delivery on the main thread.
        val end = System.currentTimeMillis() + 5000
        // The loop gives up after five seconds, so a delivery that never gets queued does not hang
        // the test.
        while (main.isIdle && System.currentTimeMillis() < end) Thread.sleep(5)
        // Cancelling before the queued delivery runs must suppress it, so delivered stays false
        // even after idle() drains the queue.
        task.cancel()
        main.idle()
        assertFalse(delivered)
        assertTrue(task.isDone)
    }
}
