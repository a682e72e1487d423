/*
 * Exercises the audio Bible screen against a PlaybackService built by hand. setUp creates the
 * service and registers its binder so the screen's bind reaches it, and runUntil hands over the
 * start requests that Robolectric records but never delivers. The tests cover playing, pausing and
 * moving on after a download, a failed download with retry, and a download that is cut off
 * partway.
 */
package com.garneria.lib.core.audio

import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garneria.lib.core.R
import com.garneria.lib.core.StandInServer
import com.garneria.lib.core.audio.service.PlaybackService
import com.garneria.lib.core.home.Homescreen
import com.garneria.lib.core.home.VerseRepository
import com.garneria.lib.core.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BibleAudioActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: ServiceController<PlaybackService>
    /**
     * This keeps rising through a test, so each startCommand gets a new start id, as the system
     * would give one.
     */
    private var startId = 0

    @Before
    fun setUp() {
        Homescreen.currentChapterIndex = 0
        service = Robolectric.buildService(PlaybackService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaybackService::class.java), service.get().onBind(null))
    }

    /** Hands the screen's start requests to the service and runs the main looper until done() holds. */
    private fun runUntil(done: () -> Boolean) = waitUntil {
        // Drains every queued start intent until nextStartedService returns null, then checks
        // done, so the service gets the commands in the order they were sent.
        while (true) service.withIntent(shadowOf(app).nextStartedService ?: break).startCommand(0, ++startId)
        done()
    }

    private fun assertShows(activity: BibleAudioActivity, position: Int, icon: Int) {
        // getChapterMap maps a pager position to a book_chapter key; for example "43_3" splits
        // into book 43 and chapter 3, which the adapter's data must match.
        val (book, chapter) = VerseRepository.getInstance().getChapterMap(app)[position]!!.split("_")
        val shown = activity.adapter!!.data!!
        assertEquals(book.toInt(), shown.first.id)
        assertEquals(chapter.toInt(), shown.second)
        assertEquals(shown.first.name.trim(), activity.findViewById<TextView>(R.id.book_title).text.toString())
        // createdFromResId tells which drawable the main button shows: ic_pause while playing and
        // ic_play_2 otherwise.
        assertEquals(icon, shadowOf(activity.findViewById<ImageView>(R.id.main).drawable).createdFromResId)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.audio_ui).visibility)
    }

    @Test
    fun downloadsAndPlaysChapterPausesAndMovesOn() {
        // Robolectric's player knows a file's length only when told: a minute for each chapter.
        val files = (1..3).map { File(app.getExternalFilesDir(null),
            "${app.getString(R.string.app_folder)}/aud/${app.getString(R.string.audio_folder)}/1/$it.mp3") }
        // Each of the three chapter files gets a length of 60 000 ms, so idling 61 seconds further
        // down runs the chapter then playing past its end.
        files.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.absolutePath), ShadowMediaPlayer.MediaInfo(60000, 0)) }
        // Downloads succeed only while this server runs; failedDownloadShowsErrorPanelWithRetry
        // starts no server, so its download fails.
        StandInServer.start()
        try {
            val activity = Robolectric.buildActivity(BibleAudioActivity::class.java).setup().get()
            val player = service.get()
            runUntil { activity.currentChapterInfo != null }

            activity.findViewById<View>(R.id.main).performClick()
            runUntil { player.isPlaying }
            assertShows(activity, 0, R.drawable.ic_pause)
            // A non-empty chapter 1 file shows that playback went through a real download.
            assertTrue(files[0].length() > 0)

            activity.findViewById<View>(R.id.main).performClick()
            runUntil { player.isPaused() }
            assertFalse(player.isPlaying)
            assertEquals(R.drawable.ic_play_2, shadowOf(activity.findViewById<ImageView>(R.id.main).drawable).createdFromResId)

            activity.findViewById<View>(R.id.next).performClick()
            runUntil { player.isPlaying }
            assertShows(activity, 1, R.drawable.ic_pause)

            // The chapter plays to its end and the next one follows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
            // The position check matters because isPlaying alone would already hold for the
            // chapter that was playing before.
            runUntil { player.isPlaying && player.currentChapterPosition == 2 }
            assertShows(activity, 2, R.drawable.ic_pause)
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            StandInServer.stop()
        }
    }

    @Test
    fun failedDownloadShowsErrorPanelWithRetry() {
        val activity = Robolectric.buildActivity(BibleAudioActivity::class.java).setup().get()
        runUntil { activity.currentChapterInfo != null }

        activity.findViewById<View>(R.id.main).performClick()
        // No server is running in this test, so the download fails and the screen swaps the audio
        // panel for the error panel.
        runUntil { activity.findViewById<View>(R.id.error_ui).visibility == View.VISIBLE }
        assertTrue(activity.findViewById<TextView>(R.id.error_text).text.isNotEmpty())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.audio_ui).visibility)
        assertFalse(service.get().isPlaying)

        activity.findViewById<View>(R.id.retry).performClick()
        // The start requests are not handed to the service here, so after retry the chapter shows
        // with the play icon and does not play.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.error_ui).visibility)
        assertShows(activity, 0, R.drawable.ic_play_2)
    }

    @Test
    fun droppedDownloadLeavesNoChapterFile() {
        // A server on the audio port that sends part of a chunked body, then closes the connection.
        val script = """
import http.server,ssl,sys,threading
class H(http.server.BaseHTTPRequestHandler):
  def do_GET(s): s.send_response(200);s.send_header('Transfer-Encoding','chunked');s.end_headers();s.wfile.write(b'400\r\n'+bytes(1024))
v=http.server.ThreadingHTTPServer(('127.0.0.1',int(sys.argv[1])),H)
t=ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER);t.load_cert_chain('target/stub-server.pem','target/stub-server.key')
v.socket=t.wrap_socket(v.socket,server_side=True)
threading.Thread(target=v.serve_forever,daemon=True).start();print(1,flush=True);sys.stdin.read()"""
        // The script serves TLS with the key pair under target, and answers every GET with a
        // 1024-byte chunk (chunk header 400 is hex for that size) and no final zero chunk. It
        // prints 1 once it is listening and exits when its stdin closes.
        val port = URL(app.getString(R.string.audio_bible_url)).port
        val server = ProcessBuilder("python3", "-c", script, "$port").redirectError(ProcessBuilder.Redirect.INHERIT).start()
        try {
            // This blocks until the script prints its ready line; null means the script exited
            // before it started listening.
            checkNotNull(server.inputStream.bufferedReader().readLine())
            // getStreamUrl has to report the truncated body as an IOException rather than return a
            // URL.
            assertThrows(IOException::class.java) { DownloadManager.getStreamUrl(app, "1", "1") }
            // The cut-off download must leave no 1.mp3 behind, so a truncated file is never kept
            // as chapter 1.
            assertFalse(File(app.getExternalFilesDir(null),
                "${app.getString(R.string.app_folder)}/aud/${app.getString(R.string.audio_folder)}/1/1.mp3").exists())
        } finally {
            // Closing stdin ends sys.stdin.read() in the script, so the process exits and waitFor
            // returns.
            server.run { outputStream.close(); waitFor() }
        }
    }
}
