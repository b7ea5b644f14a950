/*
 * Starts the library's Koin container and checks that it is usable. The main dispatcher it binds
 * must run work, and every concrete use case class with a no-argument constructor must be
 * creatable without a missing definition. Koin is stopped after each test so the next start begins
 * from an empty context.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.endpoint.QueryApi
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.koin.core.context.stopKoin
import org.koin.core.error.NoDefinitionFoundException
import java.io.File
import java.lang.reflect.Modifier
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class InitKoinTest {

    @AfterTest
    fun stop() = stopKoin()

    @Test
    fun theStartProvidesAMainDispatcherThatRunsWork() {
        val koin = initKoin().koin
        val main = koin.get<MainCoroutineDispatcher>(DispatcherQualifier.main)
        // Running 40 + 2 on the bound main dispatcher and getting 42 shows it accepts and
        // completes work.
        assertEquals(42, runBlocking { withContext(main) { 40 + 2 } })
        koin.get<QueryApi>() // bound by parseModule (its remote storages need Realm, x86 only)
    }

    // Realm-backed (the repositories open the local database): x86-64 Linux only.
    @Test
    fun afterTheStartEveryUseCaseCanBeCreated() {
        startLibrary()
        val pkg = "com.fentatec.neuromultiplatform.domain.usecases"
        // The main classes' folder: the test classes hold packages of the same names.
        val root = File(QueryApi::class.java.protectionDomain.codeSource.location.toURI()).resolve(pkg.replace('.', '/'))
        // Only concrete classes with a no-argument constructor are kept, since the check builds
        // them through that constructor. Subdirectories in the path become dots in the class name.
        val classes = root.walk().filter { it.name.endsWith("UseCase.class") }
            .map { Class.forName(pkg + "." + it.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.'), false, javaClass.classLoader) }
            .filter { !it.isInterface && !Modifier.isAbstract(it.modifiers) && it.constructors.any { c -> c.parameterCount == 0 } }
            .toList()
        // Guards against the walk finding nothing, which would let the empty-missing check pass
        // with no classes checked.
        assertTrue(classes.size > 100)
        val missing = classes.filter { c ->
            val error = runCatching { c.getConstructor().newInstance() }.exceptionOrNull()
            // A failed construction counts as missing only when a NoDefinitionFoundException
            // appears somewhere in its cause chain. Other errors are not reported here.
            generateSequence(error) { it.cause }.any { it is NoDefinitionFoundException }
        }
        assertEquals(emptyList(), missing.map { it.simpleName })
    }
}
