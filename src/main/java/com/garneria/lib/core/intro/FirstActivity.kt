/*
 * Decides at launch whether to show an intro sequence or the home screen, based on the intro_seen
 * flag in the default SharedPreferences. If the flag is unset, onCreate passes a Roboto Light
 * typeface, the pages from buildPages, background and colour resources, the "Get Started" label
 * and a finish drawable to base-class methods. Otherwise it goes straight to Homescreen. The r
 * override saves intro_seen as true before opening Homescreen, so later launches skip the intro,
 * and openHomescreen forwards any launch extras and finishes this activity.
 */
package com.garneria.lib.core.intro

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import com.garneria.lib.core.BackgroundRes
import com.garneria.lib.core.BoolResources
import com.garneria.lib.core.ColorRes
import com.garneria.lib.core.DrawableIds
import com.garneria.lib.core.home.Homescreen
import com.garneria.lib.core.analytics.Analytics
import d.c.a.c_2

class FirstActivity : d.c.a.a() {
    private var prefs: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This event is logged on every launch, whether or not the intro is shown.
        Analytics.instance.logEvent("first_activity", "app_launch")

        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Light.ttf")
        v(typeface)

        // A missing flag reads as false, so a fresh install shows the intro.
        if (!prefs!!.getBoolean("intro_seen", false)) {
            y(buildPages())
            w(BackgroundRes.intro_background)
            x(ColorRes.intro_controls)
            s(ColorRes.intro_title)
            u("Get Started")
            t(DrawableIds.intro_finish)
        } else {
            openHomescreen()
        }
    }

    /**
     * Builds the pages in a fixed order: the ad-free page first when show_ad_free_intro is true,
     * then features, sharing, marking and stories. The list therefore holds four or five entries.
     */
    private fun buildPages(): List<c_2> {
        val pages = ArrayList<c_2>()

        val imageMargin = dpToPx(150)
        val textMargin = dpToPx(8)

        // Every page gets the same background, title colour and description colour.
        val background = ColorRes.intro_card

        val titleColor = ColorRes.intro_title
        val descriptionColor = ColorRes.intro_description

        // A boolean resource controls this, so different builds can include or leave out the
        // ad-free page.
        if (resources.getBoolean(BoolResources.show_ad_free_intro)) {
            val adFree = c_2(
                "Ad-Free Version",
                "Enjoy ad-free version. All we need is your feedback to improve our app. Please rate us if you like our app.",
                DrawableIds.intro_ad_free
            )

            adFree.q(background)
            adFree.t(titleColor)
            adFree.r(descriptionColor)
            adFree.u(k(0, this))
            adFree.s(k(0, this))

            pages.add(adFree)
        }

        val uniqueFeatures = c_2(
            "Unique Features",
            "Search, auto scroll, share, copy, paragraph style, night mode, nearby churches and many more features to ease reading.",
            DrawableIds.intro_features
        )
        uniqueFeatures.q(background)
        uniqueFeatures.t(titleColor)
        uniqueFeatures.r(descriptionColor)
        uniqueFeatures.u(k(0, this))
        uniqueFeatures.s(k(0, this))

        pages.add(uniqueFeatures)

        val share = c_2(
            "Share Beautifully",
            "Sharing gods word on beautiful background images. Also control the transparency, text color, text size and background of the image.",
            DrawableIds.intro_share
        )
        share.q(background)
        share.t(titleColor)
        share.r(descriptionColor)
        share.u(k(0, this))
        share.s(k(0, this))

        pages.add(share)

        val mark = c_2(
            "Mark Verses Wisely",
            "Bookmark, underline, highlight verses to remember them differently. Add notes, color to bookmarks to filter them easily.",
            DrawableIds.intro_mark
        )
        mark.q(background)
        mark.t(titleColor)
        mark.r(descriptionColor)
        mark.u(k(0, this))
        mark.s(k(0, this))

        pages.add(mark)

        val stories = c_2(
            "Create Stories",
            "Now, linking verses made easy using cross-reference feature. Create stories, paragraphs and essays by connecting verses across bible easily.",
            DrawableIds.intro_stories
        )
        stories.q(background)
        stories.t(titleColor)
        stories.r(descriptionColor)
        stories.u(k(0, this))
        stories.s(k(0, this))

        pages.add(stories)

        return pages
    }

    private fun dpToPx(dp: Int): Int {
        // Passes dp and this activity to the base class's k and converts the result with toInt.
        return k(dp, this).toInt()
    }

    override fun r() {
        Analytics.instance.logEvent("first_activity", "setup_finished")

        // apply persists the flag without blocking; the null-safe chain skips the write if prefs
        // was never assigned.
        prefs?.edit()?.putBoolean("intro_seen", true)?.apply()
        openHomescreen()
    }

    private fun openHomescreen() {
        val intent = Intent(this, Homescreen::class.java)
        // Extras from the launching intent are copied so that Homescreen receives the same data.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras()!!)
        }

        startActivity(intent)
        // Finishing takes this activity off the back stack, so pressing back on Homescreen does
        // not return here.
        finish()
    }
}
