/*
 * Declares the account calls as suspend functions: three send a credentials object and return a
 * typed reply, while logOut needs only a session token and returns nothing.
 */
package com.fentatec.neuromultiplatform.data.parse.endpoint

import com.fentatec.neuromultiplatform.data.parse.entity.AnonymousRegistrationResponse
import com.fentatec.neuromultiplatform.data.parse.entity.ParseAnonymousCredentials
import com.fentatec.neuromultiplatform.data.parse.entity.ParseLoginCredentials
import com.fentatec.neuromultiplatform.data.parse.entity.ParseRegistrationCredentials
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserResponse
import com.fentatec.neuromultiplatform.data.parse.entity.RegistrationResponse

interface AuthorizationApi {
    suspend fun logIn(credentials: ParseLoginCredentials): ParseUserResponse
    /**
     * Guest log-in has its own credential and reply types, separate from the normal log-in pair.
     */
    suspend fun logInGuest(credentials: ParseAnonymousCredentials): AnonymousRegistrationResponse
    suspend fun signUp(credentials: ParseRegistrationCredentials): RegistrationResponse
    suspend fun logOut(sessionToken: String)
}
