/*
 * Starts one external python3 process that serves on the port named in the topicsUrl string
 * resource, and keeps its handle so that stop can end it. start blocks until the process prints
 * its first line.
 */
package com.garneria.lib.core

import org.robolectric.RuntimeEnvironment
import java.net.URL

/** Runs the stand-in download server (stubs/server/server.py) on the port the URL settings name. */
object StandInServer {
    private var process: Process? = null

    fun start() {
        val port = URL(RuntimeEnvironment.getApplication().getString(R.string.topicsUrl)).port
        val server = ProcessBuilder("python3", "stubs/server/server.py", "$port")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        process = server
        // It prints one line once it listens, none if it could not start.
        checkNotNull(server.inputStream.bufferedReader().readLine()) { "the stand-in server did not start" }
    }

    /** Closing its input stops it; it does so too when this process ends. */
    fun stop() {
        // waitFor blocks until the process has exited, so the port is free before a later start.
        process?.run { outputStream.close(); waitFor() }
        process = null
    }
}
