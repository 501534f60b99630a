// Part of the news server stand-in (see NewsServer): articles, lane pages, likes, favourites and history, and comments.
// The items themselves come from the feed's catalogue (feed.json "items"); content.json adds the
// article bodies, the lane pages and the first comments. Likes, favourites, history and comments
// are kept per session in the server's state.
package stubs.server

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ContentRoutes : Routes {

    private const val PAGE_SIZE = 20

    /** What this part keeps between requests. */
    class Store {
        /** "type:id" to the sessions that like it (type 0) or watch it (type 1). */
        val likes = HashMap<String, MutableSet<String>>()
        /** Per session its favourites as (favoriteId, item id), newest first. */
        val favorites = HashMap<String, MutableList<Pair<Int, Int>>>()
        var lastFavoriteId = 0
        /** Per session the items it has read, newest first. */
        val history = HashMap<String, MutableList<JsonObject>>()
        val comments = ArrayList<JsonObject>()
        /** Comment id to the sessions that liked it. */
        val dings = HashMap<Int, MutableSet<String>>()
        /** Session to the author number its comments carry. */
        val authors = HashMap<String, Int>()
    }

    override fun register(server: NewsServer) {
        fun store(): Store = server.state.getOrPut("content") {
            Store().apply {
                server.seed["content"]?.getAsJsonArray("comments")?.forEach { comments.add(it.asJsonObject.deepCopy()) }
            }
        } as Store

        fun content(): JsonObject = server.seed["content"] ?: JsonObject()

        fun items(): List<JsonObject> = server.seed["feed"]?.getAsJsonArray("items")?.map { it.asJsonObject } ?: emptyList()

        fun item(id: Int): JsonObject? = items().firstOrNull { it.get("id").asInt == id }

        fun text(o: JsonObject?, key: String): String = o?.get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

        fun page(list: List<JsonObject>, page: Int): List<JsonObject> =
            list.drop((maxOf(page, 1) - 1) * PAGE_SIZE).take(PAGE_SIZE)

        fun favoriteOf(session: String, id: Int): Pair<Int, Int>? = store().favorites[session]?.firstOrNull { it.second == id }

        // One article: the catalogue's item with its body, source and author, the video of a
        // video item, and whether this session keeps it as a favourite.
        server.on("detail/detailInfo") { request ->
            val id = request.int("id")
            val item = item(id) ?: return@on NewsServer.fail("no such content")
            val article = content().getAsJsonObject("articles")?.getAsJsonObject(id.toString())
            val body = article?.let { text(it, "content") } ?: "<p>${text(item, "content").ifEmpty { text(item, "title") }}</p>"
            val favorite = favoriteOf(request.session, id)
            NewsServer.ok(mapOf(
                "id" to id, "title" to text(item, "title"), "pic" to text(item, "pic"), "date" to text(item, "date"),
                "source" to (article?.let { text(it, "source") } ?: text(item, "category")),
                "author" to text(article, "author"),
                "content" to body,
                "videoUrl" to (article?.get("videoUrl")?.asString ?: if (item.get("type").asInt == 0) text(item, "url") else ""),
                "audioUrl" to text(article, "audioUrl"),
                "favorite" to if (favorite != null) 1 else 0, "favoriteId" to (favorite?.first ?: 0),
                "related" to emptyList<Any>()))
        }

        // A lane page: its picture and text (content.json) and its items, a page at a time; a lane
        // of the feed without a page of its own lists the feed's items.
        server.on("detail/detailList") { request ->
            val id = request.int("id")
            val lane = content().getAsJsonObject("lanes")?.getAsJsonObject(id.toString())
            val feedLane = server.seed["feed"]?.getAsJsonObject("lanes")?.entrySet()
                ?.flatMap { it.value.asJsonArray.map { lane -> lane.asJsonObject } }?.firstOrNull { it.get("id").asInt == id }
            val ids = (lane ?: feedLane)?.getAsJsonArray("items") ?: return@on NewsServer.fail("no such lane")
            NewsServer.ok(mapOf(
                "title" to text(feedLane ?: item(id), "title"), "pic" to text(lane, "pic"), "content" to text(lane, "content"),
                "data" to page(ids.mapNotNull { item(it.asInt) }, request.int("page", 1))))
        }

        // Likes (type 0) and live viewers (type 1): opType 0 adds this session, 1 removes it.
        server.on("detail/praise") { request ->
            val sessions = store().likes.getOrPut("${request.int("type")}:${request.int("id")}") { HashSet() }
            if (request.int("opType") == 0) sessions.add(request.session) else sessions.remove(request.session)
            NewsServer.ok(null)
        }
        server.on("detail/praiseNum") { request ->
            NewsServer.ok(mapOf("count" to (store().likes["${request.int("type")}:${request.int("newsId")}"]?.size ?: 0)))
        }

        // type 1 keeps the item id as a favourite and answers its favoriteId; type 0 removes the
        // favourite with that favoriteId.
        server.on("favorite/favorite") { request ->
            val id = request.int("id")
            val list = store().favorites.getOrPut(request.session) { ArrayList() }
            if (request.int("type") == 1) {
                if (item(id) == null) return@on NewsServer.fail("no such content")
                val favorite = favoriteOf(request.session, id) ?: Pair(++store().lastFavoriteId, id).also { list.add(0, it) }
                NewsServer.ok(mapOf("favoriteId" to favorite.first))
            } else {
                if (list.removeAll { it.first == id }) NewsServer.ok(mapOf("favoriteId" to id)) else NewsServer.fail("no such favourite")
            }
        }
        server.on("favorite/favoriteList") { request ->
            val type = request.data.get("type")?.asInt
            val favorites = (store().favorites[request.session] ?: emptyList<Pair<Int, Int>>()).mapNotNull { (favoriteId, id) ->
                item(id)?.deepCopy()?.apply { addProperty("favorite", 1); addProperty("favoriteId", favoriteId) }
            }.filter { type == null || it.get("type").asInt == type }
            NewsServer.ok(page(favorites, request.int("page", 1)))
        }
        server.on("favorite/favoriteNum") { request ->
            NewsServer.ok(mapOf("count" to (store().favorites[request.session]?.size ?: 0)))
        }

        // The items uploaded as read, each in turn becoming the newest, and read back newest first.
        server.on("history/updateHistory") { request ->
            val history = store().history.getOrPut(request.session) { ArrayList() }
            request.data.getAsJsonArray("items")?.forEach { uploaded ->
                val read = uploaded.asJsonObject
                history.removeAll { it.get("id").asInt == read.get("id").asInt }
                history.add(0, read)
            }
            NewsServer.ok(null)
        }
        server.on("history/historyList") { request -> NewsServer.ok(store().history[request.session] ?: emptyList<JsonObject>()) }

        // The comments of an item of a channel (1 news, 2 community posts), newest first.
        server.on("comment/commentList") { request ->
            val comments = store().comments.filter {
                it.get("newsId").asInt == request.int("id") && it.get("channel").asInt == request.int("channel", 1)
            }.sortedByDescending { it.get("id").asInt }
            NewsServer.ok(page(comments, request.int("page", 1)))
        }
        server.on("comment/addComment") { request ->
            val text = request.string("content")
            when {
                request.session.isEmpty() -> NewsServer.fail("require login")
                text.isBlank() -> NewsServer.fail("empty comment")
                else -> {
                    val store = store()
                    val user = passportUser(server, request.session)
                    store.comments.add(JsonObject().apply {
                        addProperty("id", (store.comments.maxOfOrNull { it.get("id").asInt } ?: 0) + 1)
                        addProperty("newsId", request.int("id"))
                        addProperty("channel", request.int("channel", 1))
                        addProperty("authorId", store.authors.getOrPut(request.session) { 1000 + store.authors.size })
                        addProperty("username", user?.nickname ?: "")
                        addProperty("avatar", user?.headiconUrl ?: "")
                        addProperty("content", text)
                        addProperty("time", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date()))
                        addProperty("likeNum", 0)
                    })
                    NewsServer.ok(null, "Comment posted")
                }
            }
        }
        // A comment is liked once per session.
        server.on("comment/addDing") { request ->
            val comment = store().comments.firstOrNull {
                it.get("id").asInt == request.int("commentId") && it.get("newsId").asInt == request.int("newsId")
            }
            val sessions = store().dings.getOrPut(request.int("commentId")) { HashSet() }
            when {
                request.session.isEmpty() -> NewsServer.fail("require login")
                comment == null -> NewsServer.fail("no such comment")
                !sessions.add(request.session) -> NewsServer.fail("already liked")
                else -> {
                    comment.addProperty("likeNum", comment.get("likeNum").asInt + 1)
                    NewsServer.ok(null, "Liked")
                }
            }
        }
    }

    /** The passport account this session signed in as, if any. */
    private fun passportUser(server: NewsServer, session: String): PassportRoutes.User? = PassportRoutes.passport(server).sessions[session]
}
