package com.fentatec.neuro.multiplatform.type

import com.apollographql.apollo3.api.CustomScalarType

/**
 * Represents a unique identifier, often used to refetch an object. The ID type appears in a JSON response as a String; however, it is not intended to be human-readable.
 *     When expected as an input type, any string (such as "4") or integer (such as 4) is
 *     accepted as a valid ID.
 */
public class GraphQLID {
  public companion object {
    /**
     * IDs map to kotlin.String because responses carry them as strings, so compare them as text,
     * not numbers.
     */
    public val type: CustomScalarType = CustomScalarType("ID", "kotlin.String")
  }
}
