/*
 * Exposes one shared ObjectType descriptor for CartCreatePayload, built with no interfaces listed.
 */
package com.fentatec.neuro.multiplatform.type

import com.apollographql.apollo3.api.ObjectType

/**
 * Return type for `cartCreate` mutation.
 */
public class CartCreatePayload {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("CartCreatePayload").build()
  }
}
