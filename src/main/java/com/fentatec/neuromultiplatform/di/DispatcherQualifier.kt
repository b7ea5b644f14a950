/*
 * Holds four named Koin qualifiers so that several bindings of one type can be declared and
 * injected separately.
 */
package com.fentatec.neuromultiplatform.di

import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

object DispatcherQualifier {
    /**
     * A lookup matches only if its qualifier carries this same name string.
     */
    val io: Qualifier = named("IODispatcher")
    val default: Qualifier = named("DefaultDispatcher")
    val immediate: Qualifier = named("ImmediateDispatcher")
    val main: Qualifier = named("MainDispatcher")
}
