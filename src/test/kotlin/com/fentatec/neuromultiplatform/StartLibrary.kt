package com.fentatec.neuromultiplatform

import com.fentatec.neuromultiplatform.data.parse.backendSetting
import com.fentatec.neuromultiplatform.di.initKoin
import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Platform
import org.koin.core.Koin
import java.nio.file.Files

/**
 * Starts the library as its callers do, pointed at the stand-ins (the NEURO_* settings given to the
 * run, else their loopback defaults), with a new empty local database unless [realmDir] is given.
 * Tests stop it with stopKoin().
 */
fun startLibrary(realmDir: String = Files.createTempDirectory("realm").toString()): Koin {
    endTestJvmWithoutExitHandlers
    listOf(
        "NEURO_PARSE_URL" to "http://127.0.0.1:1337/parse/",
        "NEURO_STORE_URL" to "http://127.0.0.1:1338/graphql",
        "NEURO_ANALYTICS_URL" to "http://127.0.0.1:1339/",
    ).forEach { (name, default) -> System.setProperty(name, backendSetting(name, default)) }
    System.setProperty("NEURO_REALM_DIR", realmDir)
    return initKoin().koin
}

/**
 * The library's loops keep writing to Realm after a test; a Realm notification in flight when the
 * JVM exits deadlocks its exit (Realm's native exit handler joins a thread that waits for the
 * stopped JVM). Surefire has the results before the exit, so the test JVM ends by _exit(0), which
 * runs no native exit handler.
 */
private interface CLibrary : Library {
    fun _exit(status: Int)
}

private val endTestJvmWithoutExitHandlers: Unit by lazy {
    val libc = Native.load(Platform.C_LIBRARY_NAME, CLibrary::class.java)
    Runtime.getRuntime().addShutdownHook(Thread { libc._exit(0) })
}
