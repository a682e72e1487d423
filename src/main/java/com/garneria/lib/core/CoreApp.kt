/*
 * Base Application class that, when the process starts, initialises the Mobile Ads SDK, registers
 * three device IDs as test devices for ad requests, and subscribes this install to a Firebase
 * Cloud Messaging topic named after the package.
 */
package com.garneria.lib.core

import android.app.Application

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.messaging.FirebaseMessaging

open class CoreApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // The completion listener is empty, so startup neither waits for nor reacts to the
        // initialisation status.
        MobileAds.initialize(
            this
        ) { }
        val testDeviceIds = listOf(
            "18F9318CDBAC5908B22C46CC1EF6E475",
            "F0E0EF029ABA04B0DA9690AEEF53C7E4",
            "B3EEABB8EE11C2BE770B684D95219ECB"
        )
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)

        // The topic is the package name with dots turned into underscores, e.g.
        // "com.garneria.biblemission.tel" becomes "com_garneria_biblemission_tel".
        FirebaseMessaging.getInstance()
            .subscribeToTopic(applicationInfo.packageName.replace(".", "_"))
    }
}
