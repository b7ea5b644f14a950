/*
 * Maps the GraphQL Int scalar to kotlin.Int via a shared CustomScalarType descriptor.
 */
package com.fentatec.neuro.multiplatform.type

import com.apollographql.apollo3.api.CustomScalarType

/**
 * A signed 32-bit integer.
 */
public class GraphQLInt {
  public companion object {
    public val type: CustomScalarType = CustomScalarType("Int", "kotlin.Int")
  }
}
