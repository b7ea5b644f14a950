/*
 * Supplies AuthorizationApi to Koin; the Function2 shape matches a Koin definition lambda, which
 * receives the scope and the parameters.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.endpoint.AuthorizationApi
import com.fentatec.neuromultiplatform.data.parse.endpoint._AuthorizationApiImpl
import de.jensklingenberg.ktorfit.Ktorfit
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AuthorizationApiFactory(
    private val ktorfit: Ktorfit,
) : Function2<Scope, ParametersHolder, AuthorizationApi> {
    override fun invoke(single: Scope, it: ParametersHolder):AuthorizationApi {
        // Both arguments are ignored; each call wraps a new generated implementation in the
        // injected Ktorfit.
        return ktorfit.create(_AuthorizationApiImpl())
    }

}
