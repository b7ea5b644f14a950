package com.fentatec.neuro.multiplatform.type

import com.apollographql.apollo3.api.ObjectType

/**
 * The cart API represents a customer's shopping cart, which is a list of merchandise
 * that the customer intends to purchase, and the estimated cost associated
 * with the cart.
 */
public class Cart {
  public companion object {
    /**
     * The interface list lets fragments typed on HasMetafields or Node match a Cart result, so it
     * has to stay in step with the schema.
     */
    public val type: ObjectType = ObjectType.Builder("Cart")
        .interfaces(listOf(HasMetafields.type, Node.type))
        .build()
  }
}
