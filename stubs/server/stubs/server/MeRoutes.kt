// Part of the news server stand-in (see NewsServer): notifications and what the Me tab's screens read.
package stubs.server

object MeRoutes : Routes {

    /** Items per page of a paged list, as the app's lists expect. */
    private const val PAGE_SIZE = 20

    override fun register(server: NewsServer) {
        // The push messages sent so far (the seeded ones, newest first), one page at a time.
        server.on("pushMsg/msgList") { request ->
            val messages = server.seed["me"]?.getAsJsonArray("notifications")?.toList() ?: emptyList()
            NewsServer.ok(page(messages, request.int("page", 1)))
        }
        // The feed's catalogued items whose title holds the keyword, whatever its case; a blank
        // keyword finds nothing.
        server.on("detail/search") { request ->
            val keyword = request.string("keyword").trim()
            val items = server.seed["feed"]?.getAsJsonArray("items")?.map { it.asJsonObject } ?: emptyList()
            NewsServer.ok(if (keyword.isEmpty()) emptyList() else items.filter { it.get("title").asString.contains(keyword, ignoreCase = true) })
        }
    }

    private fun <T> page(list: List<T>, page: Int): List<T> =
        list.drop((page.coerceAtLeast(1) - 1) * PAGE_SIZE).take(PAGE_SIZE)
}
