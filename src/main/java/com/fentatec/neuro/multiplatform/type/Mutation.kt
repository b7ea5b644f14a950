/*
 * Exposes the ObjectType descriptor for the schema's Mutation root, built without any interfaces.
 */
package com.fentatec.neuro.multiplatform.type

import com.apollographql.apollo3.api.ObjectType

/**
 * The schema’s entry-point for mutations.
 */
public class Mutation {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("Mutation").build()
  }
}
