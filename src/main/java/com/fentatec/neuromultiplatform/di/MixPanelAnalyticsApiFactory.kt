/*
 * Supplies MixPanelAnalyticsApi to Koin; the Function2 shape fits a definition lambda, and the
 * Ktorfit instance comes in through the constructor.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.endpoint.MixPanelAnalyticsApi
import com.fentatec.neuromultiplatform.data.parse.endpoint._MixPanelAnalyticsApiImpl
import de.jensklingenberg.ktorfit.Ktorfit
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MixPanelAnalyticsApiFactory(
    private val ktorfit: Ktorfit,
) : Function2<Scope, ParametersHolder, MixPanelAnalyticsApi> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): MixPanelAnalyticsApi {
        // Scope and parameters are unused; each call builds a fresh generated implementation
        // through the injected Ktorfit.
        return ktorfit.create(_MixPanelAnalyticsApiImpl())
    }
}
