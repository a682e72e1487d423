/*
 * Tests invite links. Before each test the device gets a fixed ANDROID_ID, and
 * InviteSdkManager.invite builds this device's link; the shared text is kept as firstInvite. The
 * dialog's share button must share that same text. Opening its short link through the activity
 * that resolves it must show the self-invite toast. A link built from another device id with
 * SecurityUtil.encrypt is accepted with no toast.
 */
package com.garneria.lib.linkshare.invites

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.garneria.lib.core.Screens
import com.garneria.lib.linkshare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InvitesTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val screens = Screens()
    private lateinit var activity: Activity
    private lateinit var firstInvite: String

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The started activity is a chooser, so the shared text is in the EXTRA_TEXT of the intent it
     * wraps.
     */
    private fun sharedText() = shadowOf(activity).nextStartedActivity
        .getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!

    /** This device makes its invite link, as the dialog's button does. */
    @Before
    fun invite() {
        // A fixed ANDROID_ID gives this device a known id, which its own links then carry.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        InviteSdkManager.invite(activity)
        idle()
        firstInvite = sharedText()
    }

    /** Opens the app through an invite link sent by [device] of this app. */
    private fun openLinkFrom(device: String) {
        // The sender string uses the device_id format with the package name, dots replaced by
        // underscores, and the device id. It is encrypted into the store_url_format link.
        val sender = app.getString(R.string.device_id, app.packageName.replace(".", "_"), device)
        val link = app.getString(R.string.store_url_format, app.packageName, SecurityUtil.encrypt(sender))
        // The VIEW intent goes straight to acceptInvitation, without resolving an activity for it.
        InviteSdkManager.acceptInvitation(Intent(Intent.ACTION_VIEW, Uri.parse(link)), activity)
        idle()
    }

    /** The dialog's button shares the link made once; opened as Android opens a link, it is refused here. */
    @Test
    fun dialogSharesTheShortLinkMadeOnceAndThisDeviceRefusesIt() {
        InviteDialog.showInviteDialog(activity)
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_button).performClick()
        idle()
        val shared = sharedText()
        assertEquals(firstInvite, shared)
        // The regex takes the short link at the end of the shared text and wraps it as a browsable
        // VIEW intent, the way a browser opens a link.
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(Regex("https://invite-links\\.example/\\w+$").find(shared)!!.value))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // Resolves the intent as the system would to find the activity declared for such links,
        // then starts that activity with the intent.
        val target = app.packageManager.resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo
        screens.start(Class.forName(target.name).asSubclass(Activity::class.java), view.setClassName(app, target.name))
        idle()
        // The link carries this device's own id, so it is refused with the self-invite toast.
        assertEquals("You cannot invite yourself.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun longLinkFromAnotherInstallIsNotRefused() {
        openLinkFrom("d4e5f6")
        // A different device id in the link must draw no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
