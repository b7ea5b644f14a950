package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.app.getPlatform
import com.fentatec.neuromultiplatform.infrastructure.sentry.SentrySetup
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.dsl.KoinAppDeclaration

/**
 * The library's start: callers run it once, then create the use cases, which take what they need
 * from Koin.
 */
fun initKoin(appDeclaration: KoinAppDeclaration = {}): KoinApplication = startKoin {
    getPlatform().let { SentrySetup.init(it.type.name, it.architecture) }
    appDeclaration()
    modules(coroutineDispatchersModule, parseModule, databaseModule, repositoryModule)
}
