/*
 * Creates a fresh ParseAuthorization for each Koin lookup, using the AuthorizationApi and
 * ParseSessionTokenStorage that the requesting scope resolves without a qualifier.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.core.ParseAuthorization
import com.fentatec.neuromultiplatform.data.parse.core.ParseSessionTokenStorage
import com.fentatec.neuromultiplatform.data.parse.endpoint.AuthorizationApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for ParseAuthorization, combining the authorization endpoint with the session
 * token store.
 */
object ParseAuthorizationFactory : Function2<Scope, ParametersHolder, ParseAuthorization> {
    /**
     * The ParametersHolder is ignored and null is forwarded, so lookup parameters never reach
     * either dependency; AuthorizationApi is resolved first, and a missing binding makes get
     * throw.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ParseAuthorization = ParseAuthorization(
        authApi = scope.get(
            clazz = AuthorizationApi::class,
            qualifier = null,
            parameters = null,
        ),
        parseSessionTokenStorage = scope.get(
            clazz = ParseSessionTokenStorage::class,
            qualifier = null,
            parameters = null,
        ),
    )
}
