/*
 * Lists topics parsed from a JSON array. The text comes from a private cache file, or is otherwise
 * downloaded from the topicsUrl string and then cached. onStart calls loadTopics when the adapter
 * exists but is empty, and the load runs loadTopicsText on a TaskRunner task before Gson turns the
 * result into Topic items. The list is saved under dataKey and restored in onCreate, and onStop
 * cancels an unfinished load.
 */
package com.garneria.lib.core.topics

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garneria.lib.core.Ids
import com.garneria.lib.core.LayoutIds
import com.garneria.lib.core.Strings
import com.garneria.lib.core.common.activities.RecyclerViewActivity
import com.garneria.lib.core.common.controller.TaskRunner
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL

class TopicsActivity : RecyclerViewActivity<Topic>() {

    private val topicsFileName = "topics.json"
    private val dataKey = "data"
    /**
     * loadTopics and onStop both check isDone on this handle: a handle that is not done blocks a
     * new load and is cancelled on stop.
     */
    private var loadTask: TaskRunner.TaskHandle<String?>? = TaskRunner.emptyHandle()

    class TopicViewHolder(private val view: View) : RecyclerViewActivity.ItemViewHolder<Topic>(view) {

        private val titleText = itemView.findViewById<TextView>(Ids.topicCellTitle)
        private val referencesText = itemView.findViewById<TextView>(Ids.topicCellSubtitle)
        private val idText = itemView.findViewById<TextView>(Ids.topicCellNumber)

        private fun onItemClick(data: Topic, holder: TopicViewHolder, view: View) {
            val intent = Intent(view.context, TopicVersesActivity::class.java)
            intent.putExtra("title", data.topicTitle)
            intent.putExtra("verses", data.verses)
            holder.itemView.context.startActivity(intent)
        }

        override fun bind(data: Topic, position: Int) {
            titleText.text = data.topicTitle
            // Shows the verse count; for example, a topic with 3 verses reads "3 References".
            referencesText.text = "${data.verses.size} References"
            idText.text = data.topicId
            itemView.setOnClickListener {view -> onItemClick(data, this, view) }
        }
    }

    override val toolbarTitle: String get() = getString(Strings.topic)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a bundle that holds dataKey restores the list; a fresh start leaves loading to
        // onStart.
        if (savedInstanceState?.get(dataKey) != null) {
            showItems(savedInstanceState.getParcelableArrayList<Topic>(dataKey)!!)
        }
    }

    override fun createViewHolder(parent: ViewGroup?, viewType: Int): RecyclerViewActivity.ItemViewHolder<Topic> {
        val layout = LayoutInflater.from(this).inflate(LayoutIds.topicCell, parent, false)
        return TopicViewHolder(layout)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves whatever the adapter holds, or null when there is no adapter.
        outState.putParcelableArrayList(dataKey, adapter?.items)
    }

    override fun onStart() {
        super.onStart()
        // -1 stands for a missing adapter, so only an existing but empty adapter starts a load;
        // for example, 5 restored items skip the download.
        val size = adapter?.itemCount ?: -1
        if (size == 0) loadTopics()
    }

    override fun onStop() {
        super.onStop()
        // Only an unfinished load is cancelled; a finished or null handle is left alone.
        if (loadTask?.isDone == false) loadTask?.cancel()
    }

    fun isCached() : Boolean {
        val file = getFileStreamPath(topicsFileName)
        return file != null && file.exists()
    }

    fun loadTopics() {
        if (loadTask?.isDone == false) return
        showError("Loading...")
        loadTask = TaskRunner.newTask(::loadTopicsText)
            .onSuccess { json: String? ->
                if (json == null) showError("No Topics Found")
                else {
                    // The TypeToken subclass keeps the generic ArrayList<Topic> type, which Gson
                    // needs to build Topic objects rather than untyped maps.
                    val listType = object : TypeToken<ArrayList<Topic>>() {}.type

                    showItems(Gson().fromJson(json, listType))
                }
            }.onError { _: Exception? -> showError("Try Again After Enabling Internet Connection.") }
            .start()
    }

    @Throws(IOException::class)
    fun loadTopicsText() : String? {
        // A missing cache file, a read failure (null) and an empty file all fall through to
        // downloadTopics.
        val text = if (isCached()) readCache() else null
        return if (text.isNullOrEmpty())downloadTopics() else text
    }

    @Throws(IOException::class)
    fun downloadTopics() : String? {
        val url = URL(getString(Strings.topicsUrl))
        // Failing to open or read the stream throws IOException, which reaches the task's error handler.
        val urlConnection = url.openConnection()

        val ins = BufferedReader(InputStreamReader(urlConnection.getInputStream()))
        val sb = StringBuilder()

        try {
            var c : Int
            while (ins.read().also { c = it } != -1) sb.append(c.toChar())
            // The cache is written only after the whole body has been read, so a read that throws
            // never reaches writeCache.
            writeCache(sb.toString())

        } finally {
            ins.close()
        }
        return sb.toString()
    }

    fun readCache() : String? {
        try {
            val fileInputStream = openFileInput(topicsFileName)
            val inputStreamReader =
                InputStreamReader(fileInputStream, "UTF-8")
            val bufferedReader = BufferedReader(inputStreamReader)
            val sb = StringBuilder()
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                // Lines are rejoined with "\n", so the cached text can differ from the download
                // only in its line endings.
                sb.append(line).append("\n")
            }
            bufferedReader.close()
            return sb.toString()
        } catch (ex: Exception) {
            // Any failure is printed and reported as null, which loadTopicsText treats as having
            // no cache.
            ex.printStackTrace()
        }
        return null
    }

    fun writeCache(data: String) {
        try {
            val outputStreamWriter = OutputStreamWriter(openFileOutput(topicsFileName, MODE_PRIVATE))
            outputStreamWriter.write(data)
            outputStreamWriter.close()
        } catch (e: Exception) {
            // A failed write is only logged, and downloadTopics still returns the downloaded text.
            e.printStackTrace()
        }
    }
}
