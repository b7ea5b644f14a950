/*
 * Maps the GraphQL Float scalar to kotlin.Double through one shared CustomScalarType descriptor.
 */
package com.fentatec.neuro.multiplatform.type

import com.apollographql.apollo3.api.CustomScalarType

/**
 * A signed double-precision floating-point value.
 */
public class GraphQLFloat {
  public companion object {
    public val type: CustomScalarType = CustomScalarType("Float", "kotlin.Double")
  }
}
