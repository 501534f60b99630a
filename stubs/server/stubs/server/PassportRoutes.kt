// Part of the news server stand-in (see NewsServer): the passport server: accounts, sessions, codes and profiles.
// Every call carries its JSON in the query value "param", AES-encrypted with the setting
// "passport.key" that the app's AesCipher reads too (a fresh random key is set at start when none
// is given); each reply is the encrypted JSON of a state, a message and the call's fields. Users,
// sessions, codes and the mails that carry them live in memory, seeded from passport.json.
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.random.Random

object PassportRoutes : Routes {

    class User(val id: String, var login: String, var password: String, var nickname: String, var headiconUrl: String = "", var email: String = "")

    /** A verification code as sent: to whom, for which purpose (PinType raw value), the code. */
    data class Mail(val to: String, val type: String, val code: String)

    class Passport {
        val users = ArrayList<User>()
        val sessions = HashMap<String, User>()
        val codes = HashMap<Pair<String, String>, String>()
        val outbox = ArrayList<Mail>()
        val avatars = HashMap<String, ByteArray>()
    }

    /** The passport's state in the server: reset with it, seeded from passport.json. */
    fun passport(server: NewsServer): Passport = server.state.getOrPut("passport") {
        Passport().apply {
            server.seed["passport"]?.getAsJsonArray("users")?.forEach {
                val u = it.asJsonObject
                val login = u.get("email").asString
                users.add(User(UUID.randomUUID().toString(), login, u.get("password").asString, u.get("nickname").asString, email = login))
            }
        }
    } as Passport

    private val email = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

