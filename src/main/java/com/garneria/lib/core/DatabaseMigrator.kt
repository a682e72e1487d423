/*
 * Moves three database files, once, from a folder on shared external storage into the app's
 * internal files directory, and records that it is done with a boolean in the default shared
 * preferences. migrate checks that flag through isMigrationNeeded and copies each file with
 * copyFile. It sets the flag only when every file was either moved or absent. Otherwise it reports
 * to Crashlytics and throws, leaving the flag unset so that a later call tries again.
 */
package com.garneria.lib.core

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment

import androidx.preference.PreferenceManager

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel

object DatabaseMigrator {

    private val migratedKey = "is_migrated"

    // Moves the databases from the external storage folder into internal app storage.
    @SuppressLint("ApplySharedPref")
    @Throws(IOException::class)
    @JvmStatic
    fun migrate(context: Context) {
        if (!isMigrationNeeded(context)) {
            return
        }
        val list = listOf("data.db", "loc.db", "daily.db")
        val externalPath =
            "${Environment.getExternalStorageDirectory().absolutePath}/${context.getString(
                R.string.external_folder_name
            )}/"
        val internalPath = context.filesDir.absolutePath + "/"
        var result = 0

        // A missing source counts as done, and a copied source is deleted, so on a retry it is
        // skipped as missing. For example, data.db copied, loc.db absent and daily.db failing give
        // a result of 2 of 3, which leads to the throw below.
        for (item in list) {
            val sourceFile = File(externalPath + item)
            if (sourceFile.exists()) {
                val destFile = File(internalPath + item)
                val isCopied = copyFile(sourceFile, destFile)
                if (isCopied) {
                    result += 1
                    sourceFile.delete()
                }
            } else {
                result += 1
            }
        }

        if (result != list.size) {
            FirebaseCrashlytics.getInstance()
                .recordException(RuntimeException("Cannot move databases to internal memory"))
            throw RuntimeException("Cannot update App to Android 10")
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(migratedKey, true).apply()
    }

    @JvmStatic
    fun isMigrationNeeded(context: Context): Boolean {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(migratedKey, false)
    }


    @Throws(IOException::class)
    fun copyFile(sourceFile: File, destFile: File): Boolean {
        var source: FileChannel? = null
        var destination: FileChannel? = null

        // Any exception while opening or transferring returns false instead of propagating, and
        // both channels are closed in finally in either case.
        try {
            source = FileInputStream(sourceFile).channel
            destination = FileOutputStream(destFile).channel
            source!!.transferTo(0, source.size(), destination)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            source?.close()
            destination?.close()
        }
        return true
    }
}
