/*
 * Shows a fixed, padded text message under the backup title; the screen has no buttons, actions or
 * state of its own.
 */
package com.garneria.lib.core.premium

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garneria.lib.core.Strings

/** The backup screen for premium users; the sign-in service behind it is not part of this build. */
class Login : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(Strings.backupTitle)
        val message = TextView(this)
        // The 48 pixels of padding on every side keep the text away from the screen edges.
        message.setPadding(48, 48, 48, 48)
        message.text = "Backup needs a sign-in service that this build does not include."
        setContentView(message)
    }
}
