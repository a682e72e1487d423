/*
 * Runs a verse search in a bottom sheet of the Homescreen. A submitted SearchView query is trimmed
 * and length-checked, then turned into a quoted LIKE pattern plus an optional book-range clause.
 * It is searched in the background through TaskRunner, and the results fill ResultsAdapter, whose
 * rows are grouped by book id for the header decoration. setupViews must run before any other
 * member is used, because it initialises the lateinit adapter and sheetBehavior. pendingTask is
 * shared by searches and the one-time book-list load, and lastQuery is kept so that applying a
 * filter or restoring state can re-run the last search.
 */
package com.garneria.lib.core.search

import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garneria.lib.core.DrawableIds
import com.garneria.lib.core.Ids
import com.garneria.lib.core.LayoutIds
import com.garneria.lib.core.Strings
import com.garneria.lib.core.common.controller.TaskRunner
import com.garneria.lib.core.home.Homescreen
import com.garneria.lib.core.home.VerseRepository
import com.garneria.lib.core.u.e.Verse
import com.garneria.lib.core.data.BookNavigator
import com.garneria.lib.core.ui.decoration.DividerDecoration
import com.google.android.material.bottomsheet.BottomSheetBehavior

class SearchPanel(
    private val activity: Homescreen
) : SearchView.OnQueryTextListener {

    private lateinit var sheetBehavior: BottomSheetBehavior<ConstraintLayout>
    /**
     * Index of the checked child of the filter RadioGroup: 1 is the first section, 2 the books
     * after it, 3 the single book chosen in the spinner, and any other value adds no clause.
     */
    private var filterOption = 0
    /**
     * Zero-based index into bookNames. It changes only when option 3 is applied, and
     * buildFilterClause adds 1 to it.
     */
    private var spinnerPosition = 0
    /**
     * Last accepted trimmed query (at least 3 characters). It is re-run after a filter is applied
     * and saved in saveState.
     */
    private var lastQuery: String? = null
    private var filterDialog: Dialog? = null
    /**
     * Starts as TaskRunner.none(), so cancel() can be called before any task has been scheduled.
     */
    private var pendingTask: TaskRunner.Cancelable = TaskRunner.none()

    lateinit var adapter: ResultsAdapter
    /**
     * Filled on the first filter click. While it is empty, each click reloads it before showing
     * the dialog.
     */
    private val bookNames: ArrayList<String> = ArrayList()

    interface ItemClickListener { fun onItemClick(verse: Verse) }

    inner class VerseHolder(v: View) : RecyclerView.ViewHolder(v) {
        val verseText: TextView = v.findViewById(Ids.header_text)
    }
    /**
     * Both holders look up Ids.header_text, each in its own inflated layout.
     */
    inner class HeaderHolder(v: View) : RecyclerView.ViewHolder(v) {
        val headerText: TextView = v.findViewById(Ids.header_text)
    }

    /**
     * The context argument is unused. c gives each row its book id, a inflates a HeaderHolder and
     * b writes that row's book name into it.
     */
    inner class ResultsAdapter(
        @Suppress("UNUSED_PARAMETER") context: Context,
        private val itemClickListener: ItemClickListener
    ) : RecyclerView.Adapter<VerseHolder>(), d.e.a.b_2<HeaderHolder> {

        private val verses = ArrayList<Verse>()
        override fun c(position: Int): Long = verses[position].bookId.toLong()
        /**
         * The items are copied into the adapter's own list. notifyDataSetChanged then reaches
         * ResultsObserver, and through it the header decoration.
         */
        fun setResults(l: List<Verse>) { verses.clear(); verses.addAll(l); notifyDataSetChanged() }
        fun clearResults() { verses.clear(); notifyDataSetChanged() }
        override fun getItemCount(): Int = verses.size
        override fun b(vh: HeaderHolder, position: Int) { vh.headerText.text = verses[position].bookName }
        override fun onBindViewHolder(holder: VerseHolder, position: Int) {
            val verse = verses[position]
            @Suppress("DEPRECATION")
            holder.verseText.text = Html.fromHtml("<b>{ ${verse.chapter} : ${verse.verseNumber} }</b>  ${verse.text}")
            // The listener captures the Verse object itself, so it still reports the right verse
            // after rebinding.
            holder.itemView.setOnClickListener { itemClickListener.onItemClick(verse) }
        }
        override fun a(parent: ViewGroup): HeaderHolder =
            HeaderHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.search_header_item, parent, false))
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerseHolder =
            VerseHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.search_result_item, parent, false))
    }

    private fun showFilterDialog() {
        // Only one dialog is kept: any dialog still showing is dismissed before a new one is
        // built.
        filterDialog?.let { if (it.isShowing) it.dismiss() }
        val dialog = Dialog(activity).also { filterDialog = it }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(LayoutIds.filter_dialog)
        val rg = dialog.findViewById<RadioGroup>(Ids.filter_options)
        // Relies on the RadioGroup's children being radio buttons in option order, so the child at
        // filterOption is the saved choice.
        val rb = rg.getChildAt(filterOption) as RadioButton
        rb.isChecked = true
        val spin = dialog.findViewById<Spinner>(Ids.book_spinner)
        val adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, bookNames)
        spin.adapter = adapter
        spin.setSelection(spinnerPosition)
        dialog.findViewById<Button>(Ids.cancel_button).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<Button>(Ids.apply_button).setOnClickListener {
            // Stores the checked button's child index, which is the same scale buildFilterClause
            // switches on.
            filterOption = rg.indexOfChild(rg.findViewById(rg.checkedRadioButtonId))
            PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
                .edit().putInt("Option", filterOption).commit()
            // For options other than 3 the earlier spinner choice is kept, so reopening the dialog
            // preselects it.
            if (filterOption == 3) { spinnerPosition = spin.selectedItemPosition }
            // Re-runs the last query with the new clause. If no query was accepted yet, lastQuery
            // is null and onQueryTextSubmit does nothing.
            dialog.dismiss(); onQueryTextSubmit(lastQuery)
        }
        dialog.show()
    }

    /**
     * The result is appended after the LIKE pattern. Option 3 with spinnerPosition 0 yields " AND
     * bk = 1", so bk is treated as one-based while the spinner is zero-based.
     */
    private fun buildFilterClause(): String = when (filterOption) {
        1 -> " AND bk >= 0 AND bk <= ${activity.getString(Strings.first_section_end)}"
        // Starts one past first_section_end, so options 1 and 2 do not overlap. toInt() throws if
        // that string resource is not an integer.
        2 -> " AND bk >= ${activity.getString(Strings.first_section_end).toInt() + 1} AND bk <= ${activity.getString(Strings.last_book)}"
        3 -> " AND bk = ${spinnerPosition + 1}"
        else -> ""
    }

    private fun resetResults() {
        adapter.clearResults()
        activity.findViewById<ProgressBar>(Ids.search_progress).visibility = View.VISIBLE
        activity.findViewById<TextView>(Ids.search_message).visibility = View.GONE
        // Notifies the RecyclerView's attached adapter, which after setupViews is this same
        // adapter.
        activity.findViewById<RecyclerView>(Ids.search_results).adapter?.notifyDataSetChanged()
    }

    /**
     * The exception is not inspected: any failure is reported as a special-character problem, and
     * the plain title is restored.
     */
    private fun showSearchError(@Suppress("UNUSED_PARAMETER") e: Exception) {
        Toast.makeText(activity, "Please remove special characters from query and try again!", Toast.LENGTH_SHORT).show()
        activity.findViewById<TextView>(Ids.search_title).text = activity.getString(Strings.search_title)
        activity.findViewById<TextView>(Ids.search_message).text = "Error while searching. Please remove special characters from query and try again!"
        activity.findViewById<ProgressBar>(Ids.search_progress).visibility = View.GONE
        activity.findViewById<TextView>(Ids.search_message).visibility = View.VISIBLE
    }

    private fun runSearch(query: String) {
        resetResults()
        // single quotes are doubled so the query stays inside the SQL string literal
        val q = "'%${query.replace("'", "''")}%'" + buildFilterClause()
        // Cancelling the previous task keeps an older, slower search from overwriting newer
        // results.
        pendingTask.cancel()
        // searchVerses receives both the raw query and the built SQL fragment.
        pendingTask = TaskRunner.schedule { VerseRepository.BookMapRepository.getInstance().searchVerses(activity.applicationContext, query, q) }
            .onSuccess { result ->
                val short = if (query.length > 20) query.substring(0, 19) + "..." else query
                val msg = "Search  <font color='#880000'><b>'$short'</b></font>"
                @Suppress("DEPRECATION")
                activity.findViewById<TextView>(Ids.search_title).text =
                    Html.fromHtml(if (result.size == 1) "$msg - " + result.size + " verse" else "$msg - " + result.size + " verses")
                showResults(result)
            }.onError { showSearchError(it) }.start()
    }

    /**
     * Both indicators are hidden first, and the message is shown again only when there are no
     * results.
     */
    private fun showResults(results: List<Verse>) {
        adapter.setResults(results)
        activity.findViewById<TextView>(Ids.search_message).visibility = View.GONE
        activity.findViewById<ProgressBar>(Ids.search_progress).visibility = View.GONE
        if (adapter.itemCount == 0) { activity.findViewById<TextView>(Ids.search_message).text = "No Verses found"; activity.findViewById<TextView>(Ids.search_message).visibility = View.VISIBLE }
    }

    /**
     * Cancels pendingTask: the latest search started by runSearch, or the book-list load of the
     * filter handler.
     */
    fun cancelSearch() { pendingTask.cancel() }
    /**
     * The key "lastquery" is read back in setupViews.
     */
    fun saveState(out: Bundle) { out.putString("lastquery", lastQuery) }

    /**
     * Must run once after the activity's layout is set, since every view lookup and both lateinit
     * fields depend on it.
     */
    fun setupViews(savedInstanceState: Bundle?) {
        activity.findViewById<TextView>(Ids.search_title).text = activity.getString(Strings.search_title)
        adapter = ResultsAdapter(activity, object : ItemClickListener {
            override fun onItemClick(verse: Verse) {
                // The history entry is written off the main thread and not awaited before
                // navigation.
                TaskRunner.runAsync { BookNavigator.getInstance(activity).addHistory(activity, verse.bookId, verse.chapter, verse.verseNumber) }
                // Book 43, chapter 3, verse 16 becomes "43_3_16", the string handed to
                // onChapterResult.
                val result = String.format("%1\$d_%2\$d_%3\$d", verse.bookId, verse.chapter, verse.verseNumber)
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                activity.onChapterResult(result)
            }
        })
        if (activity.findViewById<RecyclerView>(Ids.search_results) != null) activity.findViewById<RecyclerView>(Ids.search_results).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        if (activity.findViewById<RecyclerView>(Ids.search_results) != null) activity.findViewById<RecyclerView>(Ids.search_results).adapter = adapter
        val headersDecor = d.e.a.c_2(adapter)
        if (activity.findViewById<RecyclerView>(Ids.search_results) != null) activity.findViewById<RecyclerView>(Ids.search_results).addItemDecoration(headersDecor)
        if (activity.findViewById<RecyclerView>(Ids.search_results) != null) activity.findViewById<RecyclerView>(Ids.search_results).addItemDecoration(DividerDecoration(activity.applicationContext, ContextCompat.getDrawable(activity, DrawableIds.divider)))
        // Without this registration the decoration's l() would not run when results are replaced
        // or cleared.
        adapter.registerAdapterDataObserver(ResultsObserver(headersDecor))
        val sticky = d.e.a.d_2(activity.findViewById<RecyclerView>(Ids.search_results), headersDecor)
        sticky.h { _, _, _ -> }
        if (activity.findViewById<RecyclerView>(Ids.search_results) != null) activity.findViewById<RecyclerView>(Ids.search_results).addOnItemTouchListener(sticky)
        activity.findViewById<SearchView>(Ids.search_view).setOnQueryTextListener(this)
        if (!TextUtils.isEmpty(lastQuery)) activity.findViewById<SearchView>(Ids.search_view).setQuery(lastQuery, false)
        val sm = activity.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        activity.findViewById<SearchView>(Ids.search_view).setSearchableInfo(sm.getSearchableInfo(activity.componentName))
        activity.findViewById<SearchView>(Ids.search_view).setOnSuggestionListener(object : SearchView.OnSuggestionListener {
            override fun onSuggestionClick(position: Int): Boolean {
                val cursor = activity.findViewById<SearchView>(Ids.search_view).suggestionsAdapter.getItem(position) as Cursor
                // "suggest_text_1" is the standard SearchManager column for a suggestion's primary
                // text.
                val txt = cursor.getString(cursor.getColumnIndex("suggest_text_1"))
                // Passing true submits the query, which goes through onQueryTextSubmit and its
                // length check.
                activity.findViewById<SearchView>(Ids.search_view).setQuery(txt.trim(), true)
                return false
            }
            override fun onSuggestionSelect(position: Int): Boolean = false
        })
        sheetBehavior = BottomSheetBehavior.from(activity.findViewById<ConstraintLayout>(Ids.home_search_bottom_sheet_layout))
        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> activity.findViewById<SearchView>(Ids.search_view).isFocusable = true
                    // Collapsing hides the keyboard and drops focus, so the sheet does not stay
                    // tied to text input.
                    BottomSheetBehavior.STATE_COLLAPSED -> { hideKeyboard(); activity.findViewById<SearchView>(Ids.search_view).clearFocus() }
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        // Restores the plain title before clearSearch empties the results and the query.
        activity.findViewById<ImageView>(Ids.search_clear).setOnClickListener { activity.findViewById<TextView>(Ids.search_title).text = activity.getString(Strings.search_title); clearSearch() }
        activity.findViewById<ConstraintLayout>(Ids.search_bar).setOnClickListener {
            if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            else sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        activity.findViewById<ImageView>(Ids.search_filter).setOnClickListener {
            if (bookNames.isEmpty()) {
                // The load is stored in pendingTask, so cancelSearch and clearSearch can stop it.
                pendingTask = TaskRunner.schedule { VerseRepository.BookMapRepository.getInstance().getBooks(activity.applicationContext) }
                    .onSuccess { result -> bookNames.clear(); for (b in result) bookNames.add(b.name); showFilterDialog() }
                    .onError { _ -> bookNames.clear(); Toast.makeText(activity, "Unable to search", Toast.LENGTH_SHORT).show() }.start()
            } else showFilterDialog()
        }
        // The sheet starts hidden; expandSheet or a click on the search bar shows it.
        sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        // On recreation the saved query is searched again. A null value is rejected by
        // onQueryTextSubmit.
        if (savedInstanceState != null) { lastQuery = savedInstanceState.getString("lastquery"); onQueryTextSubmit(lastQuery) }
        hideKeyboard()
    }

    fun expandSheet() { sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // A null query returns false without a toast. Trimming happens before the length check, so
        // "  ab " is rejected.
        val q = query?.trim() ?: return false
        if (q.length > 2) { lastQuery = q; runSearch(q) }
        else Toast.makeText(activity, "At least 3 letters required to Search", Toast.LENGTH_SHORT).show()
        // Returning false lets SearchView run its default submit handling as well.
        return false
    }

    /**
     * Typing starts no search; only a submit does.
     */
    override fun onQueryTextChange(newText: String?): Boolean = false

    fun clearSearch(): Boolean {
        // A cancelled search would no longer hide its spinner, so it is hidden here.
        pendingTask.cancel(); activity.findViewById<ProgressBar>(Ids.search_progress).visibility = View.GONE
        activity.findViewById<SearchView>(Ids.search_view).clearFocus()
        // setQuery with false empties the box without submitting an empty query.
        hideKeyboard(); adapter.clearResults(); lastQuery = null; activity.findViewById<SearchView>(Ids.search_view).setQuery("", false)
        activity.findViewById<TextView>(Ids.search_message).text = "Use filter to refine search results"
        // Returns true only when this call hid a sheet that was not already hidden.
        if (sheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) { sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN; return true }
        return false
    }

    fun hideKeyboard() {
        // A focused view is needed for its window token; with nothing focused no keyboard is
        // hidden.
        val view = activity.currentFocus
        if (view != null) (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
