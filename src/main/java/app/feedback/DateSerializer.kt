/*
 * Turns a Date into a JSON number for Gson.
 */
package app.feedback

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.Date

/**
 * Writes dates in passport requests as milliseconds since 1970.
 */
class DateSerializer : JsonSerializer<Date> {
    /**
     * Date.time counts from the UTC epoch, so the value is the same in every time zone.
     */
    override fun serialize(src: Date, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
        JsonPrimitive(src.time)
}
