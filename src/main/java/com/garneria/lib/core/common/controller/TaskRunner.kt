/*
 * Runs work off the main thread and posts the outcome back through a Handler on the main looper. A
 * caller builds an AsyncTask with call or one of the factories that forward to it, attaches
 * listeners, then calls start. The listeners are read only at delivery time, so any attached after
 * start still fire if they are set before the post runs.
 */
package com.garneria.lib.core.common.controller

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Runs a body on a background thread and hands its result, or the exception it threw, to the
 * listeners on the main thread. A cancelled task delivers nothing. The factories and type names
 * below are the names callers use for this one task.
 */
object TaskRunner {
    typealias Task<T> = AsyncTask<T>
    typealias TaskHandle<T> = AsyncTask<T>
    typealias Cancelable = AsyncTask<*>

    fun interface SuccessListener<T> { fun onSuccess(result: T) }
    fun interface ErrorListener { fun onError(e: Exception) }
    /** A body with no result, for [run]. */
    fun interface Work { @Throws(Exception::class) fun run() }

    /**
     * One thread serves every task. Tasks run one after another in the order they were started,
     * and a slow body delays all that follow.
     */
    private val executor = Executors.newSingleThreadExecutor()

    class AsyncTask<T>(private val body: Callable<T>) {
        private var success: SuccessListener<T>? = null
        private var error: ErrorListener? = null
        private var future: Future<*>? = null
        @Volatile private var cancelled = false

        /** True once the result or error has been delivered, or the task was cancelled. */
        @Volatile var isDone = false
            private set

        fun onSuccess(listener: SuccessListener<T>): AsyncTask<T> = apply { success = listener }
        fun onResult(listener: SuccessListener<T>) = onSuccess(listener)
        fun onError(listener: ErrorListener): AsyncTask<T> = apply { error = listener }
        fun onFailure(listener: ErrorListener) = onError(listener)

        fun start(): AsyncTask<T> = apply {
            future = executor.submit(Runnable {
                var result: T? = null
                // Only Exception is caught. An Error thrown by the body escapes, nothing is
                // posted, and neither listener is called.
                val failure = try { result = body.call(); null } catch (e: Exception) { e }
                Handler(Looper.getMainLooper()).post {
                    // cancelled is checked on the main thread, so a cancel() there before this
                    // post runs suppresses delivery even when the body has already finished.
                    if (cancelled) return@post
                    isDone = true
                    // For tasks made by run, the body's null result is delivered as the Void?
                    // value.
                    @Suppress("UNCHECKED_CAST")
                    if (failure != null) error?.onError(failure) else success?.onSuccess(result as T)
                }
            })
        }
        fun execute() = start()

        fun cancel() {
            cancelled = true
            isDone = true
            // Interrupts the body if it is running. A body that ignores the interrupt keeps
            // running, but its outcome is dropped.
            future?.cancel(true)
        }
    }

    @JvmStatic fun <T> call(body: Callable<T>) = AsyncTask(body)
    @JvmStatic fun run(body: Work): AsyncTask<Void?> = call { body.run(); null }
    @JvmStatic fun <T> create(body: Callable<T>) = call(body)
    fun <T> schedule(body: Callable<T>) = call(body)
    fun <T> callAsync(body: Callable<T>) = call(body)
    fun <T> async(body: Callable<T>) = call(body)
    fun <T> newTask(body: Callable<T>) = call(body)
    /** Starts the body and forgets it. */
    fun <T> runAsync(body: Callable<T>) { call(body).start() }

    /** A finished handle that runs nothing. */
    fun <T> emptyHandle(): TaskHandle<T> = AsyncTask<T> { throw CancellationException() }.apply { cancel() }
    /**
     * Like emptyHandle, returns a handle whose body never runs: it is cancelled before any start,
     * so isDone is already true and there is no future to stop.
     */
    fun none(): Cancelable = emptyHandle<Any>()
}
