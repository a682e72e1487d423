/*
 * Lists daily verses from DailyVerseRepository in the list screen provided by the parent activity.
 * A TaskRunner does the loading: on success the list goes to showItems, and on failure an error
 * text is shown and the exception is recorded to Crashlytics. Tapping a row's share button selects
 * that verse through the repository and, once that task succeeds, reloads the whole list. Each
 * VerseViewHolder formats the date, splits the verse into a title and body at the first hyphen,
 * and opens a Copy/Share dialog when the row is tapped.
 */
package com.garneria.lib.core.dailyverse

import android.content.DialogInterface
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garneria.lib.core.Ids
import com.garneria.lib.core.LayoutIds
import com.garneria.lib.core.common.activities.RecyclerViewActivity
import com.garneria.lib.core.common.controller.TaskRunner
import com.garneria.lib.core.u.DailyVerse
import com.garneria.lib.core.analytics.Dialogs
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.SimpleDateFormat
import java.util.Locale

class DailyVersesActivity : RecyclerViewActivity<DailyVerse>() {

    override val toolbarTitle: String
        get() {
            return "Daily Verses"
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so the adapter and views exist when the results are shown.
        loadVerses()
    }

    override fun bindItem(viewHolder: ItemViewHolder<DailyVerse>?, data: DailyVerse, position: Int) {
        // The parent binds first, and VerseViewHolder.bind sets the share button's listener.
        // Setting it again here replaces that listener, so the share button ends up calling
        // onItemClicked.
        super.bindItem(viewHolder, data, position)
        if (viewHolder is VerseViewHolder) {
            viewHolder.shareButton.setOnClickListener { v -> onItemClicked(data, v) }
        }
    }

    override fun createViewHolder(vGroup: ViewGroup?, viewType: Int): ItemViewHolder<DailyVerse> {
        return VerseViewHolder(
            LayoutInflater.from(this).inflate(LayoutIds.verse_cell, vGroup, false)
        )
    }

    private fun loadVerses() {
        // fetchVerses runs inside the task; its list goes to onVersesLoaded and any exception goes
        // to onLoadError.
        val versesTask = TaskRunner.create<ArrayList<DailyVerse>> { this.fetchVerses() }

        versesTask.onSuccess { this.onVersesLoaded(it) }
        versesTask.onError { this.onLoadError(it) }
        versesTask.start()
    }

    private fun fetchVerses(): ArrayList<DailyVerse> {
        return DailyVerseRepository.getInstance(this).getDailyVerses()
    }

    fun openVerse(id: String) {
        // onItemClicked passes the verse's date string as the id. A failed selection is only
        // recorded to Crashlytics, and the list stays as it is.
        val selectTask = TaskRunner.create<Unit> { selectVerse(id) }
        // On success the full list is fetched again, rather than only the one row being updated.
        selectTask.onSuccess { this.reloadVerses() }
        selectTask.onError { this.logError(it) }
        selectTask.start()
    }

    private fun selectVerse(id: String) {
        DailyVerseRepository.getInstance(this).selectVerse(id)
    }

    private fun reloadVerses() {
        loadVerses()
    }

    private fun logError(e: Exception?) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    private fun onVersesLoaded(verses: ArrayList<DailyVerse>) {
        // Records the item count as a Crashlytics breadcrumb before the rows are shown.
        FirebaseCrashlytics.getInstance().log("DailyVersesActivity with : " + verses.size + " items")
        showItems(verses)
    }

    private fun onLoadError(e: Exception) {
        showError("Error while loading daily verses!")
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    private fun onItemClicked(data: DailyVerse, v: View) {
        openVerse(data.date)
    }

    class VerseViewHolder internal constructor(view: View) : ItemViewHolder<DailyVerse>(view) {
        private val rootView: View
        private val dateView: TextView
        private val titleView: TextView
        private val textView: TextView
        val shareButton: ImageView

        init {
            rootView = view
            dateView = itemView.findViewById<TextView>(Ids.date_text)
            titleView = itemView.findViewById<TextView>(Ids.title_text)
            textView = itemView.findViewById<TextView>(Ids.verse_text)
            shareButton = itemView.findViewById<ImageView>(Ids.share_button)
        }

        private fun formatDate(dateString: String): String {
            // The date string must match yyyy-MM-dd, so the parsed time is local midnight of that
            // day.
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateString)

            // Days are the smallest unit reported, and dates older than a week get an absolute
            // form. The result can carry a time after a comma, so for example "Yesterday, 00:00"
            // is cut to "Yesterday" below.
            var finalDate =
                DateUtils.getRelativeDateTimeString(itemView.context, date.time, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL)
                    .toString()

            // Keep only the part before the first comma
            if (finalDate.contains(",")) {
                finalDate = finalDate.split(",")[0].trim()
            }

            return finalDate
        }

        override fun bind(data: DailyVerse, position: Int) {
            dateView.text = formatDate(data.date)
            val split = data.verse.split("-")

            shareButton.setOnClickListener { v -> onMenuClicked(v) }

            // The title and the row click exist only when the text contains a hyphen. Without one,
            // the title is empty and the text is the whole verse.
            if (split.size > 1) {
                titleView.text = split[0].trim()
                // Joins the remaining pieces back together with the hyphens they were split on.
                // For example, "John 3:16 - For God so loved-us" gives the title "John 3:16" and
                // the text "For God so loved-us".
                textView.text = split.subList(1, split.size).joinToString("-").trim()
                itemView.setOnClickListener { v ->
                    showShareMenu(
                        split,
                        data,
                        v
                    )
                }
            } else {
                titleView.text = ""
                textView.text = data.verse.trim()
                // Holders are reused, so clearing this keeps a row without a hyphen from opening
                // the dialog of a verse bound earlier.
                itemView.setOnClickListener(null)
            }
        }

        private fun onMenuClicked(view:View) {
        }

        private fun showShareMenu(split: List<String>, data: DailyVerse, view: View) {
            val builder = AlertDialog.Builder(itemView.context)
            // The dialog title is the same text before the first hyphen that is shown as the row
            // title.
            builder.setTitle(split[0].trim())
            builder.setItems(arrayOf("Copy", "Share")) { dialog, which -> onShareOptionSelected(data, dialog, which) }
            builder.show()
        }

        private fun onShareOptionSelected(data: DailyVerse, dialog: DialogInterface, which: Int) {
            // which is the tapped index in the Copy/Share array, 0 or 1, and it is passed on with
            // the full verse text.
            dialog.dismiss()
            Dialogs.handleShareOption(itemView.context, which, data.verse)
        }
    }
}
