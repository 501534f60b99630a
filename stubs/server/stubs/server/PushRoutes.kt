// Part of the news server stand-in (see NewsServer): the statistics reports.
package stubs.server

object PushRoutes : Routes {

    /** One play-time report: the media type and the time the app sent. */
    class PlayTime(val mediaType: Int, val time: Int)

    /** The play-time reports received, per content id, oldest first. */
    @Suppress("UNCHECKED_CAST")
    fun playTimes(server: NewsServer): MutableMap<Int, MutableList<PlayTime>> =
        server.state.getOrPut("playTimes") { HashMap<Int, MutableList<PlayTime>>() } as MutableMap<Int, MutableList<PlayTime>>

    override fun register(server: NewsServer) {
        // A play-time report for one item; an item without an id is refused.
        server.on("detail/synTime") { request ->
            val id = request.int("id")
            if (id <= 0) NewsServer.fail("id missing")
            else synchronized(server.state) {
                val reports = playTimes(server).getOrPut(id) { ArrayList() }
                reports.add(PlayTime(request.int("mediaType"), request.int("time")))
                NewsServer.ok(mapOf("id" to id, "reports" to reports.size))
            }
        }
    }
}
