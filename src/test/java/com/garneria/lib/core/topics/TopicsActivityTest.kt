package com.garneria.lib.core.topics

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garneria.lib.core.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TopicsActivityTest {
    @Test
    fun cachedTopicsAreListedAndATopicOpensItsVerses() {
        // A cached copy means no download is tried.
        RuntimeEnvironment.getApplication().openFileOutput("topics.json", 0).use {
            it.write("""[{"topicId":"1","topicTitle":"Love","verses":["1 John 4:8 God is love","John 15:12 Love one another"]},
                {"topicId":"2","topicTitle":"Faith","verses":["Hebrews 11:1 Faith is the substance"]}]""".toByteArray())
        }
        val activity = Robolectric.buildActivity(TopicsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val end = System.currentTimeMillis() + 5000
        while (list.adapter!!.itemCount == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.error_text).visibility)
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Love", row.findViewById<TextView>(R.id.topicCellTitle).text.toString())

        row.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TopicVersesActivity::class.java.name, started.component!!.className)
        val verses = Robolectric.buildActivity(TopicVersesActivity::class.java, started).setup().get()
        assertEquals("Love", verses.supportActionBar!!.title)
        assertEquals(2, verses.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }
}
