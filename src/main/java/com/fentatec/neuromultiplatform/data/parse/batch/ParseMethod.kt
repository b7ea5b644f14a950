package com.fentatec.neuromultiplatform.data.parse.batch

/**
 * value is the HTTP method a batch request names.
 */
enum class ParseMethod(val value: String) {
    PUT("PUT"),
    POST("POST")
}
