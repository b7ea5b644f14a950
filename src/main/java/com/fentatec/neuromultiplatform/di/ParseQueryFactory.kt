/*
 * Builds a ParseQuery on demand from the scope's QueryApi and ParseSessionTokenStorage. It takes
 * no constructor arguments and holds no state, so any instance behaves the same.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.core.ParseSessionTokenStorage
import com.fentatec.neuromultiplatform.data.parse.endpoint.QueryApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition building ParseQuery from QueryApi and the session token store, both resolved
 * unqualified from the scope.
 */
class ParseQueryFactory : Function2<Scope, ParametersHolder, ParseQuery> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ParseQuery {
        // QueryApi is resolved before ParseSessionTokenStorage, and if either lookup fails get
        // throws before any ParseQuery is created, so a half-built query never escapes.
        return ParseQuery(
            queryApi = scope.get(
                clazz = QueryApi::class,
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
}
