/*
 * A process-wide singleton that drives the referral flow. init loads the device id, the cached
 * short link and the config into the object's fields, and most public methods then dereference db
 * and firebaseConfig with !!, so init must come first. On the sending side, invite checks
 * connectivity and the device id, then createInvite reuses or builds a short dynamic link and
 * sendInvitation opens a share chooser. On the receiving side, acceptInvitation reads the dynamic
 * link from an intent and passes its referrer parameter to processInvitation. Two
 * ValueEventListener objects update the cached config and the referral count, which decide the
 * free-app flag.
 */
package com.garneria.lib.linkshare.invites

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.garneria.lib.linkshare.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.gson.Gson

import java.util.concurrent.atomic.AtomicBoolean

object InviteSdkManager {

    /**
     * Query parameter of the incoming deep link whose value acceptInvitation hands to
     * processInvitation as the encrypted referrer.
     */
    private val INVITE_PARAM = "bible_inviteby"
    private val PATH_CONFIG = "/bible_apps_config"
    private val PATH_SHARE = "/shares"
    private val PATH_SHARE_DEVICE_POOL = "/pool"
    private val PATH_SHARE_INVITES = "/invites"

    /**
     * Set in init from the package name with every dot replaced by an underscore, e.g. "com.a.b"
     * becomes "com_a_b".
     */
    private var appId: String? = null
    private var packageName: String? = null
    /**
     * Stays null when ANDROID_ID is unavailable; invite retries getDeviceId in that case.
     */
    private var myDeviceId: String? = null
    /**
     * Restored from preferences in init, so a link made in an earlier run is reused instead of
     * rebuilt.
     */
    private var shortLink: String? = null
    private var db: ControllerPreferences? = null
    private var isInitialized: Boolean = false

    var firebaseConfig: FirebaseConfig? = null

    /**
     * Set by registerFirebaseUpdates, cleared by unregisterFirebaseUpdates, and notified by
     * configListener.
     */
    private var onConfigChangedListener: ConfigListener? = null
    private var listening = false

    private var lock = AtomicBoolean(false);

