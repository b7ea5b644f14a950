/*
 * Turns each call into a RequestData value that names the HTTP method, a relative path with
 * {placeholders}, the headers, the values for those placeholders and any query or body, along with
 * the type the reply is decoded to. The request goes to ktorfitClient.suspendRequest, and its
 * nullable result is force-unwrapped, so a null reply surfaces as a NullPointerException rather
 * than a null return. The only state is ktorfitClient, which must be assigned before the first
 * call. headers and classPaths build the lists the methods share, and uploadFile serves both
 * upload calls.
 */
package com.fentatec.neuromultiplatform.data.parse.endpoint

import com.fentatec.neuromultiplatform.data.parse.entity.ParseFileResponse
import com.fentatec.neuromultiplatform.data.parse.entity.ParseResetPasswordCredentials
import com.fentatec.neuromultiplatform.data.parse.entity.SuccessAddingResponse
import com.fentatec.neuromultiplatform.data.parse.entity.SuccessUpdatingResponse

import de.jensklingenberg.ktorfit.internal.BodyData
import de.jensklingenberg.ktorfit.internal.Client
import de.jensklingenberg.ktorfit.internal.DH
import de.jensklingenberg.ktorfit.internal.KtorfitService
import de.jensklingenberg.ktorfit.internal.RequestData
import de.jensklingenberg.ktorfit.internal.TypeData

import io.ktor.util.reflect.typeInfo

import kotlinx.serialization.json.JsonObject

/**
 * Sends every QueryApi call through ktorfitClient (assigned by Ktorfit.create), with the same
 * application headers as _AuthorizationApiImpl; calls that take a session token send it too.
 */
@Suppress("LongParameterList")
class _QueryApiImpl : QueryApi, KtorfitService {
    /**
     * Being lateinit, reading it before assignment throws UninitializedPropertyAccessException
     * instead of sending anything.
     */
    override lateinit var ktorfitClient: Client

    /**
     * A null token drops the session header through listOfNotNull, so getUser, getAllUsers,
     * resetPassword and sendBatch go out with only the content type and the two application
     * headers. contentType defaults to JSON; only uploadFile passes another.
     */
    private fun headers(sessionToken: String?, contentType: String = "application/json") = listOfNotNull(
        sessionToken?.let { DH("X-Parse-Session-Token", it) },
        DH("Content-Type", contentType),
        DH("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID"),
        DH("X-Parse-REST-API-Key", "YOUR_PARSE_REST_API_KEY")
    )

    /**
     * Fills the {className} placeholder and, when objectId is given, {objectId}; with objectId
     * null only one entry is returned, which matches the classes/{className} paths of getAll and
     * add.
     */
    private fun classPaths(className: String, objectId: String? = null) =
        listOfNotNull(DH("className", className), objectId?.let { DH("objectId", it) })

    override suspend fun getAll(
        sessionToken: String,
        className: String,
        where: String?,
        include: String?,
        order: String?,
        limit: Int?,
        skip: Int?,
        keys: String?,
    ): String {
        // The six query entries are always built, null values included, in the order of the
        // parameters.
        val requestData = RequestData(
            method = "GET",
            relativeUrl = "classes/{className}",
            headers = headers(sessionToken),
            queries = listOf(
                DH("where", where), DH("include", include), DH("order", order),
                DH("limit", limit), DH("skip", skip), DH("keys", keys)
            ),
            paths = classPaths(className),
            returnTypeData = TypeData("kotlin.String"),
            requestTypeInfo = typeInfo<String>(),
            returnTypeInfo = typeInfo<String>()
        )
        return ktorfitClient.suspendRequest<String, String>(requestData)!!
    }

    override suspend fun get(sessionToken: String, className: String, objectId: String): String {
        val requestData = RequestData(
            method = "GET",
            relativeUrl = "classes/{className}/{objectId}",
            headers = headers(sessionToken),
            paths = classPaths(className, objectId),
            returnTypeData = TypeData("kotlin.String"),
            requestTypeInfo = typeInfo<String>(),
            returnTypeInfo = typeInfo<String>()
        )
        return ktorfitClient.suspendRequest<String, String>(requestData)!!
    }

    /**
     * Unlike get, the users path takes no className and the request carries no session token.
     */
    override suspend fun getUser(objectId: String): String {
        val requestData = RequestData(
            method = "GET",
            relativeUrl = "users/{objectId}",
            headers = headers(null),
            paths = listOf(DH("objectId", objectId)),
            returnTypeData = TypeData("kotlin.String"),
            requestTypeInfo = typeInfo<String>(),
            returnTypeInfo = typeInfo<String>()
        )
        return ktorfitClient.suspendRequest<String, String>(requestData)!!
    }

