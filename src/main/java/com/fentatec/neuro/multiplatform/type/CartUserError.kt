package com.fentatec.neuro.multiplatform.type

import com.apollographql.apollo3.api.ObjectType

/**
 * Represents an error that happens during execution of a cart mutation.
 */
public class CartUserError {
  public companion object {
    /**
     * Listing DisplayableError lets fragments on that interface select fields of a CartUserError.
     */
    public val type: ObjectType = ObjectType.Builder("CartUserError")
        .interfaces(listOf(DisplayableError.type))
        .build()
  }
}
