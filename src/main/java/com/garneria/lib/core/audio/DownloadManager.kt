/*
 * Resolves a chapter's audio to a local file path, downloading it over HTTPS into app-specific
 * external storage the first time it is asked for. getStreamUrl builds the folder from string
 * resources and the book number, and the file name from the chapter number. It asks isFileExists
 * whether that path is present and fetches only when it is not. Either way the caller gets a path
 * it can play from.
 */
package com.garneria.lib.core.audio

import android.content.Context
import com.garneria.lib.core.Strings
import com.garneria.lib.core.analytics.TlsSocketFactory
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.HttpsURLConnection

class DownloadManager {
    companion object {
        @Throws(IOException::class, KeyManagementException::class, NoSuchAlgorithmException::class)
        fun getStreamUrl(context: Context, bookNum: String, chapNum: String): String {
            // getExternalFilesDir gives null when shared storage is unavailable, and that case
            // ends in an unchecked RuntimeException rather than one of the declared exceptions.
            val externalFilesPath = context.getExternalFilesDir(null)?.absolutePath
                ?: throw RuntimeException("No Storage Device is attached.")
            val path =
                externalFilesPath + "/" + context.getString(Strings.app_folder) + "/aud/" + context.getString(Strings.audio_folder) + "/" + bookNum + "/"
            val filename = "$chapNum.mp3"
            if (!isFileExists(context, path + filename)) {
                try {
                    // audio_bible_url must take three format arguments in this order: folder,
                    // book, chapter. With bookNum "1" and chapNum "3", the file is saved as
                    // "3.mp3" under ".../1/".
                    val uri = String.format(
                        context.getString(Strings.audio_bible_url),
                        context.getString(Strings.audio_folder), bookNum, chapNum
                    )
                    val url = URL(uri)

                    // This replaces the process-wide default, so it applies to the connection
                    // opened next and to every later HttpsURLConnection in the app.
                    HttpsURLConnection.setDefaultSSLSocketFactory(TlsSocketFactory())

                    val urlConnection = url.openConnection() as HttpsURLConnection
                    try {
                        urlConnection.connect()

                        BufferedInputStream(url.openStream()).use { inputStream ->
                            val direct = File(path)

                            // mkdirs returns false when the folders already exist, so its result
                            // is ignored; a real failure shows up when the output file cannot be
                            // opened.
                            direct.mkdirs()
                            // The body is written beside the chapter's file and takes its name only once
                            // whole, so a broken download leaves nothing under that name.
                            val part = File(direct, "$filename.part")
                            FileOutputStream(part).use { outputStream ->
                                val data = ByteArray(1024)
                                var count: Int

                                // read may fill fewer than 1024 bytes, so only count bytes are
                                // written each pass; -1 marks the end of the body.
                                while (true) {
                                    count = inputStream.read(data)

                                    if (count == -1) break
                                    outputStream.write(data, 0, count)
                                }

                                outputStream.flush()
                            }
                            if (!part.renameTo(File(direct, filename))) throw IOException("Could not rename $part")
                        }
                    } finally {
                        // Runs whether the copy finished or threw, so the connection is released
                        // on both paths.
                        urlConnection.disconnect()
                    }
                } catch (e: Exception) {
                    // The exception is logged and rethrown unchanged, so callers still see the
                    // original IOException or TLS setup error.
                    e.printStackTrace()
                    throw e
                }
            }
            // The same path is returned whether the file was already on disk or was just
            // downloaded.
            return path + filename
        }

        /**
         * context is not used. Any exception while checking, such as a SecurityException, counts
         * as "missing", and getStreamUrl then downloads again.
         */
        fun isFileExists(context: Context, path: String): Boolean {
            return try {
                val file = File(path)
                file.exists()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }
}
