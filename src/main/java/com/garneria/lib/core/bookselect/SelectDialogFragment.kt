/*
 * A dialog lets the user pick a book, chapter and, optionally, a verse on swipeable tabs. The
 * starting position comes from an "info" argument of the form "book_chapter_verse", numbered from
 * 1, and is held here numbered from 0. The child page fragments read and change that position
 * through the BookSelectionView methods this class implements. On first creation the book list is
 * loaded in the background; after recreation it comes from saved state instead. The select button
 * turns the position back into a 1-based string, records it to history, hands it to the callback
 * and closes the dialog.
 */
package com.garneria.lib.core.bookselect

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.garneria.lib.core.ColorRes
import com.garneria.lib.core.Ids
import com.garneria.lib.core.LayoutIds
import com.garneria.lib.core.Strings
import com.garneria.lib.core.StyleRes
import com.garneria.lib.core.bookselect.fragments.BooksFragment
import com.garneria.lib.core.bookselect.fragments.ChaptersFragment
import com.garneria.lib.core.bookselect.fragments.CommonFragment
import com.garneria.lib.core.bookselect.fragments.VerseFragment
import com.garneria.lib.core.common.controller.TaskRunner
import com.garneria.lib.core.config.BookSelectionView
import com.garneria.lib.core.customviews.selection.SlidingTabLayout
import com.garneria.lib.core.data.BookNavigator
import com.garneria.lib.core.home.VerseRepository
import com.garneria.lib.core.u.BookInfo
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.concurrent.Callable

class SelectDialogFragment : DialogFragment(), ViewPager.OnPageChangeListener, BookSelectionView {

    inner class SelectionPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        /**
         * Positions 0 and 1 are books and chapters, and anything else gets the verse page; the
         * number of pages is limited by getCount.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> BooksFragment()
                1 -> ChaptersFragment()
                else -> VerseFragment()
            }
        }

        override fun getCount(): Int {
            // Until the book list arrives the pager reports no pages, so no page fragment is
            // created before there is data to show.
            return if (mbook_info.size == 0)
                0
            else
                mTabs.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mTabs[position].title
        }

        /**
         * onPageScrolled calls this to look up the fragment already shown at a position.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return super.instantiateItem(container, position)
        }
    }

    /**
     * Holds one entry per tab (two, or three when verses are shown), filled in onCreate; tab
     * titles and the colorizer index into it by page position.
     */
    private val mTabs: ArrayList<SamplePagerItem> = arrayListOf()
    inner class SamplePagerItem(
        val title: CharSequence,
        val indicatorColor: Int,
        val dividerColor: Int,
        val unselectedColor: Int
    )

    /**
     * Every book lookup indexes this list with mCurrentBookNumber, so those lookups throw while it
     * is still empty.
     */
    private val mbook_info = arrayListOf<BookInfo>()
    /**
     * The current book, chapter and verse are held numbered from 0, one less than the numbers in
     * "info" and in the selection result.
     */
    private var mCurrentBookNumber: Int = 0
    private var mCurrentChapterNumber: Int = 0
    private var mCurrentVerseNumber: Int = 0

    private var callback: BookSelectCallback? = null
    /**
     * Assigned in onCreateView, so setNewpage throws if it is called before the view exists.
     */
    private lateinit var viewPager: ViewPager
    private var mShowVerseFragment = true

    override fun setNewpage(page: Int) {
        viewPager.setCurrentItem(page, true)
    }
    override fun getCurrentBook(): Int {
        return mCurrentBookNumber

    }
    override fun getCurrentChapter(): Int {
        return mCurrentChapterNumber
    }

    override fun getCurrentVerse(): Int {
        return mCurrentVerseNumber
    }

    override fun getChaptersinCurrentBook(): Int {
        // The list is indexed by the 0-based book number, so book 1 is entry 0.
        return mbook_info[mCurrentBookNumber].chapterCount
    }

    override fun getBooks(): ArrayList<BookInfo> {
        return mbook_info

    }

    override fun getCurrentBookName(): String {
        return mbook_info[mCurrentBookNumber].name
    }

    /**
     * verseCounts is split on "-" and the entry at mCurrentChapterNumber + 1 is returned, so the first
     * entry is never used. For "-31-25--" the trimmed list is ["", "31", "25"], and chapter index
     * 1 gives "25". An index past the end throws.
     */
    override fun getVersesinCurrentChapter(): String {
        val verses = mbook_info[mCurrentBookNumber].verseCounts.split("-").toTypedArray()
        // trailing empty entries are dropped before indexing
        return (verses.toList().asReversed().dropWhile({ s -> s.isEmpty() })).asReversed().toTypedArray()[mCurrentChapterNumber + 1]
    }

    override fun setCurrentBook(mCurrentBookNumber: Int) {
        this.mCurrentBookNumber = mCurrentBookNumber
    }

    override fun setCurrentChapter(mCurrentChapterNumber: Int) {
        this.mCurrentChapterNumber = mCurrentChapterNumber
    }

