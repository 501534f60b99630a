// Part of the news server stand-in (see NewsServer): the statistics reports.
package stubs.server

object PushRoutes : Routes {
    override fun register(server: NewsServer) {
    }
}
