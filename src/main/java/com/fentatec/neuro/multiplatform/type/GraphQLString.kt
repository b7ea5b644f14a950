/*
 * Maps the GraphQL String scalar to kotlin.String via a shared CustomScalarType descriptor.
 */
package com.fentatec.neuro.multiplatform.type

import com.apollographql.apollo3.api.CustomScalarType

/**
 * A string value.
 */
public class GraphQLString {
  public companion object {
    public val type: CustomScalarType = CustomScalarType("String", "kotlin.String")
  }
}
