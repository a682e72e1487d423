package com.garneria.lib.core.common.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat

/** Edits the reading preferences the home screen reads when it starts. */
class Settings : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Settings"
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
            textSize.key = "textsize"
            textSize.title = "Text size"
            textSize.min = 12
            textSize.max = 40
            textSize.showSeekBarValue = true
            textSize.setDefaultValue(18)
            screen.addPreference(textSize)
            for ((key, title) in listOf(
                "background" to "Night mode",
                "readingstyle" to "Paragraph reading style",
                "screenon" to "Keep screen on"
            )) {
                val switch = SwitchPreferenceCompat(context)
                switch.key = key
                switch.title = title
                screen.addPreference(switch)
            }
            preferenceScreen = screen
        }
    }
}
