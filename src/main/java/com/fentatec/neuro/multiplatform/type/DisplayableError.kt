package com.fentatec.neuro.multiplatform.type

import com.apollographql.apollo3.api.InterfaceType

/**
 *  Represents an error in the input of a mutation.
 */
public class DisplayableError {
  public companion object {
    /**
     * CartUserError lists this object as its interface, so renaming it affects both.
     */
    public val type: InterfaceType = InterfaceType.Builder("DisplayableError").build()
  }
}
