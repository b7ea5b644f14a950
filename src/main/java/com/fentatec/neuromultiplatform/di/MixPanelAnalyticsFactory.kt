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
object MixPanelAnalyticsFactory : Function2<@ParameterName(name = "\$this\$single") Scope, @ParameterName(name = "it") ParametersHolder, MixPanelAnalytics> {
    override fun invoke(
        single: Scope,
        it: ParametersHolder,
    ): MixPanelAnalytics = MixPanelAnalytics(
            mixPanelAnalyticsApi = single.get(
                clazz = MixPanelAnalyticsApi::class,
                qualifier = null,
                parameters = null
            ),
            parseSessionTokenStorage = single.get(
                clazz = ParseSessionTokenStorage::class,
                qualifier = null,
                parameters = null
            )
        )
}
