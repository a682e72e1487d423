/*
 * Walks the app from its launcher activity through at most three screens inside Robolectric. Each
 * pass builds the activity named by the current intent, lets queued work run, prints the screen's
 * visible texts and saves a PNG, then drives the screen so that it starts the next one. The shadow
 * records that started intent for the next pass. A screen the loop has no action for starts
 * nothing, so nextStartedActivity returns null and the walk ends.
 */
package com.garneria.biblemission.tel

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.garneria.lib.core.StandInServer
import com.garneria.lib.core.audio.service.PlaybackService
import com.garneria.lib.core.home.Homescreen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Not a test: the README's start command. Starts the manifest's launcher activity as the device
 * would, prints what each screen shows and saves a screenshot of it under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        StandInServer.start() // for the topics and audio downloads; it stops when this run ends
        val app = RuntimeEnvironment.getApplication()
        // This is null when the manifest declares no launcher activity, and then the loop never
        // runs.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // Robolectric starts no services: binding to the playback service reaches it as on a device.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java),
            Robolectric.buildService(PlaybackService::class.java).create().get().onBind(null))
        // step numbers the screenshot files and caps the walk at three screens, so screens that
        // keep starting each other cannot loop forever.
        var step = 1
        while (intent != null && step <= 3) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            // setup runs create, start, postCreate, resume and visible, so the screen is attached
            // and laid out before show draws it.
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            settle()
            show(activity, "$step-${type.simpleName}")
            // The intro: swipe to its last page and press the finish button.
            if (activity is d.c.a.a) find(activity.window.decorView, ViewPager::class.java).first().let { pager ->
                pager.setCurrentItem(pager.adapter!!.count - 1, false)
                settle()
                show(activity, "$step-${type.simpleName}-last-page")
                // Only a shown button is pressed, because the pager also keeps the views of pages
                // that are off screen.
                find(activity.window.decorView, Button::class.java).first { it.isShown }.performClick()
            }
            // The home screen: open the drawer and choose the audio Bible.
            if (activity is Homescreen) activity.findViewById<DrawerLayout>(R.id.drawerLayout).let { drawer ->
                drawer.openDrawer(GravityCompat.START, false)
                settle()
                (find(drawer, TextView::class.java).first { it.isShown && it.text.toString() == "Audio Bible" }.parent as View).performClick()
                settle()
            }
            // This takes and removes the intent the screen started, if any, and that intent drives
            // the next pass.
            intent = shadowOf(activity).nextStartedActivity
            step++
        }
    }

    /**
     * Advances the main looper's clock by 50 ms forty times, two seconds in all, and sleeps
     * between the steps so that background threads can post their results.
     */
    private fun settle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        println("=== Screen: ${activity.javaClass.name}")
        // getGlobalVisibleRect returns false for views that lie entirely outside the visible area,
        // so text on pages off screen is not printed.
        find(root, TextView::class.java).filter { it.isShown && it.getGlobalVisibleRect(Rect()) && it.text.isNotBlank() }
            .forEach { println("  " + it.text.toString().replace("\n", " ").take(160)) }
        // A view that has not been measured reports a size of 0, and createBitmap rejects zero
        // sizes, so each side is at least 1 pixel.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (screenshot: $file)")
    }

    /**
     * A depth-first search that lists the root before its children, and the children in order, so
     * first() returns the earliest match in tree order.
     */
    private fun <T : View> find(view: View, type: Class<T>): List<T> {
        val found = ArrayList<T>()
        if (type.isInstance(view)) found.add(type.cast(view)!!)
        if (view is ViewGroup) for (i in 0 until view.childCount) found.addAll(find(view.getChildAt(i), type))
        return found
    }
}
