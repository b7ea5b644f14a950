/*
 * Supplies QueryApi to Koin as a definition function over the injected Ktorfit, in the same way as
 * the other endpoint factories.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.endpoint.QueryApi
import com.fentatec.neuromultiplatform.data.parse.endpoint._QueryApiImpl
import de.jensklingenberg.ktorfit.Ktorfit
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class QueryApiFactory(
    private val ktorfit: Ktorfit,
) : Function2<Scope, ParametersHolder, QueryApi>
{
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ):QueryApi {
        // Both arguments are ignored, and a new generated implementation is created on each call.
        return ktorfit.create(_QueryApiImpl())
    }

}
