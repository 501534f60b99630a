// Part of the news server stand-in (see NewsServer): the start of the app.
package stubs.server

object StartRoutes : Routes {
    override fun register(server: NewsServer) {
        // The launch ad for this screen size: the seeded ad, or none when the seed has none.
        server.on("app/start") { request ->
            val ad = server.seed["start"]?.getAsJsonObject("splash")
            if (ad == null || request.int("width") <= 0 || request.int("height") <= 0) NewsServer.ok(null)
            else NewsServer.ok(ad)
        }
        server.on("app/getTheme") { NewsServer.ok(mapOf("theme" to (server.seed["start"]?.get("theme")?.asString ?: "default"))) }
        server.on("app/getDate") { request ->
            val format = request.string("format").ifEmpty { "yyyyMMdd" }
            NewsServer.ok(mapOf("time" to java.text.SimpleDateFormat(format, java.util.Locale.CHINA).format(java.util.Date())))
        }
        // The categories of one level; level 2 holds those under the category whose id is given.
        server.on("navi/naviList") { request ->
            val level = request.int("level")
            val parent = request.int("id")
            val categories = server.seed["start"]?.getAsJsonArray("categories")?.map { it.asJsonObject }
                ?.filter { it.get("level").asInt == level && (level == 1 || it.get("parent").asInt == parent) }
            NewsServer.ok(categories ?: emptyList<Any>())
        }
    }
}
