/*
 * Inflates the settings layout, fills the seek bar and three switches from the default shared
 * preferences, and on every change writes the preference at once and then calls the callback if
 * one is set. The OK button only closes the dialog; nothing is held back for confirmation or undo.
 * The seek bar counts from MIN_SIZE, because its range starts at zero.
 */
package com.garneria.lib.core.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.garneria.lib.core.R

/**
 * Reading settings: text size ("textsize"), night mode ("background"), verses as paragraphs
 * ("readingstyle") and keep screen on ("screenon"). Each change is stored, then told to the callback.
 */
class FontSizeDialogFragment : DialogFragment() {

    interface Callback {
        fun onDayMode(dayMode: Boolean)
        fun onTextSizeChanged(textSize: Int)
        fun onReadingStyleChanged(enabled: Boolean)
        fun onKeepScreenOnChanged(keepOn: Boolean)
    }

    /**
     * Not kept across recreation: after a rotation it is null until setCallback is called again,
     * though changes are still stored.
     */
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val view = layoutInflater.inflate(R.layout.dialog_font_size, null)
        val label = view.findViewById<TextView>(R.id.textSizeLabel)!!
        val sizeBar = view.findViewById<SeekBar>(R.id.textSizeBar)!!
        val size = prefs.getInt(TEXT_SIZE, DEFAULT_SIZE)
        label.text = "Text size: $size"
        // Example: sizes 12 to 40 give a bar max of 28, and the default 18 sits at progress 6.
        sizeBar.max = MAX_SIZE - MIN_SIZE
        sizeBar.progress = size - MIN_SIZE
        sizeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                label.text = "Text size: ${progress + MIN_SIZE}"
                // Every step is stored, including each one during a drag; apply writes in the
                // background.
                prefs.edit().putInt(TEXT_SIZE, progress + MIN_SIZE).apply()
                callback?.onTextSizeChanged(progress + MIN_SIZE)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // The stored key means night mode, so the callback gets the opposite, day mode.
        bindSwitch(view, prefs, R.id.nightSwitch, NIGHT_MODE) { callback?.onDayMode(!it) }
        bindSwitch(view, prefs, R.id.readingStyleSwitch, READING_STYLE) { callback?.onReadingStyleChanged(it) }
        bindSwitch(view, prefs, R.id.screenOnSwitch, SCREEN_ON) { callback?.onKeepScreenOnChanged(it) }
        return AlertDialog.Builder(requireContext()).setView(view).setPositiveButton(android.R.string.ok, null).create()
    }

    private fun bindSwitch(view: View, prefs: SharedPreferences, id: Int, key: String, changed: (Boolean) -> Unit) {
        val switch = view.findViewById<SwitchCompat>(id)!!
        // The stored state is set before the listener is attached, so loading it neither writes
        // nor calls back.
        switch.isChecked = prefs.getBoolean(key, false)
        switch.setOnCheckedChangeListener { _, checked ->
            prefs.edit().putBoolean(key, checked).apply()
            changed(checked)
        }
    }

    /** The preference keys and text size range, also those of the Settings screen. */
    companion object {
        const val TEXT_SIZE = "textsize"
        const val NIGHT_MODE = "background"
        const val READING_STYLE = "readingstyle"
        const val SCREEN_ON = "screenon"
        const val MIN_SIZE = 12
        const val MAX_SIZE = 40
        const val DEFAULT_SIZE = 18
    }
}
