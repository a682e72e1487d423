/*
 * Turns the HTML in the info extra into styled text and opens the share chooser with it through
 * option 1 of Dialogs.handleOption, then finishes at once. With no extra, the share carries empty
 * text.
 */
package com.garneria.lib.core.common.activities

import android.app.Activity
import android.os.Bundle
import androidx.core.text.HtmlCompat
import com.garneria.lib.core.analytics.Dialogs

/** Hands the verses it gets as HTML in "info" to the system share chooser, then closes. */
class ShareVerseActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Dialogs.handleOption(this, 1, HtmlCompat.fromHtml(intent.getStringExtra("info") ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY))
        finish()
    }
}
