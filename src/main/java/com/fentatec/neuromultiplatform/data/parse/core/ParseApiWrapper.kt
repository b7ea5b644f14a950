/*
 * Runs Parse API calls and turns each outcome into a Result instead of letting exceptions escape.
 * makeAuthorizedQuery first reads the token from the shared ParseSessionTokenStorage and hands it
 * to the query, while makeQuery calls its query with no token. In both, an HTTP error response is
 * decoded as ParseError and mapped, I/O failures become Network, and anything else becomes
 * Unknown.
 */
package com.fentatec.neuromultiplatform.data.parse.core

import com.fentatec.neuromultiplatform.data.parse.mapToErrorEntity
import com.fentatec.neuromultiplatform.data.parse.entity.ParseError
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import io.ktor.client.plugins.ResponseException
import io.ktor.util.reflect.typeInfo

import java.io.IOException

/**
 * Wrapper designed for centralized session token handling
 *
 * When no session token is stored, makeAuthorizedQuery will return Unauthorized error
 *
 * Surrounds thrown errors into [Result.Error] from data layer
 *
 */
open class ParseApiWrapper(
    private val parseSessionToken: ParseSessionTokenStorage,
) {


    suspend fun <T> makeAuthorizedQuery(query: suspend (token: String) -> T): Result<T> {
        // A missing token returns Unauthorized before the query is run at all.
        val token =
            parseSessionToken.getToken()
                ?: return Result.Error(ErrorEntity.Network.Unauthorized)

        return try {
            Result.Success(query.invoke(token))
        } catch (e: ResponseException) {
            println(e)
            // A body that cannot be read, or that decodes to null so the !! throws, gives Unknown
            // rather than a mapped Parse error.
            val parseError = try {
                (e.response.call.bodyNullable(typeInfo<ParseError>()) as ParseError?)!!
            } catch (e: Exception) {
                println(e)
                return Result.Error(ErrorEntity.Network.Unknown)
            }

            // Token is outdated; one stored since (a new log-in) stays
            if (parseError.code == 209 && parseSessionToken.sessionToken.value == token) {
                parseSessionToken.setToken(null)
            }

            return Result.Error(parseError.mapToErrorEntity())
        } catch (e: IOException) {
            println(e)
            return Result.Error(ErrorEntity.Network.Network)
        } catch (e: Exception) {
            println(e)
            return Result.Error(ErrorEntity.Network.Unknown)
        }
    }

    suspend fun <T> makeQuery(
        query: suspend () -> T
    ): Result<T> = try {
        Result.Success(query.invoke())
    } catch (e: ResponseException) {
        println(e)
        // Unlike the authorized path, a 209 code here only maps the error and leaves the stored
        // token alone.
        try {
            val parseError = (e.response.call.bodyNullable(typeInfo<ParseError>()) as ParseError?)!!
            Result.Error(parseError.mapToErrorEntity())
        } catch (e: Exception) {
            println(e)
            Result.Error(ErrorEntity.Network.Unknown)
        }

    } catch (e: IOException) {
        println(e)
        Result.Error(ErrorEntity.Network.Network)

    } catch (e: Exception) {
        println(e)
        Result.Error(ErrorEntity.Network.Unknown)
    }
}
