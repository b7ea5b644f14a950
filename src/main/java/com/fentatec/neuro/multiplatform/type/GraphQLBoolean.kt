package com.fentatec.neuro.multiplatform.type

import com.apollographql.apollo3.api.CustomScalarType

/**
 * A Boolean value that can be either `true` or `false`.
 */
public class GraphQLBoolean {
  public companion object {
    /**
     * Maps the Boolean scalar to kotlin.Boolean; the first string must match the schema name.
     */
    public val type: CustomScalarType = CustomScalarType("Boolean", "kotlin.Boolean")
  }
}
