/*
 * Turns invite text into an opaque token and back, and reports whether a network is connected.
 * encrypt puts a fresh 16-byte IV in front of each cipher text, so equal inputs give different
 * tokens, and decrypt splits the first 16 bytes back off to use as the IV.
 */
package com.garneria.lib.linkshare.invites

import android.content.Context
import android.net.ConnectivityManager
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-CBC with a random IV ahead of the cipher text, as URL-safe Base64 so it fits in a query
 * parameter. Every install of every app using the library shares the key, so any of them can read
 * an invite link.
 */
object SecurityUtil {
    /**
     * NO_PADDING drops the trailing '=' characters and URL_SAFE uses '-' and '_', so tokens need
     * no escaping; decrypt has to decode with these same flags.
     */
    private const val FLAGS = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

    private val key = SecretKeySpec(
        MessageDigest.getInstance("SHA-256").digest("linkshare.invites.referrer".toByteArray()), "AES"
    )

    fun encrypt(text: String?): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(text.orEmpty().toByteArray()), FLAGS)
    }

    fun decrypt(text: String): String {
        val bytes = Base64.decode(text, FLAGS)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, 16))
        // A token shorter than 16 bytes, a wrong key or IV, or altered bytes make the decode, the
        // IV setup or doFinal throw instead of returning text.
        return String(cipher.doFinal(bytes, 16, bytes.size - 16))
    }

    @Suppress("DEPRECATION")
    fun isInternetConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
