/*
 * Shows the reading history in a bottom sheet that opens fully expanded at the display's height,
 * listing past verse positions with headers that group them by calendar day. setupDialog inflates
 * the sheet, wires HistoryAdapter to the d.e.a.c_2 decoration and a divider, then calls
 * loadHistory. loadHistory fetches entries from BookNavigator off the main thread and either fills
 * the adapter or shows the empty view. Tapping an entry adds it to history again, sends a
 * book_chapter_verse code to the host and dismisses the sheet. Deleting the last entry reloads the
 * list. setLoading and showEmptyState switch between the progress bar, the list and the empty
 * view.
 */
package com.garneria.lib.core.dialogs

import android.app.Dialog
import android.content.Context
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garneria.lib.core.DimenIds
import com.garneria.lib.core.DrawableIds
import com.garneria.lib.core.Ids
import com.garneria.lib.core.LayoutIds
import com.garneria.lib.core.bookselect.BookSelectCallback
import com.garneria.lib.core.common.controller.TaskRunner
import com.garneria.lib.core.customviews.EmptyRecyclerView
import com.garneria.lib.core.customviews.ShadowTextView
import com.garneria.lib.core.data.BookNavigator
import com.garneria.lib.core.u.e.HistoryInfo
import com.garneria.lib.core.ui.decoration.DividerDecoration
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.util.Calendar
import java.util.Date

class HistorySheet : BottomSheetDialogFragment() {

    /**
     * Set only in onAttach, and only when the host context implements BookSelectCallback;
     * otherwise it stays null and a selection just dismisses the sheet.
     */
    var callback: BookSelectCallback? = null
        private set
    lateinit var recyclerview: RecyclerView
    private var progressBar: ProgressBar? = null
    private var emptyView: LinearLayout? = null
    /**
     * Null until setupDialog runs, so loadHistory results arriving before then are not shown.
     */
    var adapter: HistoryAdapter? = null
        private set

    class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView
        private val deleteView: ImageView
        private val subtitleView: TextView

        val subtitle: TextView
            get() = subtitleView

        val deleteButton: ImageView
            get() = deleteView

        val title: TextView
            get() = titleView