    override fun register(server: NewsServer) {
        if (System.getProperty("passport.key") == null) {
            System.setProperty("passport.key", UUID.randomUUID().toString().replace("-", ""))
        }

        fun on(servlet: String, handler: (Passport, JsonObject) -> Map<String, Any?>) {
            server.on("chinaapi/$servlet") { request ->
                val param = request.query["param"]
                val json = try { JsonParser.parseString(crypt(Cipher.DECRYPT_MODE, param ?: "")).asJsonObject } catch (e: Exception) { null }
                encrypt(server, if (json == null) result("7") else if (!json.has("phoneInfo")) result("9") else handler(passport(server), json))
            }
        }

        on("appUserRegisterServlet") { p, json ->
            val phone = json.text("phoneNumber")
            val mail = json.text("email")
            val login = phone.ifEmpty { mail }
            val password = json.text("password")
            when {
                login.isEmpty() -> result("2")
                phone.isEmpty() && !email.matches(mail) -> result("6")
                p.users.any { it.login == login } -> result("-1", message = "This user name already exists")
                password.length < 6 -> result("-3")
                phone.isNotEmpty() && p.codes.remove(phone to "1").let { it == null || it != json.text("verifyCode") } -> result("4")
                else -> {
                    val user = User(UUID.randomUUID().toString(), login, password, login.substringBefore("@"), email = mail)
                    p.users.add(user)
                    result("0", "session" to newSession(p, user))
                }
            }
        }

        on("appUserLogonServlet") { p, json ->
            val login = json.text("phoneNumber").ifEmpty { json.text("email") }
            val user = p.users.firstOrNull { it.login == login }
            when {
                login.isEmpty() -> result("3")
                json.text("password").isEmpty() -> result("2")
                user == null || user.password != json.text("password") -> result("15", message = "Wrong user name or password")
                else -> result("0", "session" to newSession(p, user), "nickname" to user.nickname, "headiconUrl" to user.headiconUrl)
            }
        }

        on("appThe3UserLogonServlet") { p, json ->
            val login = json.text("from") + ":" + json.text("userID")
            when {
                json.text("from").isEmpty() -> result("15")
                json.text("userID").isEmpty() -> result("5")
                json.text("nickname").isEmpty() -> result("18")
                json.text("headiconUrl").isEmpty() -> result("19")
                else -> {
                    val user = p.users.firstOrNull { it.login == login }
                        ?: User(UUID.randomUUID().toString(), login, "", json.text("nickname"), json.text("headiconUrl")).also { p.users.add(it) }
                    result("0", "session" to newSession(p, user), "nickname" to user.nickname, "headiconUrl" to user.headiconUrl)
                }
            }
        }

        on("appGetUserInfoServlet") { p, json ->
            val user = p.sessions[json.text("session")] ?: return@on result("2")
            result("0", "userInfo" to mapOf("username" to user.login, "nickname" to user.nickname, "email" to user.email, "headiconURL" to user.headiconUrl))
        }

        // A code goes to the email or phone; one to reset a password ("3") only to a known account.
        on("appSendCheckCodeServlet") { p, json ->
            val to = json.text("email").ifEmpty { json.text("phoneNumber") }
            val type = json.text("type")
            when {
                to.isEmpty() || type.isEmpty() -> result("11")
                type == "3" && p.users.none { it.login == to } -> result("-1")
                else -> {
                    val code = "%06d".format(Random.nextInt(1_000_000))
                    p.codes[to to type] = code
                    p.outbox.add(Mail(to, type, code))
                    println("Passport stand-in: code $code sent to $to")
                    result("0")
                }
            }
        }

        on("appModifyEmailPasswordServlet") { p, json ->
            val user = p.users.firstOrNull { it.login == json.text("email") }
            val password = json.text("newPassword")
            when {
                json.text("email").isEmpty() -> result("3")
                password.isEmpty() -> result("4")
                user == null -> result("1")
                p.codes[user.login to "3"] != json.text("verifyCode") -> result("-2", message = "Wrong verification code")
                password.length < 6 -> result("-3")
                else -> {
                    p.codes.remove(user.login to "3")
                    user.password = password
                    result("0")
                }
            }
        }

        // The nickname comes as \uXXXX sequences when paramEncode is "unicode".
        on("appModefyUserNameServlet") { p, json ->
            val user = p.sessions[json.text("session")]
            var nickname = json.text("nickname")
            if (json.text("paramEncode") == "unicode") {
                nickname = Regex("\\\\u([0-9a-fA-F]{4})").replace(nickname) { it.groupValues[1].toInt(16).toChar().toString() }
            }
            when {
                json.text("session").isEmpty() -> result("6")
                user == null -> result("3")
                nickname.isEmpty() -> result("4")
                p.users.any { it !== user && it.nickname == nickname } -> result("2")
                else -> {
                    user.nickname = nickname
                    result("0")
                }
            }
        }

        on("appUserLogoutServlet") { p, json ->
            if (p.sessions.remove(json.text("session")) == null) result("2") else result("0")
        }

        on("app/user/del") { p, json ->
            val user = p.sessions[json.text("session")] ?: return@on result("2")
            p.users.remove(user)
            p.sessions.values.removeAll { it === user }
            result("0")
        }

        // The avatar upload: a multipart form with the image in "headiconURL" and the JSON in "param".
        server.on("chinaapi/appModefyUserInfoServlet") { request ->
            val parts = multipart(request)
            val p = passport(server)
            val json = try { JsonParser.parseString(crypt(Cipher.DECRYPT_MODE, String(parts["param"] ?: ByteArray(0)))).asJsonObject } catch (e: Exception) { null }
            val image = parts["headiconURL"]
            val user = json?.let { p.sessions[it.text("session")] }
            encrypt(server, when {
                json == null -> result("7")
                user == null -> result("2")
                image == null || image.isEmpty() -> result("17")
                else -> {
                    p.avatars[user.id] = image
                    user.headiconUrl = "${server.baseUrl}/chinaapi/avatar/${user.id}"
                    result("0")
                }
            })
        }
        server.on("chinaapi/avatar/*") { request -> passport(server).avatars[request.path.substringAfterLast("/")] }

        // The news API's join of the temporary user with the passport account just signed in.
        server.on("user/synUser") { request ->
            if (passport(server).sessions.containsKey(request.string("passportSession"))) NewsServer.ok(null)
            else NewsServer.fail("invalid passport session")
        }
    }

    private fun JsonObject.text(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    private fun result(state: String, vararg fields: Pair<String, Any?>, message: String = if (state == "0") "success" else "refused"): Map<String, Any?> =
        mapOf("state" to state, "message" to message) + fields

    private fun newSession(p: Passport, user: User): String = UUID.randomUUID().toString().also { p.sessions[it] = user }

    private fun crypt(mode: Int, text: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(mode, SecretKeySpec(System.getProperty("passport.key").toByteArray(Charsets.UTF_8), "AES"))
        return if (mode == Cipher.ENCRYPT_MODE) Base64.getEncoder().encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
        else String(cipher.doFinal(Base64.getDecoder().decode(text)), Charsets.UTF_8)
    }

    private fun encrypt(server: NewsServer, reply: Map<String, Any?>): String = crypt(Cipher.ENCRYPT_MODE, server.gson.toJson(reply))

    /** The parts of a multipart form by name. */
    private fun multipart(request: Request): Map<String, ByteArray> {
        val boundary = request.contentType.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) return emptyMap()
        val text = String(request.body, Charsets.ISO_8859_1)
        return text.split("--$boundary").mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }.toMap()
    }
}
