package com.garneria.lib.core.common.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.text.HtmlCompat
import com.garneria.lib.core.R

/** Hands the verses it gets as HTML in "info" to the system share chooser, then closes. */
class ShareVerseActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = HtmlCompat.fromHtml(intent.getStringExtra("info") ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        startActivity(Intent.createChooser(send, getString(R.string.share_verses)))
        finish()
    }
}
