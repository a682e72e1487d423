package com.garneria.lib.core.common.controller

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    private val main = shadowOf(Looper.getMainLooper())

    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(10); main.idle() }
    }

    @Test
    fun resultRunsOffMainAndArrivesOnMain() {
        var bodyThread: Thread? = null
        var got: String? = null
        var listenerThread: Thread? = null
        val task = TaskRunner.call { bodyThread = Thread.currentThread(); "ok" }
            .onSuccess { got = it; listenerThread = Thread.currentThread() }.start()
        assertFalse(task.isDone)
        settle { got != null }
        assertEquals("ok", got)
        assertEquals(Looper.getMainLooper().thread, listenerThread)
        assertNotSame(listenerThread, bodyThread)
        assertTrue(task.isDone)
    }

    @Test
    fun exceptionReachesOnlyTheErrorListener() {
        var error: Exception? = null
        var succeeded = false
        TaskRunner.run { throw IOException("disk") }
            .onSuccess { succeeded = true }.onFailure { error = it }.execute()
        settle { error != null }
        assertTrue(error is IOException)
        assertFalse(succeeded)
    }

    @Test
    fun cancelAfterTheBodyFinishedDeliversNothing() {
        var delivered = false
        val task = TaskRunner.async { "late" }.onResult { delivered = true }.onError { delivered = true }.start()
        // Waits until the finished body has queued its delivery on the main thread.
        val end = System.currentTimeMillis() + 5000
        while (main.isIdle && System.currentTimeMillis() < end) Thread.sleep(5)
        task.cancel()
        main.idle()
        assertFalse(delivered)
        assertTrue(task.isDone)
    }
}
