// Part of the news server stand-in (see NewsServer): the home tab's lanes and paged news lists over the catalogue of content items.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * The home tab's feeds over stubs/data/feed.json: "items" is the catalogue of content items,
 * "lanes" the lanes of each lane category and "lists" the paged news of each list category, both
 * naming items by id.
 */
object FeedRoutes : Routes {

    private fun feed(server: NewsServer): JsonObject = server.seed["feed"] ?: JsonObject()

    /** The catalogue items with these ids, in the order given; unknown ids are left out. */
    private fun items(server: NewsServer, ids: JsonArray?): JsonArray {
        val byId = feed(server).getAsJsonArray("items")?.associateBy { it.asJsonObject.get("id").asInt } ?: emptyMap()
        val result = JsonArray()
        ids?.forEach { id -> byId[id.asInt]?.let { result.add(it.deepCopy()) } }
        return result
    }

    override fun register(server: NewsServer) {
        // The lanes of a category, each with its items; a category without lanes has none.
        server.on("navi/naviLaneList") { request ->
            val lanes = feed(server).getAsJsonObject("lanes")?.getAsJsonArray(request.int("id").toString()) ?: JsonArray()
            val result = JsonArray()
            lanes.forEach { element ->
                val lane = element.asJsonObject.deepCopy()
                lane.add("data", items(server, lane.remove("items")?.asJsonArray))
                result.add(lane)
            }
            NewsServer.ok(result)
        }
        // One page (from 1) of a category's news; the top items come with the first page only,
        // and a page past the end is empty.
        server.on("navi/naviDetailList") { request ->
            val list = feed(server).getAsJsonObject("lists")?.getAsJsonObject(request.int("id").toString())
            val pageSize = feed(server).get("pageSize")?.asInt ?: 10
            val page = request.int("page", 1)
            val all = items(server, list?.getAsJsonArray("items"))
            val data = JsonArray()
            for (i in (page - 1) * pageSize until minOf(page * pageSize, all.size())) if (i >= 0) data.add(all[i])
            val news = JsonObject()
            news.add("top", if (page == 1) items(server, list?.getAsJsonArray("top")) else JsonArray())
            news.add("data", data)
            NewsServer.ok(news)
        }
        // A picture the seed names: a small image of one colour, which follows from its path.
        server.on("pic/*") { request ->
            val image = BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply {
                color = Color.getHSBColor((request.path.hashCode() and 0xFFFF) / 65536f, 0.6f, 0.8f)
                fillRect(0, 0, image.width, image.height)
            }
            ByteArrayOutputStream().also { ImageIO.write(image, request.path.substringAfterLast('.'), it) }.toByteArray()
        }
        // The web page of a catalogue item (an ad's page): its title.
        server.on("ad/*") { request ->
            val item = feed(server).getAsJsonArray("items")?.map { it.asJsonObject }
                ?.firstOrNull { it.get("url").asString == "{server}/${request.path}" } ?: return@on null
            "<html><body><h1>${item.get("title").asString}</h1></body></html>"
        }
    }
}
