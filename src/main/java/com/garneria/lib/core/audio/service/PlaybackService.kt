/*
 * Runs a MediaPlayer inside a bound foreground service and plays chapters in sequence. A play
 * request first resets the player. On a single worker thread it then looks up the chapter and asks
 * DownloadManager for its stream. Each result is posted back to the main thread through a Handler,
 * where the player is given its source and prepared. When a chapter completes, the next position
 * is played. The screen learns about chapter changes and loading through PlaybackServiceCallbacks,
 * and about play, pause and stop through the two listener lists.
 */
package com.garneria.lib.core.audio.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Pair
import androidx.core.app.NotificationCompat
import com.garneria.lib.core.R
import com.garneria.lib.core.Strings
import com.garneria.lib.core.audio.DownloadManager
import com.garneria.lib.core.home.Homescreen
import com.garneria.lib.core.home.VerseRepository
import com.garneria.lib.core.u.BookInfo
import java.util.concurrent.Executors

/**
 * Plays the chapters of the home screen's chapter map one after another. BibleAudioActivity binds
 * it and sends start actions: "1" play/pause, "3" screen left, "5" stop, "6" previous, "7" next.
 */
class PlaybackService : Service() {

    /**
     * There is one callback slot, set by setPlaybackServiceCallbacks. setLoading(true, null) marks
     * a chapter starting to load, and setLoading(false, e) reports a failure. onChapterChanged
     * receives null when onActivityConnected cannot load a chapter.
     */
    interface PlaybackServiceCallbacks {
        fun setLoading(isLoading: Boolean, error: Exception?)
        fun onChapterChanged(pair: Pair<BookInfo, Int>?)
    }

    interface OnOperationStartedListener {
        fun OnOperationStarted(service: PlaybackService, operation: Operation?)
    }

    /**
     * mode is ERROR only when fail reports; every normal play, pause, resume or stop reports NONE.
     */
    interface OnOperationFinishedListener {
        fun onOperationFinished(service: PlaybackService, operation: Operation?, mode: FailureMode)
    }

    enum class Operation { PLAY, PAUSE, STOP }

    enum class FailureMode { NONE, ERROR }

    /**
     * Returned from onBind, so a client in the same process reaches the service object directly.
     */
    inner class LocalBinder : Binder() {
        val service: PlaybackService get() = this@PlaybackService
    }

    private val binder = LocalBinder()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single thread, so chapter lookups and stream lookups run one at a time, in the order they
     * were requested.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private val startedListeners = ArrayList<OnOperationStartedListener>()
    private val finishedListeners = ArrayList<OnOperationFinishedListener>()
    private var callbacks: PlaybackServiceCallbacks? = null
    private lateinit var player: MediaPlayer
    private var prepared = false
    private var paused = false
    // Each play or stop request gets a number; results of an older request are dropped.
    private var request = 0

    /**
     * Starts at the home screen's chapter index when the service is created. play and
     * onActivityConnected move it only after a chapter has loaded.
     */
    var currentChapterPosition = Homescreen.currentChapterIndex
    var currentBookInfo: Pair<BookInfo, Int>? = null

    /**
     * Reports false whenever nothing is prepared, without asking the player.
     */
    val isPlaying: Boolean get() = prepared && player.isPlaying

    fun isPaused() = paused

    /**
     * Both values are in milliseconds, as MediaPlayer reports them, and both are 0 until a chapter
     * is prepared.
     */
    fun getDuration(): Long = if (prepared) player.duration.toLong() else 0L

    fun getCurrentPosition(): Long = if (prepared) player.currentPosition.toLong() else 0L

    override fun onCreate() {
        super.onCreate()
        player = MediaPlayer()
        // This is where prepareAsync ends: playback starts at once and listeners hear PLAY with
        // NONE.
        player.setOnPreparedListener {
            prepared = true
            it.start()
            finished(Operation.PLAY, FailureMode.NONE)
        }
        // Auto-advance: the end of a chapter plays the next position. Past the last chapter, play
        // ends in stop.
        player.setOnCompletionListener { play(currentChapterPosition + 1) }
        player.setOnErrorListener { _, what, extra ->
            fail(Exception("Playback error ($what, $extra)"))
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and jump to the next chapter.
            true
        }
    }

