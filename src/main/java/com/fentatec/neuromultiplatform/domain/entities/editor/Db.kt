/*
 * Wraps a single Float in a data class, so equality and hashing compare that value.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

data class Db(val value: Float)
