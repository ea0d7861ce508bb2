// Stand-in for the app's backend server (it can't be had here): a small HTTP server on loopback that
// answers every call of the app's net service from its own in-memory users, sign days and balances.
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDate
import java.util.UUID

object Backend {
    class Account(val id: Long, val name: String) {
        var red = 0L
        var coins = 0L
        var signed = 0
        var lastSign: LocalDate? = null
        var invitedBy: Long? = null
        val claims = mutableMapOf<String, Int>()
    }

    private class Task(val code: String, val red: Long, val coins: Long)

    /** The coins of each sign day. */
    val signPoints = listOf(100L, 200L, 300L, 500L, 800L, 1000L)
    private val catalog = listOf(Task("DVR0001", 50, 300), Task("VC0002", 30, 200), Task("DVT0001", 80, 500), Task("DVQ0001", 20, 100))
    private const val DAILY_CLAIMS = 3

    private val gson = Gson()
    private var server: HttpServer? = null
    private var nextId = 10001L

    /** Accounts by WeChat login code, sessions by token, and the account of a device that is not logged in. */
    val accounts = mutableMapOf<String, Account>()
    val sessions = mutableMapOf<String, Account>()
    var guest = Account(0, "guest")
        private set
    val reports = mutableListOf<String>()
    private val claimedTids = mutableSetOf<String>()

    /** While false every call answers 503, as a backend that is down. */
    var up = true

    /** Starts the server once and gives its base URL. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        server = running
        return "http://127.0.0.1:${running.address.port}/"
    }

    @Synchronized
    fun reset() {
        accounts.clear()
        sessions.clear()
        reports.clear()
        claimedTids.clear()
        guest = Account(0, "guest")
        up = true
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val text = exchange.requestBody.reader().readText()
        val body: Map<*, *> = if (text.isBlank()) emptyMap<String, Any>() else gson.fromJson(text, Map::class.java)
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to java.net.URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val token = exchange.requestHeaders.getFirst("token")
        val (code, data) = if (up) answer(exchange.requestURI.path, body, query, token) else 503 to null
        val bytes = gson.toJson(mapOf("code" to code, "msg" to if (code == 0) "ok" else "error", "data" to data)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (code == 503) 503 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(path: String, body: Map<*, *>, query: Map<String, String>, token: String?): Pair<Int, Any?> {
        val user = sessions[token]
        val account = user ?: guest
        return when (path) {
            "/user/login" -> {
                val wxCode = body["code"] as? String
                if (wxCode.isNullOrBlank()) return 401 to null
                val found = accounts.getOrPut(wxCode) { Account(nextId, "用户${nextId++}") }
                val newToken = UUID.randomUUID().toString()
                sessions[newToken] = found
                0 to userJson(found, newToken)
            }
            "/user/info" -> if (user == null) 401 to null else 0 to userJson(user, token)
            "/user/logout" -> 0 to sessions.remove(token)?.id
            "/user/unregister" -> {
                if (user == null) return 401 to null
                accounts.values.remove(user)
                sessions.values.removeAll { it == user }
                0 to user.id
            }
            "/user/invitation" -> {
                val inviter = accounts.values.find { it.id.toString() == body["invitationCode"] }
                if (user == null || inviter == null || inviter == user || user.invitedBy != null) return 1 to null
                user.invitedBy = inviter.id
                0 to inviter.id
            }
            "/sign/info" -> 0 to signInfo(account)
            "/sign" -> {
                val day = (body["day"] as? Number)?.toInt()
                if (day == null || day != dueDay(account)) return 1 to null
                account.signed++
                account.lastSign = LocalDate.now()
                account.coins += signPoints[day - 1]
                0 to signInfo(account)
            }
            "/tasks" -> 0 to catalog.map { taskJson(account, it, it.coins) }
            "/reward/max" -> {
                val task = catalog.find { it.code == query["taskCode"] } ?: return 1 to null
                0 to taskJson(account, task, task.coins * 2)
            }
            "/reward", "/reward/receive" -> {
                val task = catalog.find { it.code == body["taskCode"] } ?: return 1 to null
                val amount = ((body["amount"] ?: body["baseAmount"]) as? Number)?.toLong() ?: task.red
                val tid = body["tid"] as? String
                if (amount <= 0 || tid != null && !claimedTids.add(tid)) return 1 to null
                account.red += amount
                account.claims.merge(task.code, 1, Int::plus)
                0 to mapOf("redAmount" to amount, "coinAmount" to 0)
            }
            "/report" -> {
                reports.add("${body["event"]}:${(body["value"] as? Number)?.toLong()}")
                0 to null
            }
            else -> 404 to null
        }
    }

    /** The day that may be signed now: the next one, once a day, or none (0) when all are signed. */
    private fun dueDay(account: Account) =
        if (account.lastSign == LocalDate.now() || account.signed >= signPoints.size) 0 else account.signed + 1

    private fun signInfo(account: Account) = mapOf(
        "signed" to account.signed,
        "total" to signPoints.size,
        "tasks" to signPoints.mapIndexed { i, point ->
            mapOf(
                "day" to i + 1, "point" to point, "signedDays" to account.signed,
                "signed" to (i < account.signed), "available" to (i + 1 == dueDay(account))
            )
        }
    )

    private fun taskJson(account: Account, task: Task, coins: Long) =
        mapOf("code" to task.code, "coins" to coins, "done" to ((account.claims[task.code] ?: 0) >= DAILY_CLAIMS))

    private fun userJson(account: Account, token: String?) =
        mapOf("id" to account.id, "name" to account.name, "avatar" to "", "token" to token)
}
