// Part of the news server stand-in (see NewsServer): live channels, schedules and programme columns.
package stubs.server

object AudioRoutes : Routes {
    override fun register(server: NewsServer) {
    }
}