        init {
            titleView = itemView.findViewById(Ids.item_title)
            subtitleView = itemView.findViewById(Ids.item_subtitle)
            // Its click deletes the entry.
            deleteView = itemView.findViewById(Ids.item_delete)
        }
    }

    class ShadowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val shadowText: ShadowTextView = itemView.findViewById(Ids.header_text)
    }

    /**
     * Every full data-set change from setItems or a delete is forwarded to the header decoration
     * through l().
     */
    class HistoryObserver(private val decoration: d.e.a.c_2) :
        RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            decoration.l()
        }
    }

    /**
     * context is used only to format header dates; clickListener is invoked with the delete
     * button's view once a delete leaves the list empty.
     */
    class HistoryAdapter(
        private val context: Context,
        val callback: BookSelectCallback?,
        val clickListener: View.OnClickListener?
    ) : RecyclerView.Adapter<ItemViewHolder>(),
        d.e.a.b_2<ShadowViewHolder> {

        val items: ArrayList<HistoryInfo> =
            ArrayList()

        private fun getDateString(time: Long): String {
            // A result such as "Yesterday, 3:00 PM" becomes "Yesterday", so the header shows only
            // the day part.
            val timeText = DateUtils.getRelativeDateTimeString(context, time, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL).toString()
            // Keep only the part before the first comma
            return if (timeText.contains(",")) timeText.split(",")[0].trim() else timeText
        }

        // Header id is the start of the day the entry was made, so entries group by day
        override fun c(position: Int): Long {
            // An entry saved at 14:35 gets the millisecond value of 00:00 that same local day, so
            // two entries from one day share one id.
            val cal = Calendar.getInstance()
            cal.time = Date(items[position].date)
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            Log.d("Marlo", "Position = $position    Time Id = ${cal.timeInMillis}")
            return cal.timeInMillis
        }

        override fun a(parent: ViewGroup?): ShadowViewHolder {
            return ShadowViewHolder(
                LayoutInflater.from(parent?.context)
                    .inflate(LayoutIds.history_header, parent, false)
            )
        }

        override fun b(vh: ShadowViewHolder?, position: Int) {
            // A position past the end of items, which can happen right after a delete shrinks the
            // list, leaves the placeholder " - " rather than throwing.
            val info = if (position < items.size) items[position] else null
            vh?.shadowText?.text = " - "
            if (info != null) {
                vh?.shadowText?.text = getDateString(info.date)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(LayoutIds.history_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = items.get(position)

            // Formats as "bookName - chapter : verse", for example "Book - 3 : 16".
            holder.title.text = "${item.bookName?.trim()} - ${item.chapNum} : ${item.verseNum}"
            holder.subtitle.text = item.verse?.trim()

            holder.itemView.setOnClickListener {
                // With bookNum 1, chapNum 3 and verseNum 16 the code is "1_3_16".
                val code: String = String.format(
                    "%1\$d_%2\$d_%3\$d",
                    item.bookNum,
                    item.chapNum,
                    item.verseNum
                )
                // The history write runs in the background, so the callback below fires without
                // waiting for it.
                TaskRunner.runAsync {
                    BookNavigator.getInstance(holder.itemView.context)
                        .addHistory(holder.itemView.context, item.bookNum, item.chapNum, item.verseNum)
                }
                callback?.onBookChangeSelect(code)
            }

            holder.deleteButton.setOnClickListener{
                TaskRunner.runAsync {
                    BookNavigator.getInstance(holder.itemView.context).deleteHistory(item)
                }
                // The entry leaves the in-memory list at once, independent of when the background
                // delete finishes.
                items.remove(item)
                notifyDataSetChanged()
                // In setupDialog this listener calls loadHistory, which shows the empty view when
                // nothing remains in storage.
                if (items.isEmpty()) {
                    clickListener?.onClick(it)
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Replaces the whole list, so repeated loads never duplicate entries.
         */
        fun setItems(his: List<HistoryInfo>) {
            items.clear()
            items.addAll(his)
            notifyDataSetChanged()
        }

    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        if (ctx is BookSelectCallback) callback = ctx
    }

    fun loadHistory() {
        // Hides the list and empty view while the query runs.
        setLoading(true)

        val task: TaskRunner.Task<List<HistoryInfo>> = TaskRunner.create {
            BookNavigator.getInstance(activity).getHistory()
        }
        task.onSuccess {
            // setLoading(false) makes the list visible first; showEmptyState then hides it again
            // when there is nothing to show, so this order matters.
            setLoading(false)
            if (isDetached) return@onSuccess
            if (it != null && !it.isEmpty()) {
                adapter?.setItems(it)
            } else {
                showEmptyState()
            }
        }
        task.onError {
            setLoading(false)
            if (isDetached) return@onError
            showEmptyState()
        }
        task.execute()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // Filled only when an activity is attached; without one heightPixels stays 0.
        val displayMetrics = DisplayMetrics()
        activity?.let {
            val display = it.windowManager?.defaultDisplay
            display?.getMetrics(displayMetrics)
        }
        val displayHeight = displayMetrics.heightPixels

        val view = View.inflate(context, LayoutIds.history_sheet, null)
        // The content view is given the full display height so the sheet covers the screen.
        dialog.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight))
        recyclerview = view.findViewById<EmptyRecyclerView>(Ids.recycler_view)
        progressBar = view.findViewById(Ids.progress_bar)
        emptyView = view.findViewById(Ids.empty_view)

        // After setContentView the inflated view sits in a container whose layout params are cast
        // to CoordinatorLayout's; that cast throws if the container is laid out differently.
        val parent: View = view.parent as View
        val layoutParams = parent.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.setMargins(
            resources.getDimensionPixelSize(DimenIds.sheet_side_margin),
            0,
            resources.getDimensionPixelSize(DimenIds.sheet_side_margin),
            0
        )
        parent.layoutParams = layoutParams

        // Wraps the host callback so every selection also closes the sheet, using the state-loss
        // variant so it works even after state is saved.
        adapter = HistoryAdapter(activity!!, object: BookSelectCallback {
            override fun onBookChangeSelect(code: String) {
                callback?.onBookChangeSelect(code)
                dismissAllowingStateLoss()
            }
        }, View.OnClickListener {
            loadHistory()
        })
        recyclerview?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerview?.adapter = adapter

        val headerDecoration = d.e.a.c_2(adapter)
        recyclerview?.addItemDecoration(headerDecoration)
        recyclerview?.addItemDecoration(DividerDecoration(activity?.applicationContext,
            ContextCompat.getDrawable(activity!!, DrawableIds.list_divider)))

        // Registered after the decoration is created so header state follows each adapter refresh.
        adapter?.registerAdapterDataObserver(HistoryObserver(headerDecoration))

        val backButtonView: View = view.findViewById(Ids.back_button)
        backButtonView.setOnClickListener { dismiss() }

        val headerTouchListener = d.e.a.d_2(recyclerview, headerDecoration)
        headerTouchListener.h { header, position, headerId ->

        }
        recyclerview?.addOnItemTouchListener(headerTouchListener)

        val bottomSheet = dialog.findViewById<FrameLayout>(Ids.bottom_sheet)
        val behaviour = BottomSheetBehavior.from(bottomSheet)
        // Opens the sheet fully instead of at its peek height.
        behaviour.state = BottomSheetBehavior.STATE_EXPANDED

        // Runs last so that adapter and views already exist when results arrive.
        loadHistory()
    }

    /**
     * Also hides the progress bar, so it can follow setLoading(false) directly.
     */
    fun showEmptyState() {
        progressBar?.visibility = View.GONE
        recyclerview?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
    }

    /**
     * The empty view is always hidden here; only showEmptyState makes it visible.
     */
    fun setLoading(isLoading: Boolean) {
        progressBar?.visibility = if (isLoading) View.VISIBLE else View.GONE
        recyclerview?.visibility = if (isLoading) View.GONE else View.VISIBLE
        emptyView?.visibility = View.GONE
    }
}
