/*
 * Shows a topic's verses as a numbered list taken from the "title" and "verses" intent extras.
 * VerseViewHolder binds each row. Tapping a row opens a Copy/Share dialog, and the chosen index
 * and the verse text go to Dialogs.handleOption with the row's context.
 */
package com.garneria.lib.core.topics

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garneria.lib.core.Ids
import com.garneria.lib.core.LayoutIds
import com.garneria.lib.core.analytics.Dialogs
import com.garneria.lib.core.common.activities.RecyclerViewActivity

class TopicVersesActivity : RecyclerViewActivity<String>() {

    class VerseViewHolder(private val view: View) : RecyclerViewActivity.ItemViewHolder<String>(view) {

        private val verseText = itemView.findViewById<TextView>(Ids.topicCellTitle)
        private val referenceText = itemView.findViewById<TextView>(Ids.topicCellSubtitle)
        private val indexText = itemView.findViewById<TextView>(Ids.topicCellNumber)

        private fun onItemClick(holder: VerseViewHolder, data: String, view: View) {
            val builder = AlertDialog.Builder(holder.itemView.context)
            // The position of each label here is the index i handed to onOptionSelected, so
            // reordering the labels changes which option Dialogs.handleOption receives.
            builder.setItems(arrayOf("Copy", "Share")) { di, i ->
                this@VerseViewHolder.onOptionSelected(
                    holder, data, di, i
                )
            }
            builder.show()
        }

        private fun onOptionSelected(
            holder: VerseViewHolder,
            data: String,
            di: DialogInterface,
            i: Int
        ) {
            di.dismiss()
            Dialogs.handleOption(holder.itemView.context, i, data)
        }

        override fun bind(data: String, position: Int) {

            verseText.text = data
            // Verse rows hide the subtitle view and show only the verse text and its number.
            referenceText.visibility = View.GONE
            // Numbers are one-based: the row at adapter position 0 shows 1.
            indexText.text =  (position+1).toString()
            itemView.setOnClickListener({ view -> onItemClick(this, data, view) })
        }
    }

    override val toolbarTitle: String get() {
        // Falls back to a fixed label when the intent carries no title.
        return intent.getStringExtra("title") ?: "Topic Unavailable"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing verses extra passes null to showItems.
        showItems(intent?.getStringArrayListExtra("verses"))
    }

    override fun createViewHolder(parent: ViewGroup?, viewType: Int): RecyclerViewActivity.ItemViewHolder<String> {
         val layout = LayoutInflater.from(this).inflate(LayoutIds.topicCell, parent, false)
         return VerseViewHolder(layout)
    }
}
