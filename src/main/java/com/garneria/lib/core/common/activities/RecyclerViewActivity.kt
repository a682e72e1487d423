/*
 * Shows a toolbar-topped list whose rows come from subclasses. The activity sets up a RecyclerView
 * with a linear layout manager and a divider, and its nested ItemAdapter holds the row data while
 * handing holder creation, binding and view type back to the activity. Subclasses supply the title
 * and createViewHolder, then call showItems or showError, which switch between the list and an
 * error TextView. The adapter only exists after onCreate, so earlier showItems calls do nothing.
 */
package com.garneria.lib.core.common.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garneria.lib.core.DimenIds
import com.garneria.lib.core.DrawableIds
import com.garneria.lib.core.Ids
import com.garneria.lib.core.LayoutIds
import com.garneria.lib.core.ui.decoration.DividerDecoration

abstract class RecyclerViewActivity <T> : BaseActivity() {
    var adapter: ItemAdapter<T>? = null
        private set
    private var layoutManager: LinearLayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below, and it must contain the toolbar,
        // recycler_view and error_text ids used in this class.
        setContentView(LayoutIds.activity_recycler_view)

        setSupportActionBar(findViewById(Ids.toolbar))
        // The !! calls rely on the toolbar installed by setSupportActionBar; the home button
        // enabled here is handled in onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setTitle(toolbarTitle)

        adapter = ItemAdapter(this)
        layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(Ids.recycler_view).layoutManager = layoutManager!!
        findViewById<RecyclerView>(Ids.recycler_view).adapter = adapter

        val itemDecorator = DividerDecoration( this,
            ContextCompat.getDrawable(this, DrawableIds.divider)
        )
        itemDecorator.setOffset( resources.getDimensionPixelOffset(DimenIds.divider_offset))
        findViewById<RecyclerView>(Ids.recycler_view).addItemDecoration(itemDecorator)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow arrives as android.R.id.home and acts like the back button; other
        // items go to the superclass.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * This is not open, so every row reports type 0 and createViewHolder always receives 0.
     */
    fun getViewType(position: Int): Int {
        return 0
    }

    abstract fun createViewHolder(vGroup: ViewGroup?, viewType: Int): ItemViewHolder<T>

    /**
     * The adapter calls this for each row; overrides should call it first so the holder's own bind
     * still runs.
     */
    open fun bindItem(viewHolder: ItemViewHolder<T>?, item: T, position: Int) {
        viewHolder?.bind(item, position)
    }

    /**
     * Replaces the adapter's rows with the given list's contents, and null counts as empty. For
     * example, an empty list clears the rows and shows the list, then the zero count switches to
     * the "No Items" error.
     */
    fun showItems(items: ArrayList<T>?) {
        adapter?.items?.clear()
        if (items != null) {
            adapter?.items?.addAll(items)
        }
        adapter?.notifyDataSetChanged()

        findViewById<RecyclerView>(Ids.recycler_view).visibility = View.VISIBLE
        findViewById<TextView>(Ids.error_text).visibility = View.GONE

        if (adapter?.itemCount == 0) {
            showError("No Items")
        }
    }

    fun showError(error: String) {
        findViewById<RecyclerView>(Ids.recycler_view).visibility = View.GONE
        findViewById<TextView>(Ids.error_text).visibility = View.VISIBLE
        findViewById<TextView>(Ids.error_text).text = error
    }

    abstract val toolbarTitle: String

    abstract class ItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T, position: Int)
    }

    class ItemAdapter<E> internal constructor(private val activity: RecyclerViewActivity<E>) : RecyclerView.Adapter<ItemViewHolder<E>>() {
        /**
         * The adapter owns this list and showItems refills it in place; RecyclerView positions
         * index straight into it.
         */
        val items = ArrayList<E>()

        override fun onCreateViewHolder(vGroup: ViewGroup, viewType: Int): ItemViewHolder<E> {
            return activity.createViewHolder(vGroup, viewType)
        }

        override fun onBindViewHolder(holder: ItemViewHolder<E>, position: Int) {
            activity.bindItem(holder, items[position], position)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return activity.getViewType(position)
        }
    }
}
