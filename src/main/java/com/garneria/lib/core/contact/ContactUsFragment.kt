/*
 * Builds its screen in code, with no layout file: a centred vertical column holding the app name
 * in large text and a button. The button starts an email app through a SENDTO intent with the app
 * name as the subject. When no app can take the intent, a toast tells the user instead of the
 * screen failing.
 */
package com.garneria.lib.core.contact

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.garneria.lib.core.Strings

/** The app's name and a button that writes an email about it. */
class ContactUsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        val name = TextView(context)
        name.setText(Strings.appName)
        name.textSize = 22f
        layout.addView(name)
        val email = Button(context)
        email.text = "Email us"
        email.setOnClickListener { sendEmail() }
        layout.addView(email)
        return layout
    }

    private fun sendEmail() {
        // An empty mailto URI with SENDTO offers only email apps and leaves the recipient for the
        // user to fill in.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(Strings.appName))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(requireContext(), "No email application found", Toast.LENGTH_LONG).show()
        }
    }
}
