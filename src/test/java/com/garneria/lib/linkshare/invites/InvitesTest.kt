package com.garneria.lib.linkshare.invites

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.garneria.lib.linkshare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
    private lateinit var activity: Activity
    private lateinit var firstInvite: String

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun sharedText() = shadowOf(activity).nextStartedActivity
        .getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!

    /** This device makes its invite link, as the dialog's button does. */
    @Before
    fun invite() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        InviteSdkManager.invite(activity)
        idle()
        firstInvite = sharedText()
    }

    /** Opens the app through an invite link sent by [device] of this app. */
    private fun openLinkFrom(device: String) {
        val sender = app.getString(R.string.device_id, app.packageName.replace(".", "_"), device)
        val link = app.getString(R.string.store_url_format, app.packageName, SecurityUtil.encrypt(sender))
        InviteSdkManager.acceptInvitation(Intent(Intent.ACTION_VIEW, Uri.parse(link)), activity)
        idle()
    }

    @Test
    fun linkMadeOnThisDeviceIsRefused() {
        openLinkFrom("a1b2c3")
        assertEquals("You cannot invite yourself.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun linkFromAnotherDeviceOfTheAppPasses() {
        openLinkFrom("d4e5f6")
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun dialogButtonSharesTheShortLinkMadeOnce() {
        InviteDialog.showInviteDialog(activity)
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_button).performClick()
        idle()
        val shared = sharedText()
        assertEquals(firstInvite, shared)
        assertTrue(shared, Regex("https://invite-links\\.example/\\w+$").containsMatchIn(shared))
    }
}
