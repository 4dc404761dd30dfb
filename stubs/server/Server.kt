// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: StandInServer (start/stop on 127.0.0.1, data access for tests), the Ktor module and main().
package standin

import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import java.nio.file.Path
import java.util.concurrent.CountDownLatch

const val HOST = "127.0.0.1"

/**
 * Loads [seed] into memory at construction; [data] is the live in-memory state
 * (accounts, sessions, smsOutbox, issuedQrs, update, parentDevices, confirmedNotifications) that the endpoints read and change.
 */
class StandInServer(seed: Path = Path.of("stubs/server/seed.json")) {
    val data: Store = Store.load(seed)
    private var server: EmbeddedServer<*, *>? = null

    /** Starts on 127.0.0.1:[port] (0 = any free port) and returns the actual port. */
    @Synchronized
    fun start(port: Int = 0): Int {
        check(server == null) { "already started" }
        val s = embeddedServer(CIO, port = port, host = HOST) { standInModule(data) }
        s.start(wait = false)
        server = s
        return runBlocking { s.engine.resolvedConnectors().first().port }
    }

    @Synchronized
    fun stop() {
        server?.stop(100, 1000)
        server = null
    }
}

fun Application.standInModule(store: Store) {
    install(ContentNegotiation) {
        json(Json { ignoreUnknownKeys = true; encodeDefaults = true })
    }
    installErrorHandling()
    routing {
        authRoutes(store)
        studentRoutes(store)
        reportsRoutes(store)
        reports2Routes(store)
        salariesRoutes(store)
        parentRoutes(store)
        staffVendingRoutes(store)
        parentNotificationRoutes(store)
        updateRoutes(store)
        cmsRoutes(store)
        invoiceRoutes(store)
        smsRoutes(store)
        timetableRoutes(store)
        dashboardRoutes(store)
        dcoinRoutes(store)
        referenceRoutes(store)
        usersRoutes(store)
        classesRoutes(store)
        studentsRoutes(store)
        teacherRoutes(store)
    }
}

/** Port: first argument, else system property or environment variable PORT, else 8080. */
fun main(args: Array<String>) {
    val port = (args.firstOrNull() ?: System.getProperty("PORT") ?: System.getenv("PORT"))?.toInt() ?: 8080
    val server = StandInServer()
    val actual = server.start(port)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("Stand-in server listening on http://$HOST:$actual")
    CountDownLatch(1).await()
}
