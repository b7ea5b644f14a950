/*
 * Maps the GraphQL URL scalar to the Kotlin class name kotlin.Any via CustomScalarType.
 */
package com.fentatec.neuro.multiplatform.type

import com.apollographql.apollo3.api.CustomScalarType

/**
 * A valid URL.
 */
public class URL {
  public companion object {
    public val type: CustomScalarType = CustomScalarType("URL", "kotlin.Any")
  }
}
