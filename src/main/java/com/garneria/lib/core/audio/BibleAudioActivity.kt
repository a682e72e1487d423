/*
 * Hosts the audio player screen, showing the current book's chapters in a list plus a seek bar and
 * play controls, all driven by a bound PlaybackService. onStart starts and binds the service, and
 * the connection callback registers this activity for chapter changes and operation results.
 * Chapter changes refresh the list and title through updateUi, while finished operations switch
 * the main icon and start or stop a 500 ms seek bar loop. User actions either call the service
 * directly (play, seek) or are sent as action strings through startForegroundService. onStop
 * detaches every listener before unbinding.
 */
package com.garneria.lib.core.audio

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garneria.lib.core.R
import com.garneria.lib.core.audio.service.PlaybackService
import com.garneria.lib.core.bookselect.BookSelectCallback
import com.garneria.lib.core.bookselect.SelectDialogFragment
import com.garneria.lib.core.common.activities.BaseActivity
import com.garneria.lib.core.common.controller.TaskRunner
import com.garneria.lib.core.home.VerseRepository
import com.garneria.lib.core.u.BookInfo
import com.garneria.lib.core.analytics.Analytics
import com.garneria.lib.core.ui.decoration.DividerDecoration

class BibleAudioActivity : BaseActivity(), SeekBar.OnSeekBarChangeListener, PlaybackService.OnOperationStartedListener,
    PlaybackService.OnOperationFinishedListener, BookSelectCallback, PlaybackService.PlaybackServiceCallbacks {

    /**
     * Created in onCreate with this activity as the row click callback, so chapter taps come back
     * through onBookChangeSelect.
     */
    var adapter: Adapter? = null
    /**
     * Book and 1-based chapter last shown, null until the first chapter arrives; the title card
     * opens the selection dialog only once this is set.
     */
    var currentChapterInfo: kotlin.Pair<BookInfo, Int>? = null

    var mPlaybackService: PlaybackService? = null
    var mBound = false

    override fun OnOperationStarted(service: PlaybackService, operation: PlaybackService.Operation?) {
        runOnUiThread {
            when (operation) {
                PlaybackService.Operation.STOP, PlaybackService.Operation.PLAY -> {
                }
                else -> {
                }
            }
        }
    }

    // Defines callbacks for service binding, passed to bindService()
    private val mConnection = object : ServiceConnection {

        // Runs after bindService in onStart; only from here on are the service callbacks and seek
        // bar listener live, and onStop undoes each registration.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {

            val binder = service as PlaybackService.LocalBinder
            mPlaybackService = binder.service
            mBound = true
            mPlaybackService!!.onActivityConnected()
            mPlaybackService!!.setPlaybackServiceCallbacks(this@BibleAudioActivity)
            mPlaybackService!!.addOnOperationStartedListener(this@BibleAudioActivity)
            mPlaybackService!!.addOnOperationFinishedListener(this@BibleAudioActivity)
            // The seek listener is attached only once a service exists to receive seek requests.
            findViewById<SeekBar>(R.id.progress).setOnSeekBarChangeListener(this@BibleAudioActivity)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mBound = false
            mPlaybackService = null
        }
    }

    /**
     * Returns the first key whose value equals the given one; with no match it falls back to the
     * service's current chapter position, so the service must be bound.
     */
    fun getKeyByValue(map: LinkedHashMap<Int, String>, value: String): Int {
        for ((key, value1) in map) {
            if (value == value1) {
                return key
            }
        }
        return mPlaybackService!!.currentChapterPosition
    }

    /**
     * Handles chapter picks from the list or the selection dialog, which arrive as
     * underscore-joined strings beginning with book id and chapter.
     */
    override fun onBookChangeSelect(s: String?) {
        if (s != null) {
            if (mPlaybackService!!.isPlaying) {
                // Action "5" is sent only while the service reports playing, before the new
                // chapter is looked up.
                sendMusicServiceAction("5")
            }

            TaskRunner.async {
                // The chapter map is loaded off the main thread; an empty or null map leaves
                // playback unchanged.
                VerseRepository.getInstance().getChapterMap(this)
            }.onResult {
                if (!it.isNullOrEmpty()) {
                    // Only the first two parts are kept, so a dialog value such as "12_3_1" and a
                    // row value "12_3" both look up "12_3".
                    val infoArr = s.split("_".toRegex()).toTypedArray()
                    val key = getKeyByValue(it, "${infoArr[0]}_${infoArr[1]}")
                    mPlaybackService?.play(key)
                }
            }.onError {
                // A failed lookup goes through setLoading, which shows the error panel and its
                // retry button.
                setLoading(false, it)
            }.start()
        }
    }


    /**
     * Seekbar update timer
     */
    private val mSeekbarUpdateHandler = Handler()
    /**
     * Refreshes the seek bar and time labels, then reposts itself every 500 ms while the service
     * is playing or paused; otherwise it resets the controls and stops rescheduling.
     */
    private val mUpdateSeekbar = object : Runnable {
        override fun run() {
            mPlaybackService?.let { service ->
                if (!service.isPlaying && !service.isPaused()) {
                    resetControls()
                } else {
                    // The seek bar works in whole seconds: a duration of 125500 ms gives a max of
                    // 125, and onProgressChanged multiplies back by 1000.
                    val totalDuration = (service.getDuration() / 1000).toInt()
                    val currentDuration = (service.getCurrentPosition() / 1000).toInt()

                    findViewById<SeekBar>(R.id.progress).max = totalDuration
                    findViewById<SeekBar>(R.id.progress).progress = currentDuration
                    findViewById<TextView>(R.id.pos).text = milliSecondsToTimer(service.getCurrentPosition())
                    findViewById<TextView>(R.id.duration).text = milliSecondsToTimer(service.getDuration())


                    mSeekbarUpdateHandler.postDelayed(this, 500)
                }
            }
        }
    }

    /**
     * Delivers an action string by starting the service as a foreground service; a null action
     * sends the intent with no action, as onStart does.
     */
    private fun sendMusicServiceAction(action: String?) {
        val intent = Intent(this, PlaybackService::class.java)
        if (action != null) {
            intent.action = action
        }
        ContextCompat.startForegroundService(this, intent)
    }

    /**
     * Formats milliseconds as h:m:ss, or m:ss under an hour; only seconds are zero-padded, so
     * 3725000 ms gives "1:2:05" and 65000 ms gives "1:05".
     */
    fun milliSecondsToTimer(milliseconds: Long): String {
        var finalTimerString = ""
        val secondsString: String

        // Convert total duration into time
        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        val minutes = (milliseconds % (1000 * 60 * 60) / (1000 * 60)).toInt()
        val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        // Add hours if there
        if (hours > 0) {
            finalTimerString = "$hours:"
        }

        // Prepending 0 to seconds if it is one digit
        secondsString = if (seconds < 10) {
            "0$seconds"
        } else {
            "" + seconds
        }
        finalTimerString = "$finalTimerString$minutes:$secondsString"

        // return timer string
        return finalTimerString
    }

    /**
     * While loading, the loading overlay is shown over the audio UI and any error text and retry
     * handler are cleared; afterwards an error swaps the audio UI for the error panel.
     */
    override fun setLoading(isLoading: Boolean, error: Exception?) {
        runOnUiThread {
            if (isLoading) {
                findViewById<LinearLayout>(R.id.error_ui).visibility = View.GONE
                findViewById<FrameLayout>(R.id.loading_ui).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.audio_ui).visibility = View.VISIBLE
                findViewById<Button>(R.id.retry).setOnClickListener(null)
                findViewById<TextView>(R.id.error_text).text = ""
            } else {
                findViewById<LinearLayout>(R.id.error_ui).visibility = if (error != null) View.VISIBLE else View.GONE
                findViewById<FrameLayout>(R.id.loading_ui).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.audio_ui).visibility = if (error != null) View.GONE else View.VISIBLE
                if (error != null) {
                    findViewById<TextView>(R.id.error_text).text = error.message
                    findViewById<Button>(R.id.retry).setOnClickListener {
                        // Retry re-runs the chapter refresh with the service's current book info,
                        // which reports a new error if that is still null.
                        onChapterChanged(mPlaybackService?.currentBookInfo)
                    }
                }
            }
        }
    }

    /**
     * Called by the service from any thread; the Android pair is turned into a Kotlin pair on the
     * UI thread, and a null pair shows the load error.
     */
    override fun onChapterChanged(pair: Pair<BookInfo, Int>?) {
        runOnUiThread {
            if (pair != null) {
                updateUi(kotlin.Pair(pair.first, pair.second))
            } else {
                setLoading(false, Exception("Could not load Book Info."))
            }
        }
    }

    /**
     * Needs a bound service, as it reads isPlaying through a non-null assertion.
     */
    fun updateUi(it: kotlin.Pair<BookInfo, Int>?) {
        Log.d("Alex", Thread.currentThread().name)
        if (it != null) {
            currentChapterInfo = it
            findViewById<TextView>(R.id.book_title).text = it.first.name?.trim()
            this.adapter?.data = it
            this.adapter?.notifyDataSetChanged()
            // Chapters are 1-based and list positions 0-based, so chapter 5 scrolls to position 4.
            findViewById<RecyclerView>(R.id.list)?.smoothScrollToPosition(it.second - 1)
            setLoading(false, null)

            if (mPlaybackService!!.isPlaying) {
                // Restarts the seek bar loop when a chapter is shown while audio is already
                // playing.
                mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0)
            }
            findViewById<ImageView>(R.id.main).setImageResource(if (mPlaybackService!!.isPlaying) R.drawable.ic_pause else R.drawable.ic_play_2)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio)
        adapter = Adapter(this)
        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerDecoration(this, ContextCompat.getDrawable(this, R.drawable.line_divider))
        dividerItemDecoration.setLeftMargin(resources.getDimensionPixelOffset(R.dimen.audio_left_margin))
        findViewById<RecyclerView>(R.id.list).addItemDecoration(dividerItemDecoration)
        findViewById<RecyclerView>(R.id.list).adapter = adapter
        findViewById<SeekBar>(R.id.progress).setPadding(0, 0, 0, 0)
        findViewById<SeekBar>(R.id.progress).progressDrawable = ContextCompat.getDrawable(this, R.drawable.seekbar)
        findViewById<CardView>(R.id.book_title_card).setOnClickListener {
            Analytics.instance.logEvent("audio", "book_select")
            if (currentChapterInfo != null) {
                // The dialog gets "bookId_chapter_1", the same underscore format that
                // onBookChangeSelect later splits.
                SelectDialogFragment.newInstance("${currentChapterInfo!!.first.id}_${currentChapterInfo!!.second}_1", false)
                    .show(supportFragmentManager, "select_fragment")
            }
        }

        // Previous button
        findViewById<ImageView>(R.id.prev).setOnClickListener {
            Analytics.instance.logEvent("audio", "play_previous")
            mPlaybackService?.let {
                // Prev, next and main buttons send their actions only while a service is bound.
                sendMusicServiceAction("6")
            }
        }

        // Next button
        findViewById<ImageView>(R.id.next).setOnClickListener {
            Analytics.instance.logEvent("audio", "play_next")
            mPlaybackService?.let {
                sendMusicServiceAction("7")
            }
        }

        // Main button
        findViewById<ImageView>(R.id.main).setOnClickListener {
            mPlaybackService?.let { service ->
                Analytics.instance.logEvent("audio", if (service.isPlaying) "pause" else "play")
                sendMusicServiceAction("1")
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // When user changes the Progress
        if (fromUser) {
            // Only user drags seek; updates made by the refresh loop report fromUser false and are
            // ignored here.
            mPlaybackService?.requestSeekToOperation(progress * 1000)
        }
    }

    /**
     * Called by the service when an operation completes; UI work is moved to the main thread.
     */
    override fun onOperationFinished(service: PlaybackService, operation: PlaybackService.Operation?, mode: PlaybackService.FailureMode) {
        runOnUiThread {
            when (operation) {
                PlaybackService.Operation.PLAY -> {
                    setLoading(false, null)
                    findViewById<ImageView>(R.id.main).setImageResource(R.drawable.ic_pause)
                    // Removing before posting keeps a single refresh loop when PLAY finishes while
                    // one is already queued.
                    mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar)
                    mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0)
                }
                PlaybackService.Operation.PAUSE -> {
                    setLoading(false, null)
                    findViewById<ImageView>(R.id.main).setImageResource(R.drawable.ic_play_2)
                    // Pause stops the loop without resetting, so the last position stays visible.
                    mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar)
                }
                PlaybackService.Operation.STOP -> {
                    findViewById<ImageView>(R.id.main).setImageResource(R.drawable.ic_play_2)
                    mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar)
                    // Stop also clears the seek bar and time labels back to zero.
                    resetControls()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Shown when nothing is playing or paused; a max of 0 leaves no range to drag through.
     */
    fun resetControls() {
        findViewById<SeekBar>(R.id.progress).max = 0
        findViewById<SeekBar>(R.id.progress).progress = 0
        findViewById<TextView>(R.id.pos).text = "0:00"
        findViewById<TextView>(R.id.duration).text = "0:00"
    }

    override fun onStart() {
        super.onStart()
        // Bind to the playback service
        sendMusicServiceAction(null)
        val intent = Intent(this, PlaybackService::class.java)
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // Listeners are removed before unbinding so the service no longer calls into a stopped
        // activity.
        mPlaybackService?.setPlaybackServiceCallbacks(null)
        mPlaybackService?.removeOnOperationStartedListener(this)
        mPlaybackService?.removeOnOperationFinishedListener(this)
        findViewById<SeekBar>(R.id.progress).setOnSeekBarChangeListener(null)
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar)
        // Unbind from the service
        unbindService(mConnection)
        mBound = false
        // Action "3" is sent after unbinding, each time the activity stops.
        sendMusicServiceAction("3")
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }

    /**
     * Lists one row per chapter of the book in data; with no data the list is empty.
     */
    class Adapter(val listener: BookSelectCallback): RecyclerView.Adapter<VH>() {

        var data: kotlin.Pair<BookInfo, Int>? = null

        override fun getItemCount(): Int {
            return data?.first?.chapterCount ?: 0
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.chapNum?.text = String.format("%s \u2022 %d", holder.itemView?.context?.getString(R.string.chapter), position + 1)
            // INVISIBLE rather than GONE keeps row layout the same whether or not the row marks
            // the current chapter.
            holder.currentIcon?.visibility = if (data != null && position + 1 == data!!.second) View.VISIBLE else View.INVISIBLE
            holder.itemView.setOnClickListener {
                // Reports the tapped chapter as "bookId_chapter"; rows exist only when data is
                // set, so the assertion holds for any bound row.
                listener.onBookChangeSelect("${data!!.first.id}_${position + 1}")
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_chapter, parent, false))
        }

    }

    /**
     * Looks up the row's views once when the row is inflated, so binding only sets their contents.
     */
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val currentIcon = itemView.findViewById<ImageView>(R.id.current_icon)
        val chapNum = itemView.findViewById<TextView>(R.id.chap_num)

    }
}