    override fun setCurrentVerse(mCurrentVerseNumber: Int) {
        this.mCurrentVerseNumber = mCurrentVerseNumber
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A target fragment that implements BookSelectCallback takes precedence. Otherwise the
        // activity must implement it, or the cast throws while the dialog attaches.
        callback = when {
            targetFragment is BookSelectCallback -> {
                this.targetFragment as BookSelectCallback
            }
            else -> {
                activity as BookSelectCallback
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, StyleRes.dialog_theme)
        // Without arguments this falls back to false, while newInstance defaults to true;
        // requireArguments below throws in that case anyway.
        mShowVerseFragment = arguments?.getBoolean("showVerse") ?: false
        val context = context
        if (context != null) {
            mTabs.add(
                SamplePagerItem(
                    getString(Strings.book),
                    ContextCompat.getColor(context, ColorRes.tab_indicator),
                    0,
                    ContextCompat.getColor(context, ColorRes.tab_indicator)
                )
            )
            mTabs.add(
                SamplePagerItem(
                    getString(Strings.chapter),
                    ContextCompat.getColor(context, ColorRes.tab_indicator),
                    0,
                    ContextCompat.getColor(context, ColorRes.tab_indicator)
                )
            )
            if (mShowVerseFragment) {
                mTabs.add(
                    SamplePagerItem(
                        getString(Strings.verse),
                        ContextCompat.getColor(context, ColorRes.tab_indicator),
                        0,
                        ContextCompat.getColor(context, ColorRes.tab_indicator)
                    )
                )
            }

        }

        val bundle = requireArguments()

        bundle.getString("info")!!.split("_").toTypedArray().also {

            // Each part is reduced by one: "3_1_5" gives book 2, chapter 0, verse 4. A string with
            // fewer than three parts or a non-number throws here.
            mCurrentBookNumber = Integer.parseInt(it.get(0)) - 1
            mCurrentChapterNumber = Integer.parseInt(it.get(1)) - 1
            mCurrentVerseNumber = Integer.parseInt(it.get(2)) - 1
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

            val view = inflater.inflate(LayoutIds.dialog_book_select, container, false)

            viewPager = view.findViewById(Ids.view_pager)
            // A limit of 2 on each side keeps all three pages alive at once, so swiping does not
            // destroy and rebuild them.
            viewPager.setOffscreenPageLimit(2)

            val slidingTab = view.findViewById<SlidingTabLayout>(Ids.sliding_tabs)
            slidingTab.setOnPageChangeListener(this)
            slidingTab.setCustomTabColorizer(object : SlidingTabLayout.TabColorizer {

                override fun getIndicatorColor(position: Int): Int {
                    return mTabs[position].indicatorColor
                }

                override fun getDividerColor(position: Int): Int {
                    return mTabs[position].dividerColor
                }

                override fun getUnSelctedColor(position: Int): Int {
                    return mTabs[position].unselectedColor
                }

            })

            viewPager.setAdapter(SelectionPagerAdapter(childFragmentManager))

            if (savedInstanceState != null) {

                // Restored values take the place of the ones just parsed from "info" in onCreate,
                // so the user's picks survive recreation.
                mCurrentBookNumber = savedInstanceState.getInt("bk")
                mCurrentChapterNumber = savedInstanceState.getInt("Ch")
                mCurrentVerseNumber = savedInstanceState.getInt("Vr")
                val bk =
                    savedInstanceState.getParcelableArrayList<BookInfo>("complete_info")?: arrayListOf()
                mbook_info.addAll(bk)


                // The tabs are attached only once the list is filled, when the adapter's count is
                // no longer 0.
                slidingTab.setViewPager(viewPager)
                viewPager.adapter?.notifyDataSetChanged()
            } else {

                val booksTask = TaskRunner.callAsync(Callable {

                    VerseRepository.getInstance().getBooks(requireActivity())

                })
                // The list is cleared before it is refilled, so a repeated load cannot double the
                // books.
                booksTask.onSuccess({ bookInfos ->
                    mbook_info.clear()
                    mbook_info.addAll(bookInfos)
                    slidingTab.setViewPager(viewPager)
                    viewPager.adapter?.notifyDataSetChanged()
                })
                // On failure nothing happens: the list stays empty and the pager keeps showing no
                // pages.
                booksTask.onFailure {
                }
                booksTask.execute()
            }
            val selectButton = view.findViewById<FloatingActionButton>(Ids.select_fab)
            selectButton.setOnClickListener {
                // The numbers are turned back to 1-based in the same underscore form as the "info"
                // argument: book 0, chapter 2, verse 9 give "1_3_10".
                val info = String.format(
                    "%1\$d_%2\$d_%3\$d", mCurrentBookNumber + 1,
                    mCurrentChapterNumber + 1, mCurrentVerseNumber + 1
                )

                // History is written in the background and the dialog does not wait for it before
                // closing.
                TaskRunner.runAsync(Callable { BookNavigator.getInstance(activity).addHistory(activity,mCurrentBookNumber + 1,mCurrentChapterNumber + 1, mCurrentVerseNumber + 1) })
                if (callback != null) {
                    callback!!.onBookChangeSelect(info)
                }
                // The state-loss variant does not throw when the click arrives after the state has
                // been saved.
                dismissAllowingStateLoss()
            }

            return view

    }


    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        // This runs on every scroll step; the cast expects every page to be a CommonFragment and
        // refreshes the page at the left edge of the scroll.
        val fragment = viewPager.adapter?.instantiateItem(viewPager, position) as CommonFragment
        fragment.OnPageChangeRefresh()
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("bk", mCurrentBookNumber)
        outState.putInt("Ch", mCurrentChapterNumber)
        outState.putInt("Vr", mCurrentVerseNumber)
        // The keys match those read in onCreateView, and the whole book list is saved so
        // recreation needs no new load.
        outState.putParcelableArrayList("complete_info", ArrayList(mbook_info))
    }

    companion object {
        @JvmOverloads
        fun newInstance(info: String, showVerse: Boolean = true): SelectDialogFragment {
            val fragment = SelectDialogFragment()
            val bundle = Bundle()
            bundle.putString("info", info)
            bundle.putBoolean("showVerse", showVerse)
            fragment.arguments = bundle
            return fragment
        }
    }
}
