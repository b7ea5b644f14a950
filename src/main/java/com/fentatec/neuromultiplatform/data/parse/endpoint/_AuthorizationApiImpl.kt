/*
 * Implements AuthorizationApi by turning each call into a Ktorfit RequestData and sending it
 * through the shared ktorfitClient. logIn, logInGuest and signUp each POST a credentials object as
 * a JSON body to a relative path, with the same three headers. Each returns the decoded response.
 * logOut sends no body and adds the caller's session token header. createAuthorizationApi passes a
 * new instance to Ktorfit.create, and every request relies on ktorfitClient having been assigned
 * first.
 */
package com.fentatec.neuromultiplatform.data.parse.endpoint

import com.fentatec.neuromultiplatform.data.parse.entity.AnonymousRegistrationResponse
import com.fentatec.neuromultiplatform.data.parse.entity.ParseAnonymousCredentials
import com.fentatec.neuromultiplatform.data.parse.entity.ParseLoginCredentials
import com.fentatec.neuromultiplatform.data.parse.entity.ParseRegistrationCredentials
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserResponse
import com.fentatec.neuromultiplatform.data.parse.entity.RegistrationResponse

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.BodyData
import de.jensklingenberg.ktorfit.internal.Client
import de.jensklingenberg.ktorfit.internal.DH
import de.jensklingenberg.ktorfit.internal.KtorfitService
import de.jensklingenberg.ktorfit.internal.RequestData
import de.jensklingenberg.ktorfit.internal.TypeData

import io.ktor.util.reflect.typeInfo

class _AuthorizationApiImpl : AuthorizationApi, KtorfitService {
    /**
     * Because this is lateinit, calling any method before the client is assigned throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var ktorfitClient: Client

    override suspend fun logIn(credentials: ParseLoginCredentials): ParseUserResponse {
        val _body = credentials
        // The same header list is repeated in every method, so changing the application id or REST
        // key values means editing each copy.
        val _headers = listOf(
            DH("Content-Type", "application/json"),
            DH("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID"),
            DH("X-Parse-REST-API-Key", "YOUR_PARSE_REST_API_KEY")
        )
        // returnTypeData names the response class as a fully qualified string, so renaming or
        // moving that class requires updating this text too.
        val requestData = RequestData(
            method = "POST",
            relativeUrl = "login",
            headers = _headers,
            bodyData = BodyData(_body, typeInfo<ParseLoginCredentials>()),
            returnTypeData = TypeData("com.fentatec.neuromultiplatform.data.parse.entity.ParseUserResponse"),
            requestTypeInfo = typeInfo<ParseUserResponse>(),
            returnTypeInfo = typeInfo<ParseUserResponse>()
        )
        // suspendRequest returns a nullable value; the !! makes a null result throw
        // NullPointerException instead of reaching the caller.
        return ktorfitClient.suspendRequest<ParseUserResponse, ParseUserResponse>(requestData)!!
    }

    /**
     * The guest login posts to the same "users" path as signUp. Only the body type and the
     * expected response type differ.
     */
    override suspend fun logInGuest(credentials: ParseAnonymousCredentials): AnonymousRegistrationResponse {
        val _body = credentials
        val _headers = listOf(
            DH("Content-Type", "application/json"),
            DH("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID"),
            DH("X-Parse-REST-API-Key", "YOUR_PARSE_REST_API_KEY")
        )
        val requestData = RequestData(
            method = "POST",
            relativeUrl = "users",
            headers = _headers,
            bodyData = BodyData(_body, typeInfo<ParseAnonymousCredentials>()),
            returnTypeData = TypeData("com.fentatec.neuromultiplatform.data.parse.entity.AnonymousRegistrationResponse"),
            requestTypeInfo = typeInfo<AnonymousRegistrationResponse>(),
            returnTypeInfo = typeInfo<AnonymousRegistrationResponse>()
        )
        return ktorfitClient.suspendRequest<AnonymousRegistrationResponse, AnonymousRegistrationResponse>(requestData)!!
    }

    /**
     * Registration shares logInGuest's relative URL and headers, sending
     * ParseRegistrationCredentials and decoding RegistrationResponse.
     */
    override suspend fun signUp(credentials: ParseRegistrationCredentials): RegistrationResponse {
        val _body = credentials
        val _headers = listOf(
            DH("Content-Type", "application/json"),
            DH("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID"),
            DH("X-Parse-REST-API-Key", "YOUR_PARSE_REST_API_KEY")
        )
        val requestData = RequestData(
            method = "POST",
            relativeUrl = "users",
            headers = _headers,
            bodyData = BodyData(_body, typeInfo<ParseRegistrationCredentials>()),
            returnTypeData = TypeData("com.fentatec.neuromultiplatform.data.parse.entity.RegistrationResponse"),
            requestTypeInfo = typeInfo<RegistrationResponse>(),
            returnTypeInfo = typeInfo<RegistrationResponse>()
        )
        return ktorfitClient.suspendRequest<RegistrationResponse, RegistrationResponse>(requestData)!!
    }

    override suspend fun logOut(sessionToken: String) {
        // The session token header comes first in the list. It identifies which server session the
        // logout applies to.
        val _headers = listOf(
            DH("X-Parse-Session-Token", sessionToken),
            DH("Content-Type", "application/json"),
            DH("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID"),
            DH("X-Parse-REST-API-Key", "YOUR_PARSE_REST_API_KEY")
        )
        // No bodyData is set, so the request carries only headers. The expected result type is
        // Unit.
        val requestData = RequestData(
            method = "POST",
            relativeUrl = "logout",
            headers = _headers,
            returnTypeData = TypeData("kotlin.Unit"),
            requestTypeInfo = typeInfo<Unit>(),
            returnTypeInfo = typeInfo<Unit>()
        )
        return ktorfitClient.suspendRequest<Unit, Unit>(requestData)!!
    }
}

fun Ktorfit.createAuthorizationApi(): AuthorizationApi {
    // Each call builds a fresh _AuthorizationApiImpl, so instances share no state beyond what
    // Ktorfit assigns to them.
    return this.create<AuthorizationApi>(_AuthorizationApiImpl())
}
