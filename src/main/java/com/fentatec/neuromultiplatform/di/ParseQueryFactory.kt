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
class ParseQueryFactory : Function2<@ParameterName(name = "\$this\$single") Scope,
        @ParameterName(name = "it") ParametersHolder, ParseQuery> {
    override fun invoke(
        single: Scope,
        it: ParametersHolder,
    ): ParseQuery {
        return ParseQuery(
            queryApi = single.get(
                clazz = QueryApi::class,
                qualifier = null,
                parameters = null,
            ),
            parseSessionTokenStorage = single.get(
                clazz = ParseSessionTokenStorage::class,
                qualifier = null,
                parameters = null,
            ),
        )
    }
}
