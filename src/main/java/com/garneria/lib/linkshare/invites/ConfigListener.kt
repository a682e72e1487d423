/*
 * A callback interface that takes one FirebaseConfig; implementers act on the invites settings it
 * carries.
 */
package com.garneria.lib.linkshare.invites

interface ConfigListener {
    fun onConfigChanged(config: FirebaseConfig)
}
