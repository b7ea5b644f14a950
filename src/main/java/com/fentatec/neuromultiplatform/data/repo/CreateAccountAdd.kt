/*
 * Serializes a ParseUserInfoObjectResponse to JSON text and sends it through queryApi.add to the
 * given Parse class with a session token, returning its SuccessAddingResponse as is.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserInfoObjectResponse
import com.fentatec.neuromultiplatform.data.parse.entity.SuccessAddingResponse
import kotlinx.serialization.json.Json

/**
 * A fresh Json is built on each call, not the shared json, so encodeDefault decides per call
 * whether properties equal to their defaults are written.
 */
suspend fun ParseQuery.createAccountAdd(
    sessionToken: String,
    parseClass: ParseClass,
    newObject: ParseUserInfoObjectResponse,
    encodeDefault: Boolean,
): SuccessAddingResponse = queryApi.add(
    sessionToken = sessionToken,
    className = parseClass.className,
    newObject = Json(builderAction = CreateAccountAddJsonConfig(encodeDefault))
        .encodeToString(ParseUserInfoObjectResponse.serializer(), newObject),
)
