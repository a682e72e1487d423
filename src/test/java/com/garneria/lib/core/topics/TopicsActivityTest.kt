/*
 * Starts StandInServer and opens TopicsActivity, then waits for its list to fill and taps the
 * first row. The TopicVersesActivity that tap starts must title its action bar with that topic and
 * list the topic's verses. The server is stopped in finally, so a failed assertion does not leave
 * it running.
 */
package com.garneria.lib.core.topics

import androidx.recyclerview.widget.RecyclerView
import com.garneria.lib.core.R
import com.garneria.lib.core.StandInServer
import com.garneria.lib.core.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TopicsActivityTest {
    @Test
    fun downloadedTopicsAreListedAndATopicOpensItsVerses() {
        StandInServer.start()
        try {
            val activity = Robolectric.buildActivity(TopicsActivity::class.java).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
            waitUntil { list.adapter!!.itemCount > 0 }
            // measure(0, 0) passes unspecified specs. The 480x800 layout then binds the rows, so a
            // view holder exists for position 0.
            list.measure(0, 0); list.layout(0, 0, 480, 800)
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

            val topic = activity.adapter!!.items[0]
            // The intent TopicsActivity started is used to build TopicVersesActivity, so the
            // chosen topic arrives through its extras.
            val verses = Robolectric.buildActivity(TopicVersesActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            assertEquals(topic.topicTitle, verses.supportActionBar!!.title)
            assertEquals(topic.verses, verses.adapter!!.items)
        } finally {
            StandInServer.stop()
        }
    }
}
