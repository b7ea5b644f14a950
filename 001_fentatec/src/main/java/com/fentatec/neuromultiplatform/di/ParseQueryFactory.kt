package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.core.ParseSessionTokenStorage
import com.fentatec.neuromultiplatform.data.parse.endpoint.QueryApi
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition building ParseQuery from QueryApi and the session token store, both resolved
 * unqualified from the scope.
 */
class ParseQueryFactory : Function2<@ParameterName(name = "\$this\$single") Scope,
        @ParameterName(name = "it") ParametersHolder, Any> {
    override fun invoke(
        single: Scope,
        it: ParametersHolder,
    ): Any {
        // The declared type is Any, but the object built here is always a ParseQuery.
        return ParseQuery(
            queryApi = single.get(
                clazz = QueryApi::class,
                qualifier = null,
                parameters = null,
            ),
            sessionTokenStorage = single.get(
                clazz = ParseSessionTokenStorage::class,
                qualifier = null,
                parameters = null,
            ),
        )
    }
}
