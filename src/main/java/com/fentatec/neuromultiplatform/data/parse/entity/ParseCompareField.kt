package com.fentatec.neuromultiplatform.data.parse.entity

/**
 * fieldName is the backend's comparison operator.
 */
enum class ParseCompareField(val fieldName: String) {
    GTE("\$gte")
}
