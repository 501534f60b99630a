package app.user

import android.content.Context
import app.feedback.AesCipher
import app.feedback.UnicodeUtils
import com.google.gson.Gson
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Reads the passport's replies: each body is decrypted, its \uXXXX sequences are unescaped and
 * the JSON is parsed with Gson into the bean the service method names, the same steps the avatar
 * upload takes by hand.
 */
internal object DecryptingConverterFactory {

    fun create(context: Context): Converter.Factory = object : Converter.Factory() {
        // One Gson is shared by every converter this factory hands out.
        private val gson = Gson()

        // Used for every response type. The body is closed even when decryption or parsing throws,
        // and Retrofit then reports the call as failed.
        override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> =
            Converter<ResponseBody, Any?> { body ->
                body.use { gson.fromJson<Any?>(UnicodeUtils.unescapeUnicode(AesCipher.decrypt(it.string(), context)), type) }
            }
    }
}
