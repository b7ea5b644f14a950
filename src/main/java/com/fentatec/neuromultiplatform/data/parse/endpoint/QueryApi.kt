/*
 * Declares every backend data call as a suspend function: reads return the reply as raw text or
 * bytes for the caller to decode, creates and updates return small typed replies, and deletes,
 * password resets and batches return nothing. Calls with no session token parameter are made
 * without one.
 */
package com.fentatec.neuromultiplatform.data.parse.endpoint

import com.fentatec.neuromultiplatform.data.parse.entity.ParseFileResponse
import com.fentatec.neuromultiplatform.data.parse.entity.ParseResetPasswordCredentials
import com.fentatec.neuromultiplatform.data.parse.entity.SuccessAddingResponse
import com.fentatec.neuromultiplatform.data.parse.entity.SuccessUpdatingResponse
import kotlinx.serialization.json.JsonObject

/**
 * The Parse REST API. where, order, keys and bodies are JSON or comma-separated text; replies
 * that the callers decode themselves come back as the raw JSON text.
 */
@Suppress("LongParameterList")
interface QueryApi {
    /**
     * Each parameter after className is nullable, so callers pass only the filters they need;
     * limit and skip are numbers, the rest are text.
     */
    suspend fun getAll(
        sessionToken: String,
        className: String,
        where: String?,
        include: String?,
        order: String?,
        limit: Int?,
        skip: Int?,
        keys: String?,
    ): String

    suspend fun get(sessionToken: String, className: String, objectId: String): String
    suspend fun getUser(objectId: String): String
    suspend fun getAllUsers(where: String?, include: String?, order: String?, limit: Int?, skip: Int?): String
    suspend fun getCurrentUser(sessionToken: String): String
    suspend fun getFile(url: String, sessionToken: String): ByteArray
    suspend fun add(sessionToken: String, className: String, newObject: String): SuccessAddingResponse
    suspend fun update(sessionToken: String, className: String, objectId: String, updatingFields: String): SuccessUpdatingResponse
    suspend fun updateUser(sessionToken: String, objectId: String, updatingFields: String): SuccessUpdatingResponse
    suspend fun delete(sessionToken: String, className: String, objectId: String)
    suspend fun uploadImage(sessionToken: String, fileName: String, image: ByteArray): ParseFileResponse
    suspend fun uploadPreset(sessionToken: String, fileName: String, preset: String): ParseFileResponse
    suspend fun resetPassword(credentials: ParseResetPasswordCredentials)
    /**
     * Same as cloudCodeWithParams with an empty JSON object as params.
     */
    suspend fun cloudCode(sessionToken: String, functionName: String): String
    suspend fun cloudCodeWithParams(sessionToken: String, functionName: String, params: String): String
    /**
     * Takes the batch as a JSON object, not as text like the other bodies.
     */
    suspend fun sendBatch(body: JsonObject)
}
