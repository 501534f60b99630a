package app.hashing

import java.io.IOException
import java.security.InvalidKeyException
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.toByteString
import okio.ForwardingSource
import okio.Source

/** A [Source] which applies a hash function to a stream. */
class HashingSource : ForwardingSource {
  /**
   * Exactly one of digest and mac is non-null; the constructor used decides which one read() and
   * hash feed.
   */
  @JvmField val digest: MessageDigest?
  @JvmField val mac: Mac?

  constructor(
    source: Source,
    algorithm: String,
  ) : super(source) {
    digest = MessageDigest.getInstance(algorithm)
    mac = null
  }

  /**
   * The key is wrapped as a SecretKeySpec under the same algorithm name as the Mac.
   */
  constructor(
    source: Source,
    key: ByteString,
    algorithm: String,
  ) : super(source) {
    try {
      val mac = Mac.getInstance(algorithm)
      mac.init(SecretKeySpec(key.toByteArray(), algorithm))
      this.mac = mac
      this.digest = null
    } catch (e: InvalidKeyException) {
      // A rejected key surfaces as IllegalArgumentException, so callers see a bad argument rather
      // than a checked security exception.
      throw IllegalArgumentException(e)
    }
  }

  @Throws(IOException::class)
  override fun read(
    sink: Buffer,
    byteCount: Long,
  ): Long {
    val result = super.read(sink, byteCount)

    if (result != -1L) {
      // Hash the bytes this read appended, which are the last 'result' bytes of 'sink'.
      val bytes = Buffer().also { sink.copyTo(it, sink.size - result, result) }.readByteArray()
      if (digest != null) {
        digest.update(bytes)
      } else {
        mac!!.update(bytes)
      }
    }

    return result
  }

  @get:JvmName("hash")
  val hash: ByteString get() {
        // Reading hash finishes and resets the digest or Mac, so a second read covers only the
        // bytes read after the first.
        val result =
            digest?.digest() ?: mac!!.doFinal()
        return result.toByteString()
  }

  @Deprecated(
    message = "moved to val",
    replaceWith = ReplaceWith(expression = "hash"),
    level = DeprecationLevel.ERROR,
  )
  @JvmName("-deprecated_hash")
  fun hashDeprecated(): ByteString {
    return hash
  }

  companion object Factory {
    @JvmStatic
        /** Computes a running MD5 hash of the bytes in `source`.  */
    fun md5(source: Source) = HashingSource(source, "MD5")

    @JvmStatic
        /** Computes a running SHA-1 hash of the bytes in `source`.  */
    fun sha1(source: Source) = HashingSource(source, "SHA-1")

    @JvmStatic
        /** Computes a running SHA-256 hash of the bytes in `source`.  */
    fun sha256(source: Source) = HashingSource(source, "SHA-256")

    @JvmStatic
        /** Computes a running SHA-512 hash of the bytes in `source`.  */
    fun sha512(source: Source) = HashingSource(source, "SHA-512")

    @JvmStatic
        /** Computes a running HmacSHA1 value of the bytes in `source` and `key`.  */
    fun hmacSha1(
      source: Source,
      key: ByteString,
    ) = HashingSource(source, key, "HmacSHA1")

    @JvmStatic
        /** Computes a running HmacSHA256 value of the bytes in `source` and `key`.  */
    fun hmacSha256(
      source: Source,
      key: ByteString,
    ) = HashingSource(source, key, "HmacSHA256")

    @JvmStatic
        /** Computes a running HmacSHA512 value of the bytes in `source` and `key`.  */
    fun hmacSha512(
      source: Source,
      key: ByteString,
    ) = HashingSource(source, key, "HmacSHA512")
  }
}
