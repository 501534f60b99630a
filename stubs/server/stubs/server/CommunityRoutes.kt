// Part of the news server stand-in (see NewsServer): the community server: posts, uploads, likes and counters.
package stubs.server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CommunityRoutes : Routes {

    /** One part of a multipart form: a text field, or a file with its name and bytes. */
    class Part(val name: String, val fileName: String?, val bytes: ByteArray) {
        val text: String get() = String(bytes, Charsets.UTF_8)
    }

    /** One post as the server keeps it; owner is the passport login of the user who posted it. */
    class Post(
        val contentId: Int, val owner: String, var userName: String, var userAvatar: String?,
        var title: String, var contentText: String, var filePaths: List<String>, val createdTime: String,
        var likeNum: Int = 0, var hot: Int = 0, var commentsNum: Int = 0
    ) {
        val likedBy = HashSet<String>()

        fun item(): Map<String, Any?> = mapOf(
            "contentId" to contentId, "title" to title, "contentText" to contentText, "filePaths" to filePaths,
            "userAvatar" to userAvatar, "userName" to userName, "likeNum" to likeNum, "collectNum" to 0,
            "createdTime" to createdTime, "hot" to hot, "state" to 0, "commentsNum" to commentsNum
        )

        fun detail(): Map<String, Any?> = mapOf(
            "contentId" to contentId, "userId" to owner.hashCode(), "likeNum" to likeNum, "collectNum" to 0, "state" to 0,
            "files" to filePaths, "isVideo" to if (filePaths.any { isVideo(it) }) 1 else 0,
            "userName" to userName, "userAvatar" to (userAvatar ?: ""), "createTime" to createdTime,
            "title" to title, "content" to contentText
        )
    }

    private class Store(val posts: MutableList<Post>, val files: MutableMap<String, ByteArray>, var nextId: Int)

    override fun register(server: NewsServer) {
        // The public list and the signed-in user's own posts, newest first, in pages
        server.on("esplanade/query/getContent") { request -> page(store(server).posts, form(request)) }
        server.on("esplanade/query/getUserContent") { request ->
            val form = form(request)
            val user = user(server, form["session"]?.text)
            if (user == null) fail("please sign in") else page(store(server).posts.filter { it.owner == user.login }, form)
        }
        // One post by its id, the last segment of the path
        server.on("esplanade/query/*") { request ->
            val post = store(server).posts.find { it.contentId.toString() == request.path.substringAfterLast('/') }
            if (post == null) fail("no such post") else ok(post.detail())
        }
        // The files of the posts, as they were uploaded
        server.on("esplanade/files/*") { request -> store(server).files[request.path.substringAfterLast('/')] }

        server.on("esplanade/uploadContent") { request ->
            val parts = parts(request)
            val form = parts.associateBy { it.name }
            val user = user(server, form["session"]?.text)
            val title = form["title"]?.text ?: ""
            when {
                user == null -> fail("please sign in")
                title.isBlank() -> fail("the title is empty")
                else -> {
                    val store = store(server)
                    val post = Post(store.nextId++, user.login, user.nickname, user.headiconUrl, title, form["content"]?.text ?: "",
                        saveFiles(server, store, parts), SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date()))
                    store.posts.add(0, post)
                    ok(post.contentId.toString(), "Posted")
                }
            }
        }
        // New title and text; the files are the kept paths (imgPaths) and any new uploads
        server.on("esplanade/updateContent") { request ->
            val parts = parts(request)
            val form = parts.associateBy { it.name }
            val store = store(server)
            owned(server, form) { post ->
                post.title = form["title"]?.text ?: post.title
                post.contentText = form["content"]?.text ?: post.contentText
                val kept = form["imgPaths"]?.text?.split(",")?.filter { it.isNotEmpty() }
                if (kept != null || parts.any { it.fileName != null }) {
                    post.filePaths = (kept ?: emptyList()) + saveFiles(server, store, parts)
                }
                ok(null, "Saved")
            }
        }
        server.on("esplanade/deleteContent") { request ->
            val store = store(server)
            owned(server, form(request)) { post ->
                store.posts.remove(post)
                ok(null, "Deleted")
            }
        }
        // Like or take the like back; data tells whether the post is now liked
        server.on("esplanade/statistics/like") { request ->
            counted(server, form(request), needsSession = true) { post, login ->
                if (!post.likedBy.remove(login)) post.likedBy.add(login)
                post.likeNum = post.likedBy.size
                ok(if (post.likedBy.contains(login)) "1" else "0")
            }
        }
        server.on("esplanade/statistics/getLike") { request ->
            counted(server, form(request), needsSession = true) { post, login -> ok(if (post.likedBy.contains(login)) 1 else 0) }
        }
        server.on("esplanade/statistics/addComments") { request ->
            counted(server, form(request), needsSession = false) { post, _ -> post.commentsNum++; ok(null) }
        }
        server.on("esplanade/statistics/addHot") { request ->
            counted(server, form(request), needsSession = false) { post, _ -> post.hot++; ok(null) }
        }
    }

    fun ok(data: Any?, message: String = "success"): Map<String, Any?> = mapOf("code" to 200, "message" to message, "data" to data, "ok" to true)

    fun fail(message: String): Map<String, Any?> = mapOf("code" to 500, "message" to message, "data" to null, "ok" to false)

    private fun isVideo(path: String) = path.contains("mp4", true) || path.contains("mov", true)

    /** The posts of this run: the seeded ones at first (stubs/data/community.json). */
    private fun store(server: NewsServer): Store = server.state.getOrPut("community") {
        val posts = server.seed["community"]?.getAsJsonArray("posts")?.map { it.asJsonObject }?.map { p ->
            Post(p.get("contentId").asInt, p.get("owner").asString, p.get("userName").asString,
                p.get("userAvatar")?.asString, p.get("title").asString, p.get("contentText").asString,
                p.getAsJsonArray("filePaths").map { it.asString }, p.get("createdTime").asString,
                likeNum = 0, hot = p.get("hot")?.asInt ?: 0, commentsNum = p.get("commentsNum")?.asInt ?: 0)
        } ?: emptyList()
        Store(posts.toMutableList(), HashMap(), (posts.maxOfOrNull { it.contentId } ?: 0) + 1)
    } as Store

    /** pageIndex counts from 1; size is the page size asked for, as a paging server reports it. */
    private fun page(posts: List<Post>, form: Map<String, Part>): Map<String, Any?> {
        val size = form["pageSize"]?.text?.toIntOrNull() ?: 20
        val index = form["pageIndex"]?.text?.toIntOrNull() ?: 1
        val records = posts.drop((index - 1) * size).take(size).map { it.item() }
        return ok(mapOf("records" to records, "total" to posts.size, "size" to size, "current" to index,
            "pages" to (posts.size + size - 1) / size))
    }

    /** Runs the change on the post of contentId when the session's user is the one who posted it. */
    private fun owned(server: NewsServer, form: Map<String, Part>, change: (Post) -> Any?): Any? {
        val post = store(server).posts.find { it.contentId.toString() == form["contentId"]?.text }
        return when {
            post == null -> fail("no such post")
            user(server, form["session"]?.text)?.login != post.owner -> fail("not your post")
            else -> change(post)
        }
    }

    /** Runs the action on the post of contentId, with the login of the session's user ("" for none). */
    private fun counted(server: NewsServer, form: Map<String, Part>, needsSession: Boolean, action: (Post, String) -> Any?): Any? {
        val post = store(server).posts.find { it.contentId.toString() == form["contentId"]?.text }
        val user = user(server, form["session"]?.text)
        return when {
            post == null -> fail("no such post")
            needsSession && user == null -> fail("please sign in")
            else -> action(post, user?.login ?: "")
        }
    }

    /** Keeps the uploaded files and gives the addresses they are served at. */
    private fun saveFiles(server: NewsServer, store: Store, parts: List<Part>): List<String> =
        parts.filter { it.name == "contentFiles" && it.fileName != null }.map { part ->
            val name = "${store.nextId}_${store.files.size}_${part.fileName}"
            store.files[name] = part.bytes
            "${server.baseUrl}/esplanade/files/$name"
        }

    /** The passport user signed in with the session, or null. */
    private fun user(server: NewsServer, session: String?): PassportRoutes.User? = PassportRoutes.passport(server).sessions[session ?: ""]

    private fun form(request: Request): Map<String, Part> = parts(request).associateBy { it.name }

    /** The parts of a multipart/form-data body. */
    fun parts(request: Request): List<Part> {
        val boundary = request.contentType.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) return emptyList()
        // ISO-8859-1 keeps one char per byte, so file bytes come back unchanged
        val body = String(request.body, Charsets.ISO_8859_1)
        return body.split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { chunk ->
            val headerEnd = chunk.indexOf("\r\n\r\n")
            if (headerEnd < 0) return@mapNotNull null
            val headers = chunk.substring(0, headerEnd)
            val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: return@mapNotNull null
            val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: return@mapNotNull null
            val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            Part(name, fileName, chunk.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }
    }
}
