// Part of the news server stand-in (see NewsServer): articles, lane pages, search, likes, favourites and history, and comments.
package stubs.server

object ContentRoutes : Routes {
    override fun register(server: NewsServer) {
    }
}
