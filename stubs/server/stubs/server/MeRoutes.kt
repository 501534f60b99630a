// Part of the news server stand-in (see NewsServer): notifications and what the Me tab's screens read.
package stubs.server

object MeRoutes : Routes {
    override fun register(server: NewsServer) {
    }
}
