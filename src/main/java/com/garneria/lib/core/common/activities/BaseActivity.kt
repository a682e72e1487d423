/*
 * Base activity for screens with an ad banner and a network check. Both helpers look things up
 * afresh on each call, so configAddView only has an effect after setContentView, and it should run
 * again whenever adFree may have changed.
 */
package com.garneria.lib.core.common.activities

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.garneria.lib.core.R
import com.garneria.lib.core.config.AppSettings
import com.garneria.lib.linkshare.invites.SecurityUtil

/** Base of the app's screens: the network check and the ad banner area. */
open class BaseActivity : AppCompatActivity() {
    fun isConnected(): Boolean = SecurityUtil.isInternetConnected(this)

    /** Hides the banner area (view id adView, where a layout has one) when the app is ad-free. */
    fun configAddView() {
        findViewById<View>(R.id.adView)?.visibility = if (AppSettings.adFree) View.GONE else View.VISIBLE
    }
}
