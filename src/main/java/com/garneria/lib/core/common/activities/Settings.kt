/*
 * Builds the settings screen in code as one preference screen: a seek bar for text size and three
 * switches. Every key comes from FontSizeDialogFragment, so the values are stored under the keys
 * that class defines.
 */
package com.garneria.lib.core.common.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import com.garneria.lib.core.dialogs.FontSizeDialogFragment

/** Edits the reading preferences the home screen reads each time it resumes. */
class Settings : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Settings"
        // On recreation the fragment manager restores the fragment itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SettingsFragment())
                .commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            val context = preferenceManager.context
            val screen = preferenceManager.createPreferenceScreen(context)
            val textSize = SeekBarPreference(context)
            textSize.key = FontSizeDialogFragment.TEXT_SIZE
            textSize.title = "Text size"
            // The bar is bounded by MIN_SIZE and MAX_SIZE, and its int value is stored under
            // TEXT_SIZE.
            textSize.min = FontSizeDialogFragment.MIN_SIZE
            textSize.max = FontSizeDialogFragment.MAX_SIZE
            textSize.showSeekBarValue = true
            // The bar shows DEFAULT_SIZE until the user moves it. The switches get no default, so
            // they show off until they are set.
            textSize.setDefaultValue(FontSizeDialogFragment.DEFAULT_SIZE)
            screen.addPreference(textSize)
            for ((key, title) in listOf(
                FontSizeDialogFragment.NIGHT_MODE to "Night mode",
                FontSizeDialogFragment.READING_STYLE to "Paragraph reading style",
                FontSizeDialogFragment.SCREEN_ON to "Keep screen on"
            )) {
                val switch = SwitchPreferenceCompat(context)
                switch.key = key
                switch.title = title
                screen.addPreference(switch)
            }
            // Assigning the screen is what displays the preferences; before this they are only
            // built.
            preferenceScreen = screen
        }
    }
}
