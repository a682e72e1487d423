/*
 * Base for the three selection pages. Each subclass supplies its labels, the index currently
 * chosen and what a pick does, and this class shows them in a GridView. All pages read and write
 * the shared state of the BookSelectionView that hosts them as child fragments. After each pick
 * the page reloads its own labels, so the marked cell follows the new choice.
 */
package com.garneria.lib.core.bookselect.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.garneria.lib.core.R
import com.garneria.lib.core.config.BookSelectionView

/** A page of the selection dialog: a grid of choices with the current one marked. */
abstract class CommonFragment(private val columns: Int) : Fragment() {
    /**
     * Read afresh on each use. The parent fragment must be a BookSelectionView, or the cast
     * throws.
     */
    protected val selection get() = parentFragment as BookSelectionView
    private var adapter: ArrayAdapter<String>? = null

    protected abstract fun labels(): List<String>
    protected abstract fun current(): Int
    protected abstract fun onPick(position: Int)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val grid = GridView(inflater.context)
        grid.numColumns = columns
        val marked = ContextCompat.getColor(inflater.context, R.color.select_current)
        // A mutable copy, because clear and addAll in OnPageChangeRefresh change the adapter's
        // list in place.
        adapter = object : ArrayAdapter<String>(inflater.context, android.R.layout.simple_list_item_1, ArrayList(labels())) {
            // Color 0 is transparent. Setting it for unmarked cells matters because the grid
            // reuses cells, and a reused cell would otherwise keep an old mark.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                super.getView(position, convertView, parent).apply { setBackgroundColor(if (position == current()) marked else 0) }
        }
        grid.adapter = adapter
        grid.setOnItemClickListener { _, _, position, _ -> onPick(position); OnPageChangeRefresh() }
        return grid
    }

    /** Reloads the choices, which follow the book and chapter picked on the pages before. */
    fun OnPageChangeRefresh() {
        // Does nothing before onCreateView has created the adapter. clear and addAll make the grid
        // redraw.
        adapter?.run { clear(); addAll(labels()) }
    }
}
