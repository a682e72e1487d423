/*
 * Each page reads its chapter key from the arguments, loads the verses through TaskRunner, and
 * builds one spannable text with a clickable span per verse. The text is rebuilt after loading and
 * whenever the settings broadcast arrives, and verseStarts is filled in the same pass so a chosen
 * verse can be found by line. Auto-scroll is a Runnable reposted on the main handler every
 * SCROLL_DELAY ms. The views, receiver, task and scrolling are all released in onDestroyView.
 */
package com.garneria.lib.core.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.garneria.lib.core.Ids
import com.garneria.lib.core.R
import com.garneria.lib.core.Strings
import com.garneria.lib.core.common.controller.TaskRunner
import com.garneria.lib.core.common.fragments.ScrollableFragment
import com.garneria.lib.core.config.AppSettings
import com.garneria.lib.core.dialogs.VerseDetailDialog
import com.garneria.lib.core.u.VerseResult
import com.garneria.lib.core.u.e.Verse

/**
 * A pager page: the verses of the chapter in argument KEY ("book_chapter"), drawn with the text size and
 * reading style of Homescreen and redrawn on its settings broadcast. A tapped verse opens its details.
 */
class ChapterFragment : ScrollableFragment() {

    interface Callback {
        fun onChapterChanged(chapterAndVerse: String)
        fun goToNextChapter()
    }

    private var scrollView: NestedScrollView? = null
    private var textView: TextView? = null
    private var task: TaskRunner.AsyncTask<VerseResult>? = null
    private var verses: List<Verse>? = null
    /** Start offset of each verse in the text. */
    private val verseStarts = ArrayList<Int>()
    /** The Homescreen.currentChapterKey this page last scrolled to. */
    private var scrolledKey: String? = null
    private val handler = Handler(Looper.getMainLooper())

    private val chapterKey get() = requireArguments().getString(KEY)!!

    private val settingsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = applySettings()
    }

    /** Moves the text on a step; at the end of a loaded chapter, hands on to the next one. */
    private val scrollStep: Runnable = object : Runnable {
        override fun run() {
            val view = scrollView
            // Waits without scrolling until the verses are loaded and the layout has settled, so
            // the end check is never made on an empty or stale text.
            if (view != null && verses != null && view.isLaidOut && !view.isLayoutRequested) {
                // At the bottom the loop stops without reposting and asks the host activity, if it
                // implements Callback, to move on.
                if (!view.canScrollVertically(1)) {
                    (activity as? Callback)?.goToNextChapter()
                    return
                }
                // Two pixels every 40 ms, about 50 px a second.
                view.scrollBy(0, 2)
            }
            handler.postDelayed(this, SCROLL_DELAY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_chapter, container, false) as NestedScrollView
        scrollView = view
        textView = view.findViewById<TextView>(Ids.pageContent)!!.apply { movementMethod = LinkMovementMethod.getInstance() }
        val filter = IntentFilter(getString(Strings.settingsChangedAction))
        // RECEIVER_NOT_EXPORTED, available from API 33, keeps other apps from delivering
        // broadcasts to this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            requireContext().registerReceiver(settingsReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            requireContext().registerReceiver(settingsReceiver, filter)
        }
        // The application context, so the loading task does not hold on to the fragment's context.
        val context = requireContext().applicationContext
        // Example: "3_14" gives book 3, chapter 14; a part that is not a number throws.
        val (book, chapter) = chapterKey.split("_").map { it.toInt() }
        task = TaskRunner.call { VerseRepository.getInstance().getVerse(context, book, chapter) }
            .onSuccess { result ->
                verses = result.verses
                // Rebuilds the text and tries the pending scroll, since onResume may have run
                // before any verses existed.
                applySettings()
                scrollToChosenVerse()
            }
            .start()
        // Applies size and colour now; the text stays as it is until verses arrive, because
        // applySettings returns at the verses check.
        applySettings()
        return view
    }

    override fun onResume() {
        super.onResume()
        scrollToChosenVerse()
    }

    override fun onDestroyView() {
        stopAutoScroll()
        task?.cancel()
        // Pairs with the registration in onCreateView, so each view registers once and unregisters
        // once.
        requireContext().unregisterReceiver(settingsReceiver)
        scrollView = null
        textView = null
        super.onDestroyView()
    }

    override fun startAutoScroll() {
        // Removing first keeps a second start from running two loops at double speed.
        handler.removeCallbacks(scrollStep)
        handler.postDelayed(scrollStep, SCROLL_DELAY)
    }

    override fun stopAutoScroll() = handler.removeCallbacks(scrollStep)

    /** Text size, night colours and reading style (verses as one paragraph or a line each); highlights in their colour. */
    private fun applySettings() {
        val textView = textView ?: return
        textView.textSize = Homescreen.textSize.toFloat()
        textView.setTextColor(if (Homescreen.isBackgroundEnabled) Color.LTGRAY else Color.BLACK)
        val text = SpannableStringBuilder()
        // Cleared and refilled along with the text so each entry matches the current offsets,
        // which shift with the reading style's separators.
        verseStarts.clear()
        for (verse in verses ?: return) {
            // Example: verses 1 "In" and 2 "And" give "1 In 2 And" in paragraph style, with
            // verseStarts 0 and 5; line style puts a newline in place of the space.
            if (text.isNotEmpty()) text.append(if (Homescreen.isReadingStyleEnabled) " " else "\n")
            val start = text.length
            verseStarts.add(start)
            text.append(verse.verseNumber.toString())
            text.setSpan(RelativeSizeSpan(0.7f), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.append(" ").append(verse.text)
            text.setSpan(VerseSpan(verse), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            verse.highlight?.let {
                // colorIndex indexes AppSettings.highlightColors, so it must be 0 to 5.
                text.setSpan(ForegroundColorSpan(AppSettings.highlightColors[it.colorIndex]), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        textView.text = text
    }

    /** Scrolls to the verse of Homescreen.currentChapterKey ("book_chapter_verse") if it is on this page. */
    fun scrollToChosenVerse() {
        val key = Homescreen.currentChapterKey
        val parts = key.split("_")
        val textView = textView ?: return
        // Does nothing until verses are loaded, when this key was already handled, or when it
        // names another chapter; scrolledKey makes each chosen verse scroll only once.
        if (verses == null || key == scrolledKey || parts.size < 3 || "${parts[0]}_${parts[1]}" != chapterKey) return
        val index = verses!!.indexOfFirst { it.verseNumber.toString() == parts[2] }
        if (index < 0) return
        scrolledKey = key
        // Mapping an offset to a line needs the text layout, so the scroll waits for the next
        // layout pass, which requestLayout forces; the listener removes itself after one use.
        textView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int) {
                v.removeOnLayoutChangeListener(this)
                val layout = textView.layout
                scrollView?.scrollTo(0, textView.totalPaddingTop + layout.getLineTop(layout.getLineForOffset(verseStarts[index])))
            }
        })
        textView.requestLayout()
    }

    private inner class VerseSpan(val verse: Verse) : ClickableSpan() {
        override fun onClick(widget: View) {
            VerseDetailDialog().apply { setVerse(verse) }.show(parentFragmentManager, "verse_detail")
        }

        /** Keeps the verse in the text's own colour, not underlined. */
        override fun updateDrawState(ds: TextPaint) {}
    }

    companion object {
        const val KEY = "chapter_key"
        private const val SCROLL_DELAY = 40L
    }
}
