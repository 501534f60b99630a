// Part of the news server stand-in (see NewsServer): live channels, schedules and programme columns.
package stubs.server

import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream

object AudioRoutes : Routes {

    /** The column page size of the app (ColumnFragment's pageSize). */
    private const val PAGE_SIZE = 20

    /** The stand-in's sound files: silent 8-bit mono WAVE at this many bytes a second. */
    private const val BYTE_RATE = 1000

    /** Length of one live HLS segment, in seconds. */
    private const val SEGMENT = 10

    override fun register(server: NewsServer) {
        fun audio(): JsonObject = server.seed["audio"] ?: JsonObject()

        // The live channels of a type.
        server.on("liveProgram/liveProgramList") { request ->
            val type = request.int("type")
            NewsServer.ok(audio().getAsJsonArray("channels").map { it.asJsonObject }
                .filter { it.get("type").asInt == type }
                .map { mapOf("id" to it.get("id").asInt, "title" to it.get("title").asString,
                    "content" to it.get("content").asString, "pic" to it.get("pic").asString,
                    "mediaUrl" to it.get("mediaUrl").asString) })
        }

        // A channel's schedule on a day (yyyyMMdd): the seed's times of day on that date.
        server.on("liveProgram/liveProgram") { request ->
            val date = request.string("date")
            if (!Regex("\\d{8}").matches(date)) return@on NewsServer.fail("date must be yyyyMMdd")
            val day = "${date.substring(0, 4)}-${date.substring(4, 6)}-${date.substring(6, 8)}"
            val entries = audio().getAsJsonObject("schedules").getAsJsonArray(request.int("id").toString())
            NewsServer.ok(entries?.map { it.asJsonObject }?.map {
                mapOf("id" to it.get("id").asInt, "title" to it.get("title").asString,
                    "content" to it.get("content").asString, "pic" to it.get("pic").asString,
                    "mediaUrl" to it.get("mediaUrl").asString, "columnId" to it.get("columnId").asInt,
                    "time" to "$day ${it.get("start").asString}", "endTime" to "$day ${it.get("end").asString}")
            } ?: emptyList<Any>())
        }

        // One page of a column: its picture and introduction, and that page of its programmes.
        server.on("liveProgram/liveSectionList") { request ->
            val column = audio().getAsJsonArray("columns").map { it.asJsonObject }
                .firstOrNull { it.get("id").asInt == request.int("id") } ?: return@on NewsServer.fail("no such column")
            val page = request.int("page", 1).coerceAtLeast(1)
            val programs = column.getAsJsonArray("programs").map { it.asJsonObject }
                .drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
                .map { mapOf("id" to it.get("id").asInt, "title" to it.get("title").asString,
                    "content" to it.get("content").asString, "pic" to it.get("pic").asString,
                    "time" to it.get("time").asString, "mediaUrl" to it.get("mediaUrl").asString) }
            NewsServer.ok(mapOf("image" to column.get("image").asString, "content" to column.get("content").asString,
                "programs" to programs))
        }

        // A programme's sound: as long as the seed says (seconds), silent.
        server.on("media/*") { request ->
            val programme = (audio().getAsJsonArray("columns").flatMap { it.asJsonObject.getAsJsonArray("programs") } +
                audio().getAsJsonObject("schedules").entrySet().flatMap { it.value.asJsonArray })
                .map { it.asJsonObject }.firstOrNull { it.get("mediaUrl").asString == "{server}/${request.path}" }
            programme?.let { wave(it.get("seconds").asInt) }
        }

        // A channel's live stream: a sliding HLS playlist without end, its segments named by time.
        server.on("live/*") { request ->
            val channel = audio().getAsJsonArray("channels").map { it.asJsonObject }
                .firstOrNull { it.get("mediaUrl").asString == "{server}/${request.path}" } ?: return@on null
            val sequence = System.currentTimeMillis() / 1000 / SEGMENT
            buildString {
                append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:$SEGMENT\n#EXT-X-MEDIA-SEQUENCE:$sequence\n")
                for (i in 0 until 3) append("#EXTINF:$SEGMENT.0,\n${channel.get("id").asInt}-${sequence + i}.ts\n")
            }
        }
    }

    private fun wave(seconds: Int): ByteArray {
        val size = seconds * BYTE_RATE
        val out = ByteArrayOutputStream()
        fun text(s: String) = out.write(s.toByteArray(Charsets.US_ASCII))
        fun int(value: Int, bytes: Int) = (0 until bytes).forEach { out.write((value shr (8 * it)) and 0xFF) }
        text("RIFF"); int(36 + size, 4); text("WAVE")
        text("fmt "); int(16, 4); int(1, 2); int(1, 2); int(BYTE_RATE, 4); int(BYTE_RATE, 4); int(1, 2); int(8, 2)
        text("data"); int(size, 4)
        out.write(ByteArray(size) { 0x80.toByte() })
        return out.toByteArray()
    }
}
