package com.garneria.lib.core.common.controller

import android.os.Looper
import com.garneria.lib.core.waitUntil
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    private val main = shadowOf(Looper.getMainLooper())

    @Test
    fun exceptionReachesOnlyTheErrorListener() {
        var error: Exception? = null
        var succeeded = false
        TaskRunner.run { throw IOException("disk") }
            .onSuccess { succeeded = true }.onFailure { error = it }.execute()
        waitUntil { error != null }
        assertTrue(error is IOException)
        assertFalse(succeeded)
    }

    @Test
    fun cancelAfterTheBodyFinishedDeliversNothing() {
        var delivered = false
        val task = TaskRunner.async { "late" }.onResult { delivered = true }.onError { delivered = true }.start()
        // Waits, without running it, until the finished body has queued its delivery on the main thread.
        val end = System.currentTimeMillis() + 5000
        while (main.isIdle && System.currentTimeMillis() < end) Thread.sleep(5)
        task.cancel()
        main.idle()
        assertFalse(delivered)
        assertTrue(task.isDone)
    }
}