    /**
     * Same paging and filtering queries as getAll except keys, against the users path and without
     * a session token.
     */
    override suspend fun getAllUsers(where: String?, include: String?, order: String?, limit: Int?, skip: Int?): String {
        val requestData = RequestData(
            method = "GET",
            relativeUrl = "users",
            headers = headers(null),
            queries = listOf(
                DH("where", where), DH("include", include), DH("order", order),
                DH("limit", limit), DH("skip", skip)
            ),
            returnTypeData = TypeData("kotlin.String"),
            requestTypeInfo = typeInfo<String>(),
            returnTypeInfo = typeInfo<String>()
        )
        return ktorfitClient.suspendRequest<String, String>(requestData)!!
    }

    /**
     * users/me has no placeholder, so no paths list is given; the session token is the only value
     * that varies between calls.
     */
    override suspend fun getCurrentUser(sessionToken: String): String {
        val requestData = RequestData(
            method = "GET",
            relativeUrl = "users/me",
            headers = headers(sessionToken),
            returnTypeData = TypeData("kotlin.String"),
            requestTypeInfo = typeInfo<String>(),
            returnTypeInfo = typeInfo<String>()
        )
        return ktorfitClient.suspendRequest<String, String>(requestData)!!
    }

    /**
     * url is the file's full address as the backend gave it, so it is used as it stands.
     */
    override suspend fun getFile(url: String, sessionToken: String): ByteArray {
        // The reply is typed as ByteArray, so the body comes back as raw bytes rather than text.
        val requestData = RequestData(
            method = "GET",
            relativeUrl = url,
            headers = headers(sessionToken),
            returnTypeData = TypeData("kotlin.ByteArray"),
            requestTypeInfo = typeInfo<ByteArray>(),
            returnTypeInfo = typeInfo<ByteArray>()
        )
        return ktorfitClient.suspendRequest<ByteArray, ByteArray>(requestData)!!
    }

    /**
     * The new object goes as a string body, and the reply is decoded into SuccessAddingResponse.
     */
    override suspend fun add(sessionToken: String, className: String, newObject: String): SuccessAddingResponse {
        val requestData = RequestData(
            method = "POST",
            relativeUrl = "classes/{className}",
            headers = headers(sessionToken),
            bodyData = BodyData(newObject, typeInfo<String>()),
            paths = classPaths(className),
            returnTypeData = TypeData("com.fentatec.neuromultiplatform.data.parse.entity.SuccessAddingResponse"),
            requestTypeInfo = typeInfo<SuccessAddingResponse>(),
            returnTypeInfo = typeInfo<SuccessAddingResponse>()
        )
        return ktorfitClient.suspendRequest<SuccessAddingResponse, SuccessAddingResponse>(requestData)!!
    }

    /**
     * Uses PUT on the same classes/{className}/{objectId} path as get and delete, with
     * updatingFields as the string body.
     */
    override suspend fun update(
        sessionToken: String,
        className: String,
        objectId: String,
        updatingFields: String
    ): SuccessUpdatingResponse {
        val requestData = RequestData(
            method = "PUT",
            relativeUrl = "classes/{className}/{objectId}",
            headers = headers(sessionToken),
            bodyData = BodyData(updatingFields, typeInfo<String>()),
            paths = classPaths(className, objectId),
            returnTypeData = TypeData("com.fentatec.neuromultiplatform.data.parse.entity.SuccessUpdatingResponse"),
            requestTypeInfo = typeInfo<SuccessUpdatingResponse>(),
            returnTypeInfo = typeInfo<SuccessUpdatingResponse>()
        )
        return ktorfitClient.suspendRequest<SuccessUpdatingResponse, SuccessUpdatingResponse>(requestData)!!
    }

    /**
     * User updates use users/{objectId} instead of a class path but still send the session token.
     */
    override suspend fun updateUser(sessionToken: String, objectId: String, updatingFields: String): SuccessUpdatingResponse {
        val requestData = RequestData(
            method = "PUT",
            relativeUrl = "users/{objectId}",
            headers = headers(sessionToken),
            bodyData = BodyData(updatingFields, typeInfo<String>()),
            paths = listOf(DH("objectId", objectId)),
            returnTypeData = TypeData("com.fentatec.neuromultiplatform.data.parse.entity.SuccessUpdatingResponse"),
            requestTypeInfo = typeInfo<SuccessUpdatingResponse>(),
            returnTypeInfo = typeInfo<SuccessUpdatingResponse>()
        )
        return ktorfitClient.suspendRequest<SuccessUpdatingResponse, SuccessUpdatingResponse>(requestData)!!
    }

