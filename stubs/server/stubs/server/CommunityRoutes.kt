// Part of the news server stand-in (see NewsServer): the community server: posts, uploads, likes and counters.
package stubs.server

object CommunityRoutes : Routes {
    override fun register(server: NewsServer) {
    }
}
