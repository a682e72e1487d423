/*
 * Shows a single centred button that hands a "churches" search to whichever app handles geo: URIs,
 * and shows a toast instead when no such app is installed.
 */
package com.garneria.lib.core.location

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

/** Opens a maps search for churches near the user. */
class NeabyChurches : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Nearby Churches"
        val button = Button(this)
        button.text = "Show churches nearby"
        button.setOnClickListener { showChurches() }
        // -2 is the WRAP_CONTENT value, so the button keeps its own size and Gravity.CENTER places
        // it in the middle of the frame.
        setContentView(button, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
    }

    private fun showChurches() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=churches")))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No maps application found", Toast.LENGTH_LONG).show()
        }
    }
}
