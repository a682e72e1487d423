/*
 * Keeps the invite SDK's per-install state in one private SharedPreferences file: the device id,
 * the cached short link, the referral count, the free-app and accepted-invitation flags, the
 * notification token and the config JSON. Each getter reads one key with a fixed default. Each
 * setter writes one key in its own edit.
 */
package com.garneria.lib.linkshare.invites

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * Most setters call commit(), which writes to disk synchronously on the calling thread; the
 * annotation silences the lint check that prefers apply().
 */
@SuppressLint("ApplySharedPref")
class ControllerPreferences(context: Context) {

    private val PREFERENCE_NAME = "sharesdk_prefs"

    private val KEY_DEVICE_ID = "deviceId"

    /**
     * The constant name and its key string differ; isFreeApp and setFreeApp are the only reader
     * and writer of this key.
     */
    private val KEY_IS_PREMIUM_USER = "is_free_app"

    private val KEY_IS_PREMIUM_COUNT = "count"

    private val KEY_SHORT_LINK = "short_link"

    private val KEY_ALREADY_ACCEPTED_INVITATION = "accepted_invite"

    private val KEY_NOTIFICATION_TOKEN = "notification_token"

    private val KEY_CONFIG = "config"


    val preferences: SharedPreferences = context.getSharedPreferences(
        PREFERENCE_NAME,
        Context.MODE_PRIVATE
    )

    fun acceptInvitation() {
        preferences.edit().putBoolean(KEY_ALREADY_ACCEPTED_INVITATION, true).commit()
    }

    fun count(): Int {
        return preferences.getInt(KEY_IS_PREMIUM_COUNT, 0)
    }

    /**
     * With no saved config the default empty string is returned, so the !! cannot fail here;
     * InviteSdkManager.init treats a blank result as "use a default FirebaseConfig".
     */
    fun getConfig(): String {
        return preferences.getString(KEY_CONFIG, "")!!
    }

    fun getDeviceId(): String? {
        return preferences.getString(KEY_DEVICE_ID, null)
    }

    fun getShortLink(): String? {
        return preferences.getString(KEY_SHORT_LINK, null)
    }

    fun isDeviceUsedInvitationAlready(): Boolean {
        return preferences.getBoolean(KEY_ALREADY_ACCEPTED_INVITATION, false)
    }

    fun isFreeApp(): Boolean {
        return preferences.getBoolean(KEY_IS_PREMIUM_USER, false)
    }

    fun saveConfig(config: String) {
        preferences.edit().putString(KEY_CONFIG, config).commit()
    }

    fun saveCount(count: Int) {
        preferences.edit().putInt(KEY_IS_PREMIUM_COUNT, count).commit()
    }

    fun saveDeviceId(deviceId: String) {
        preferences.edit().putString(KEY_DEVICE_ID, deviceId).commit()
    }

    /**
     * This is the only setter using apply(), so the token is written asynchronously and the call
     * returns before the disk write finishes.
     */
    fun saveNotificationToken(token: String?) {
        preferences.edit().putString(KEY_NOTIFICATION_TOKEN, token).apply()
    }

    fun saveShortLink(link: String) {
        preferences.edit().putString(KEY_SHORT_LINK, link).commit()
    }

    fun setFreeApp() {
        preferences.edit().putBoolean(KEY_IS_PREMIUM_USER, true).commit()
    }
}