    override fun onBind(intent: Intent?) = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs for every command and before the action is handled. The notification text therefore
        // names the chapter that was current before this action.
        startForeground(1, notification())
        when (intent?.action) {
            "1" -> when {
                isPlaying -> pause()
                paused -> resume()
                else -> play(currentChapterPosition)
            }
            "3" -> if (!isPlaying) {
                // The service stops only when nothing is playing. stopSelf(startId) is ignored if
                // a newer start command has arrived since.
                stopForeground(true)
                stopSelf(startId)
            }
            "5" -> stop()
            "6" -> if (currentChapterPosition > 0) play(currentChapterPosition - 1)
            "7" -> play(currentChapterPosition + 1)
        }
        // Not sticky: if the system kills the service, it is not restarted until a new command
        // arrives.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Bumping request first means every post still queued from the worker finds a stale id and
        // does nothing after the player is released.
        request++
        worker.shutdownNow()
        player.release()
        super.onDestroy()
    }

    /** Reports the current chapter once the screen has registered its callbacks. */
    fun onActivityConnected() {
        // A chapter that is already loaded is reported straight away. The report is posted, so the
        // callback runs after this call returns.
        if (currentBookInfo != null) {
            handler.post { callbacks?.onChapterChanged(currentBookInfo) }
            return
        }
        val position = Homescreen.currentChapterIndex
        worker.execute {
            // Any lookup failure becomes null. On null, the current chapter is left as it was and
            // the screen receives null.
            val info = try { loadChapter(position) } catch (e: Exception) { null }
            handler.post {
                if (info != null) {
                    currentChapterPosition = position
                    currentBookInfo = info
                }
                callbacks?.onChapterChanged(info)
            }
        }
    }

    fun setPlaybackServiceCallbacks(callbacks: PlaybackServiceCallbacks?) {
        this.callbacks = callbacks
    }

    fun addOnOperationStartedListener(l: OnOperationStartedListener) = startedListeners.add(l)

    fun removeOnOperationStartedListener(l: OnOperationStartedListener) = startedListeners.remove(l)

    fun addOnOperationFinishedListener(l: OnOperationFinishedListener) = finishedListeners.add(l)

    fun removeOnOperationFinishedListener(l: OnOperationFinishedListener) = finishedListeners.remove(l)

    /** Plays the chapter at this position of the chapter map; past the last chapter it stops. */
    fun play(position: Int) {
        // reset bumps the request counter and returns the new id, which every later step of this
        // request checks. Example: play(3) gets id 5, then a press of next starts play(4) with id
        // 6. When play(3)'s lookup returns, 5 is not 6, so its posts change nothing.
        val id = reset()
        // Iterates over a copy, so a listener may remove itself while it is being called.
        startedListeners.toList().forEach { it.OnOperationStarted(this, Operation.PLAY) }
        worker.execute {
            try {
                val info = loadChapter(position)
                if (info == null) {
                    // There is no chapter at this position, meaning it is past the end of the map,
                    // so playback stops.
                    handler.post { if (id == request) stop() }
                    return@execute
                }
                handler.post {
                    if (id == request) {
                        currentChapterPosition = position
                        currentBookInfo = info
                        callbacks?.onChapterChanged(info)
                        callbacks?.setLoading(true, null)
                    }
                }
                // Looked up on the worker from the book id and chapter number, both passed as
                // strings. The result goes unchanged to setDataSource on the main thread.
                val path = DownloadManager.getStreamUrl(this, info.first.id.toString(), info.second.toString())
                handler.post {
                    if (id == request) {
                        // This request's reset left the player idle, so it accepts a new source.
                        // Preparation finishes in the prepared listener.
                        player.setDataSource(path)
                        player.prepareAsync()
                    }
                }
            } catch (e: Exception) {
                // Lookup errors, including a missing book or a malformed key, reach fail only if
                // no newer request has begun.
                handler.post { if (id == request) fail(e) }
            }
        }
    }

    fun requestSeekToOperation(ms: Int) {
        if (prepared) player.seekTo(ms)
    }

    private fun pause() {
        player.pause()
        paused = true
        finished(Operation.PAUSE, FailureMode.NONE)
    }

    private fun resume() {
        player.start()
        paused = false
        finished(Operation.PLAY, FailureMode.NONE)
    }

    private fun stop() {
        reset()
        finished(Operation.STOP, FailureMode.NONE)
    }

    /**
     * Differs from stop only in reporting ERROR and handing the exception to the screen through
     * setLoading.
     */
    private fun fail(e: Exception) {
        reset()
        finished(Operation.STOP, FailureMode.ERROR)
        callbacks?.setLoading(false, e)
    }

    /**
     * Clears prepared and paused along with the player, so isPlaying, getDuration and
     * getCurrentPosition fall back at once to false and 0.
     */
    private fun reset(): Int {
        player.reset()
        prepared = false
        paused = false
        return ++request
    }

    private fun finished(operation: Operation, mode: FailureMode) {
        finishedListeners.toList().forEach { it.onOperationFinished(this, operation, mode) }
    }

    /** The book and 1-based chapter of a chapter-map position ("book_chapter"), null past the end. */
    private fun loadChapter(position: Int): Pair<BookInfo, Int>? {
        // Map values look like book_chapter: the value 40_5 gives the book with id 40 and chapter
        // 5. A position with no entry yields null.
        val key = VerseRepository.getInstance().getChapterMap(this)[position] ?: return null
        val parts = key.split("_")
        // first throws if no book has that id. Both callers, play and onActivityConnected, catch
        // it.
        val book = VerseRepository.getInstance().getBooks(this).first { it.id == parts[0].toInt() }
        return Pair(book, parts[1].toInt())
    }

    private fun notification(): Notification {
        // Notification channels exist only from API 26 on. Creating a channel that already exists
        // does not duplicate it, so this can run on every command.
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel("audio", getString(Strings.appName), NotificationManager.IMPORTANCE_LOW))
        }
        return NotificationCompat.Builder(this, "audio").setSmallIcon(R.drawable.ic_play_2)
            .setContentTitle(getString(Strings.appName))
            .setContentText(currentBookInfo?.let { "${it.first.name} ${it.second}" }).build()
    }
}
