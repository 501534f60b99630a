package app.feedback

import android.content.Context
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The passport's encryption: each request's "param" and each reply is AES (ECB, PKCS5 padding)
 * over UTF-8 text, carried as Base64. The key is not in the app: it is the setting
 * "passport.key" (a system property), which the passport server reads as well; the context the
 * callers hand in is not needed for it.
 */
object AesCipher {

    private fun cipher(mode: Int): Cipher {
        // The key is read on every call, so a key set after start is picked up.
        val key = System.getProperty("passport.key")
            ?: throw IllegalStateException("The passport key (passport.key) is not set")
        return Cipher.getInstance("AES/ECB/PKCS5Padding").apply {
            // The key's UTF-8 bytes must be 16, 24 or 32 long; any other length makes init throw
            // InvalidKeyException.
            init(mode, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        }
    }

    fun encrypt(plain: String, context: Context): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)

    /** A null or empty text decrypts to "". */
    fun decrypt(encrypted: String?, context: Context): String {
        if (encrypted.isNullOrEmpty()) return ""
        return String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted.trim(), Base64.NO_WRAP)), Charsets.UTF_8)
    }
}
