/*
 * Reads the Analytics.FragmentTarget from the starting intent, uses its label as the title and
 * puts a new instance of its fragment class in the activity's content area.
 */
package com.garneria.lib.core.common.fragments

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garneria.lib.core.analytics.Analytics

/**
 * Hosts the drawer screen named by the "Type" extra (an [Analytics.FragmentTarget]), titled by
 * its label.
 */
class ActivityWithFragment : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val target = intent.getSerializableExtra("Type") as Analytics.FragmentTarget
        setTitle(target.labelRes)
        // Only on a first start; after recreation the fragment manager restores the earlier
        // fragment with its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, target.fragmentClass.newInstance())
                .commit()
        }
    }
}
