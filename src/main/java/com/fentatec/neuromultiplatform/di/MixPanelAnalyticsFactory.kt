/*
 * Turns a Koin lookup of MixPanelAnalytics into a new MixPanelAnalytics wired to the analytics
 * endpoint and the session token store found in the requesting scope. As an object it holds no
 * state of its own.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.core.MixPanelAnalytics
import com.fentatec.neuromultiplatform.data.parse.core.ParseSessionTokenStorage
import com.fentatec.neuromultiplatform.data.parse.endpoint.MixPanelAnalyticsApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for MixPanelAnalytics. It resolves both dependencies from the scope and ignores
 * lookup parameters.
 */
object MixPanelAnalyticsFactory : Function2<Scope, ParametersHolder, MixPanelAnalytics> {
    /**
     * Both lookups pass null parameters, so values given to this lookup never reach the
     * dependencies; a missing binding for either type makes get throw before anything is
     * constructed.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): MixPanelAnalytics = MixPanelAnalytics(
            mixPanelAnalyticsApi = scope.get(
                clazz = MixPanelAnalyticsApi::class,
                qualifier = null,
                parameters = null
            ),
            parseSessionTokenStorage = scope.get(
                clazz = ParseSessionTokenStorage::class,
                qualifier = null,
                parameters = null
            )
        )
}
