/*
 * Calls the named cloud function with the email or username parameters encoded as JSON text. It
 * then decodes the reply as a ParseResult wrapping a String and returns only its result field.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseCloudFunction
import com.fentatec.neuromultiplatform.data.parse.entity.ParseEmailUsernameAvailability
import com.fentatec.neuromultiplatform.data.parse.entity.ParseResult
import kotlinx.serialization.builtins.serializer

/**
 * No errors are caught here, so a failure from either json call or from queryApi reaches the
 * caller, and the caller must interpret the returned string.
 */
suspend fun ParseQuery.isEmailOrUsernameAlreadyRegisteredCloudCode(
    sessionToken: String,
    parseCloudFunction: ParseCloudFunction,
    params: ParseEmailUsernameAvailability,
): String =
    json.decodeFromString<ParseResult<String>>(
        ParseResult.serializer(String.serializer()),
        queryApi.cloudCodeWithParams(
            sessionToken = sessionToken,
            functionName = parseCloudFunction.functionName,
            params = json.encodeToString(ParseEmailUsernameAvailability.serializer(), params),
        ),
    ).result
