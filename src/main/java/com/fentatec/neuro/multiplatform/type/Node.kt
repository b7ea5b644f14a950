package com.fentatec.neuro.multiplatform.type

import com.apollographql.apollo3.api.InterfaceType

/**
 * An object with an ID.
 */
public class Node {
  public companion object {
    /**
     * Cart lists this interface, so fragments on Node match Cart objects too.
     */
    public val type: InterfaceType = InterfaceType.Builder("Node").build()
  }
}
