/*
 * Holds process-wide mutable settings in plain static fields, visible to Java through JvmField,
 * with no synchronisation or storage of its own. The colour values are fixed when the object
 * loads, and highlightColors has six entries, so stored colour indexes must be 0 to 5.
 */
package com.garneria.lib.core.config

import android.content.SharedPreferences
import android.graphics.Color

/** Settings shared by the screens for the life of the process. */
object AppSettings {
    @JvmField var billingInitialized = false
    @JvmField var adFree = false
    /**
     * Null until some caller sets it, so readers must handle the unset case.
     */
    @JvmField var databasePath: String? = null
    @JvmField var preferences: SharedPreferences? = null
    /** The reading pager's background with the "background" (night) setting on and off. */
    @JvmField val backgroundColorOn = Color.rgb(0x21, 0x21, 0x21)
    @JvmField val backgroundColorOff = Color.WHITE
    /** Text colours of the highlight colour indexes stored with a highlight. */
    @JvmField val highlightColors = intArrayOf(
        Color.rgb(0xB0, 0x8A, 0x00), Color.rgb(0x2E, 0x7D, 0x32), Color.rgb(0x15, 0x65, 0xC0),
        Color.rgb(0xC2, 0x18, 0x5B), Color.rgb(0xE6, 0x51, 0x00), Color.rgb(0x6A, 0x1B, 0x9A)
    )
}
