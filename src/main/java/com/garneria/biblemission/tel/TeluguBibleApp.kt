/*
 * Application class for this app: it builds on CoreApp's startup by installing MultiDex once the
 * base context is attached, then initialising InviteSdkManager.
 */
package com.garneria.biblemission.tel

import android.content.Context

import androidx.multidex.MultiDex

import com.garneria.lib.core.CoreApp
import com.garneria.lib.linkshare.invites.InviteSdkManager

class TeluguBibleApp : CoreApp() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        InviteSdkManager.init(this)
    }
}
