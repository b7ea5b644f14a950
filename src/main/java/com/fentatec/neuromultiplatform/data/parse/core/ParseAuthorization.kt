/*
 * Provides login, guest login, sign-up and logout over an AuthorizationApi, wrapping each call in
 * a query helper inherited from ParseApiWrapper, which receives the session token storage. Login,
 * guest login and sign-up go through makeQuery without a token. Logout goes through
 * makeAuthorizedQuery, which passes a session token to its lambda. Guest login wraps a freshly
 * generated UUID-shaped id in anonymous credentials.
 */
package com.fentatec.neuromultiplatform.data.parse.core

import com.fentatec.neuromultiplatform.data.parse.endpoint.AuthorizationApi
import com.fentatec.neuromultiplatform.data.parse.entity.AnonymousAuthData
import com.fentatec.neuromultiplatform.data.parse.entity.AnonymousDetails
import com.fentatec.neuromultiplatform.data.parse.entity.AnonymousRegistrationResponse
import com.fentatec.neuromultiplatform.data.parse.entity.ParseAnonymousCredentials
import com.fentatec.neuromultiplatform.data.parse.entity.ParseLoginCredentials
import com.fentatec.neuromultiplatform.data.parse.entity.ParseRegistrationCredentials
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserResponse
import com.fentatec.neuromultiplatform.data.parse.entity.RegistrationResponse
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlin.random.Random

/**
 * The token storage is only passed to the base class; this class never reads it directly.
 */
class ParseAuthorization(
    private val authApi: AuthorizationApi,
    parseSessionTokenStorage: ParseSessionTokenStorage
) : ParseApiWrapper(parseSessionTokenStorage) {

    suspend fun login(credentials: ParseLoginCredentials): Result<ParseUserResponse> {
        return makeQuery { authApi.logIn(credentials) }
    }

    suspend fun logInGuest(): Result<AnonymousRegistrationResponse> {
        return makeQuery {
            // A new id is generated on every call, so repeated guest logins send different
            // anonymous ids.
            val anonymousCredentials =
                ParseAnonymousCredentials(AnonymousAuthData(AnonymousDetails(generateRandomUUID())))
            authApi.logInGuest(anonymousCredentials)
        }
    }

    suspend fun signUp(credentials: ParseRegistrationCredentials): Result<RegistrationResponse> {
        return makeQuery { authApi.signUp(credentials) }
    }

    suspend fun logOut(): Result<Unit> {
        return makeAuthorizedQuery { sessionToken ->
            authApi.logOut(sessionToken)
            // The API call's own result is discarded so the query yields Result<Unit>.
            Unit
        }
    }

    // Builds a random 32-digit hex string in the 8-4-4-4-12 UUID layout.
    private fun generateRandomUUID(): String {
        // Each value 0..15 renders as one lowercase hex digit, e.g. 11 becomes "b", so the string
        // is always 32 characters and every substring below stays in range.
        val randomHex = List(32) { (0..15).random(Random).toString(16) }.joinToString(separator = "")
        return buildString {
            append(randomHex.substring(0, 8))
            append('-')
            append(randomHex.substring(8, 12))
            append('-')
            append(randomHex.substring(12, 16))
            append('-')
            append(randomHex.substring(16, 20))
            append('-')
            // Takes characters 20 through 31, the final group of 12.
            append(randomHex.substring(20))
        }
    }
}
