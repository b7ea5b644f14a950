/*
 * Wraps a single memo string in a data class with value equality.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class Memo(val memo: String)
