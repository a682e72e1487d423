package com.garneria.lib.core.analytics

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val verse = "John 3:16 For God so loved the world"

    @Test
    fun optionZeroCopiesAndOptionOneOpensTheChooser() {
        Dialogs.handleOption(activity, 0, verse)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(verse, clipboard.primaryClip!!.getItemAt(0).text)

        Dialogs.handleShareOption(activity, 1, verse)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        @Suppress("DEPRECATION")
        val share = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(verse, share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