    /**
     * Typed as Unit on both sides, so nothing is decoded from the reply.
     */
    override suspend fun delete(sessionToken: String, className: String, objectId: String) {
        val requestData = RequestData(
            method = "DELETE",
            relativeUrl = "classes/{className}/{objectId}",
            headers = headers(sessionToken),
            paths = classPaths(className, objectId),
            returnTypeData = TypeData("kotlin.Unit"),
            requestTypeInfo = typeInfo<Unit>(),
            returnTypeInfo = typeInfo<Unit>()
        )
        return ktorfitClient.suspendRequest<Unit, Unit>(requestData)!!
    }

    /**
     * Sent as image/jpeg whatever format the bytes hold.
     */
    override suspend fun uploadImage(sessionToken: String, fileName: String, image: ByteArray): ParseFileResponse =
        uploadFile(sessionToken, fileName, BodyData(image, typeInfo<ByteArray>()), "image/jpeg")

    /**
     * The preset text goes up as text/plain.
     */
    override suspend fun uploadPreset(sessionToken: String, fileName: String, preset: String): ParseFileResponse =
        uploadFile(sessionToken, fileName, BodyData(preset, typeInfo<String>()), "text/plain")

    /**
     * Both uploads meet here and differ only in body type and Content-Type; fileName fills the
     * {fileName} placeholder.
     */
    private suspend fun uploadFile(
        sessionToken: String,
        fileName: String,
        body: BodyData,
        contentType: String
    ): ParseFileResponse {
        val requestData = RequestData(
            method = "POST",
            relativeUrl = "files/{fileName}",
            headers = headers(sessionToken, contentType),
            bodyData = body,
            paths = listOf(DH("fileName", fileName)),
            returnTypeData = TypeData("com.fentatec.neuromultiplatform.data.parse.entity.ParseFileResponse"),
            requestTypeInfo = typeInfo<ParseFileResponse>(),
            returnTypeInfo = typeInfo<ParseFileResponse>()
        )
        return ktorfitClient.suspendRequest<ParseFileResponse, ParseFileResponse>(requestData)!!
    }

    /**
     * The credentials object itself is the body, with its own type info, and no session token is
     * sent.
     */
    override suspend fun resetPassword(credentials: ParseResetPasswordCredentials) {
        val requestData = RequestData(
            method = "POST",
            relativeUrl = "requestPasswordReset",
            headers = headers(null),
            bodyData = BodyData(credentials, typeInfo<ParseResetPasswordCredentials>()),
            returnTypeData = TypeData("kotlin.Unit"),
            requestTypeInfo = typeInfo<Unit>(),
            returnTypeInfo = typeInfo<Unit>()
        )
        return ktorfitClient.suspendRequest<Unit, Unit>(requestData)!!
    }

    /**
     * Delegates with "{}", an empty JSON object, so both cloud-code calls share one request shape.
     */
    override suspend fun cloudCode(sessionToken: String, functionName: String): String =
        cloudCodeWithParams(sessionToken, functionName, "{}")

    /**
     * functionName fills {functionName}; params is sent as the raw string body and the reply comes
     * back as raw text.
     */
    override suspend fun cloudCodeWithParams(sessionToken: String, functionName: String, params: String): String {
        val requestData = RequestData(
            method = "POST",
            relativeUrl = "functions/{functionName}",
            headers = headers(sessionToken),
            bodyData = BodyData(params, typeInfo<String>()),
            paths = listOf(DH("functionName", functionName)),
            returnTypeData = TypeData("kotlin.String"),
            requestTypeInfo = typeInfo<String>(),
            returnTypeInfo = typeInfo<String>()
        )
        return ktorfitClient.suspendRequest<String, String>(requestData)!!
    }

    /**
     * Sent without a session token; the JsonObject body goes with its own type info.
     */
    override suspend fun sendBatch(body: JsonObject) {
        val requestData = RequestData(
            method = "POST",
            relativeUrl = "batch",
            headers = headers(null),
            bodyData = BodyData(body, typeInfo<JsonObject>()),
            returnTypeData = TypeData("kotlin.Unit"),
            requestTypeInfo = typeInfo<Unit>(),
            returnTypeInfo = typeInfo<Unit>()
        )
        return ktorfitClient.suspendRequest<Unit, Unit>(requestData)!!
    }
}
