// Part of the news server stand-in (see NewsServer): the passport server: accounts, sessions, codes and profiles.
package stubs.server

object PassportRoutes : Routes {
    override fun register(server: NewsServer) {
    }
}
