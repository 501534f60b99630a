// Part of the news server stand-in (see NewsServer): the home tab's categories, lanes and news lists, and the live room's counts.
package stubs.server

object FeedRoutes : Routes {
    override fun register(server: NewsServer) {
    }
}
