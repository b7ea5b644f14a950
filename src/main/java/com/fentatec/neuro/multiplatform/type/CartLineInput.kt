package com.fentatec.neuro.multiplatform.type

import com.apollographql.apollo3.api.Optional

/**
 * An input object for creating a cart line.
 */
public data class CartLineInput(
  /**
   * An array of key-value pairs that contains additional information about the merchandise line.
   */
  public val attributes: Optional<List<AttributeInput>?> = Optional.Absent,
  /**
   * An integer value to specify the quantity of the line item.
   */
  public val quantity: Optional<Int?> = Optional.Absent,
  /**
   * The ID of the merchandise line.
   */
  public val merchandiseId: String,
  public val sellingPlanId: Optional<String?> = Optional.Absent,
)
