/*
 * Registers four singleton coroutine dispatchers in Koin, each under its own DispatcherQualifier,
 * so consumers pick one by qualifier. The two main-thread dispatchers are typed as
 * MainCoroutineDispatcher.
 */
package com.fentatec.neuromultiplatform.di

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import org.koin.core.module.Module
import org.koin.dsl.module

val coroutineDispatchersModule: Module = module {

    single<CoroutineDispatcher>(
        qualifier = DispatcherQualifier.default
    ) { Dispatchers.Default }

    single<CoroutineDispatcher>(
        qualifier = DispatcherQualifier.io
    ) { Dispatchers.IO }

    // The immediate dispatcher runs the work right away when the caller is already on the main
    // thread.
    single<MainCoroutineDispatcher>(
        qualifier = DispatcherQualifier.immediate
    ) { Dispatchers.Main.immediate }

    single<MainCoroutineDispatcher>(
        qualifier = DispatcherQualifier.main
    ) { Dispatchers.Main }

}