    private fun androidDeviceId(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    private fun createInvite(context: Context) {
        val availability = GoogleApiAvailability.getInstance()
        if (availability.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            showError(
                context,
                "Please update google play services!"
            )
            return
        }
        // Once a short link exists, every later invite shares that same link without a network
        // call.
        if (shortLink != null && !shortLink!!.isBlank()) {
            print("re-using short link created before : $shortLink")
            sendInvitation(context, shortLink!!)
            return
        }

        // The long link carries the package name and the encrypted own device id, which a
        // receiving device later decrypts as the referrer.
        val link = Uri.parse(
            context.getString(
                R.string.store_url_format,
                packageName!!,
                SecurityUtil.encrypt(myDeviceId)
            )
        )
        print("No short link before, so creating new one with : $link")
        // Link creation is asynchronous; the share sheet opens only from the completion callback.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(link)
            .setDynamicLinkDomain("invite-links.example")
            // Open links with this app on Android
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder(packageName!!)
                    .build()
            )
            .setIosParameters(
                DynamicLink.IosParameters.Builder(packageName!!).setFallbackUrl(link).build()
            )
            .buildShortDynamicLink().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val shortLink = task.result!!.shortLink
                    this@InviteSdkManager.shortLink = shortLink.toString()
                    // The link is persisted so that init restores it on the next launch.
                    if (db != null) {
                        db!!.saveShortLink(this@InviteSdkManager.shortLink!!)
                    }
                    print("New short link created : $shortLink")
                    this@InviteSdkManager.sendInvitation(context, this@InviteSdkManager.shortLink!!)
                } else {
                    print("Creating dynamic link failed.")
                    showError(
                        context,
                        "Check your internet Connection!!"
                    )
                }
            }
    }

    private fun getAndroidId(): String {
        // Returns the second "@@"-separated segment of myDeviceId; an id with no "@@" makes the
        // [1] access throw.
        return myDeviceId!!.split("@@").toTypedArray()[1]
    }

    /**
     * Prefers a stored id. Otherwise it builds one from appId and ANDROID_ID and saves it. It
     * returns null without saving when ANDROID_ID is missing, so a later call tries again. db must
     * be assigned before this runs, as init does.
     */
    private fun getDeviceId(context: Context): String? {
        var deviceId: String? = null
        if (db != null) {
            deviceId = db!!.getDeviceId()
        }
        /**
         * If a deviceId was already created, reuse it.
         */
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId
        }
        // If not, create a deviceId
        deviceId = androidDeviceId(context)
        if (deviceId == null || deviceId.isBlank()) {
            return null
        }
        // Build the deviceId from the appId and the Android id.
        deviceId = String.format(context.getString(R.string.device_id), appId, deviceId)

        if (db != null) {
            db!!.saveDeviceId(deviceId)
        }
        print("First time creating deviceId : $deviceId")
        return deviceId
    }

    /**
     * Returns early when the referrer is empty, fails to decrypt, or names this device.
     */
    private fun processInvitation(context: Context?, referrer: String?) {
        print("processInvitation()")
        if (referrer == null || referrer.isBlank()) {
            return
        }
        // get encrypted deviceId of person who sent this invitation.
        print("processInvitation() encrypted referrer info : $referrer")
        val decrypted: String?
        try {
            decrypted = SecurityUtil.decrypt(referrer)
        } catch (e: Exception) {
            // Any decryption exception ends processing silently.
            return
        }
        print("processInvitation() decrypted referrer info : $decrypted")
        // Reject an empty referrer or an invitation sent from this device itself.
        if (decrypted == null || decrypted.isBlank() || decrypted == myDeviceId) {
            if (context != null) {
                print("Exiting.. dont invite yourself.")
                showError(context, "You cannot invite yourself.")
            }
            return
        }

        // Cross check package names
        if (decrypted.contains("@@")) {
            val referrerPackage = decrypted.split("@@").toTypedArray()[0]

            print("processInvitation() referrer device id : " + decrypted.split("@@").toTypedArray()[1])
            print("processInvitation() referrer package name : $referrerPackage")

            if (!appId!!.contains(referrerPackage)) {
                return
            }
        }
    }

    /**
     * Fills invite_text_format with the app name and the link, then shows the system chooser for a
     * plain-text ACTION_SEND.
     */
    private fun sendInvitation(context: Context, link: String) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        val shareBody = context.getString(
            R.string.invite_text_format,
            Utils.getApplicationName(context),
            link
        )
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Invitation")
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        print("sending invitation : $shareBody")
        context.startActivity(Intent.createChooser(sharingIntent, "Share using"))
    }

    private fun showError(context: Context, message: String) {
        try {
            // Any exception from showing the toast is swallowed, so reporting an error never
            // throws into the caller.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {

        }
    }

    private fun print(message: String) {
    }

    private fun creditReferrer(context: Context, referrer: String, reference: DatabaseReference) {
    }

    private fun saveInFirebase(context: Context, referrer: String) {

    }

    /**
     * Proceeds only after init, with a non-null intent and a live connection, and stops if the
     * accepted-invitation flag is already stored.
     */
    fun acceptInvitation(intent: Intent?, activity: Context) {
        var deepLink: Uri? = null
        print("acceptInvitation()")
        if (myDeviceId != null && !myDeviceId!!.isBlank()
            && db != null
        ) {

            if (intent != null && db != null && SecurityUtil.isInternetConnected(activity)) {

                // This is used to check if this device is new to the database.
                val isDeviceUsedInvitationAlready =
                    db!!.isDeviceUsedInvitationAlready()
                if (isDeviceUsedInvitationAlready) {
                    print("Exiting.. device already used.")
                    return
                }
                print("All local flags are false, which means device is new one")

                // Device seems to be new, check whether it was opened through an invitation link
                FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener({ pendingDynamicLinkData ->
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.link
                        }
                        print("acceptInvitation() link $deepLink")


                        // A null link means the app was opened normally, so there is nothing to
                        // process.
                        if (deepLink != null) {
                            val invited = deepLink!!.getQueryParameter(INVITE_PARAM)
                            processInvitation(activity, invited)
                        }
                    })
                    .addOnFailureListener(
                    ) { e -> System.out.print(e.message) }
            }
        }
    }

    /**
     * The checks run in order: invites disabled, already free, no count and no link yet, then the
     * count. For example, a count of 0 with a saved link yields "0 used your referrer link!".
     */
    fun getInviteText(): String {

        if (!firebaseConfig!!.getEnableInvites()) {
            return "This feature is disabled."
        }

        return if (db!!.isFreeApp()) {
            "App is Ad-free now!"
        } else if (db!!.count() == 0 && (shortLink == null || shortLink!!.isBlank())) {
            "Get ad-free version freely."
        } else "${db!!.count()} used your referrer link!"
    }

    /**
     * Only the first call does work; later calls, even with another context, change nothing. db is
     * created before getDeviceId because that method reads and writes db. firebaseConfig falls
     * back to a default object when no JSON was cached.
     */
    fun init(context: Context) {
        if (!isInitialized) {
            packageName = context.applicationContext.packageName
            appId = packageName?.replace("\\.".toRegex(), "_")
            db = ControllerPreferences(context)
            myDeviceId = getDeviceId(context)
            shortLink = db?.getShortLink()
            print("init() finished.")
            if (db!!.getConfig().isBlank()) {
                firebaseConfig = FirebaseConfig()
            } else {
                firebaseConfig =
                    Gson().fromJson(db!!.getConfig(), FirebaseConfig::class.java)
            }
            isInitialized = true
        }
    }

    /**
     * Connectivity is checked first; a missing device id is rebuilt once before giving up with a
     * toast.
     */
    fun invite(activity: Context) {
        if (SecurityUtil.isInternetConnected(activity)) {
            if (TextUtils.isEmpty(myDeviceId)) {
                myDeviceId = getDeviceId(activity)
                if (myDeviceId == null || myDeviceId!!.isBlank()) {
                    print("myDeviceId is null in invite()")
                    showError(
                        activity,
                        "Device doesn't support invites."
                    )
                    return
                }
            }
            print("Creating Deeplink..")
            createInvite(activity)
        } else {
            showError(
                activity,
                "Could not connect to the server ! Enable internet connection and try again."
            )
        }
    }

    fun isFreeApp(): Boolean {
        return db!!.isFreeApp()
    }

    /**
     * Hidden when this device has no id or when invites are disabled in the config.
     */
    fun isInviteButtonVisible(): Boolean {
        return myDeviceId != null && !myDeviceId!!.isBlank() && firebaseConfig!!.getEnableInvites()
    }

    /**
     * Replaces the in-memory config, saves it as JSON so init restores it next launch, and then
     * notifies the registered listener.
     */
    private object configListener : ValueEventListener {

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            if (dataSnapshot.exists()) {
                val config = dataSnapshot.getValue(FirebaseConfig::class.java)

                if (config != null) {
                    firebaseConfig = config
                    if (db != null) {
                        db!!.saveConfig(Gson().toJson(config))
                    }
                    if (onConfigChangedListener != null) {
                        onConfigChangedListener!!.onConfigChanged(config)
                    }
                }
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {

        }
    }


    private object valueListener : ValueEventListener {

        override fun onDataChange(dataSnapshot: DataSnapshot) {

            if (dataSnapshot.value != null) {

                // parseInt throws if the stored value is not an integer string.
                val currentCount = Integer.parseInt(dataSnapshot.value!!.toString())

                db?.saveCount(currentCount)

                // With a threshold of 5, a value of "5" saves count 5, and 5 >= 5 sets the
                // free-app flag.
                if (db!!.count() >= firebaseConfig!!.getMinCountForAdFree()) {
                    db?.setFreeApp()
                }
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {

        }
    }


    /**
     * The listener is called at once with the current config, so init must have run. listening is
     * set only when a device id and db exist and the app is not already free.
     */
    fun registerFirebaseUpdates(listener: ConfigListener) {
        onConfigChangedListener = listener
        listener.onConfigChanged(firebaseConfig!!)

        if (myDeviceId == null || myDeviceId!!.isBlank() || db == null || db!!.isFreeApp()) {
            return
        }
        listening = true
    }

    fun saveToken(token: String?) {
        db!!.saveNotificationToken(token)
    }

    /**
     * The dialog opens only when both the title and the message extras are non-empty.
     */
    fun showNotificationIfPossible(context: Activity, intent: Intent) {
        val title = intent.getStringExtra(Constants.FIREBASE_TITLE)
        val message = intent.getStringExtra(Constants.FIREBASE_MESSAGE)

        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
            Utils.openDialog(context, title, message)
        }
    }

    /**
     * Pair with unSubscribeForNotifications, passing the same receiver instance, to stop local
     * broadcasts.
     */
    fun subscribeForNotifications(context: Context, broadcastReceiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(
            broadcastReceiver, IntentFilter(
                Constants.FIREBASE_LOCAL_BROADCAST
            )
        )
    }

    fun unSubscribeForNotifications(context: Context, broadcastReceiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver)
    }

    /**
     * The listener is always cleared, while the listening flag is reset only if
     * registerFirebaseUpdates had set it.
     */
    fun unregisterFirebaseUpdates() {
        onConfigChangedListener = null
        if (!listening) {
            return
        }
        listening = false
    }
}
