package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.endpoint.QueryApi
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.koin.core.context.stopKoin
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals

class InitKoinTest {

    @AfterTest
    fun stop() = stopKoin()

    @Test
    fun theStartProvidesAMainDispatcherThatRunsWork() {
        val koin = initKoin().koin
        val main = koin.get<MainCoroutineDispatcher>(DispatcherQualifier.main)
        assertEquals(42, runBlocking { withContext(main) { 40 + 2 } })
        koin.get<QueryApi>() // bound by parseModule (its remote storages need Realm, x86 only)
    }
}
