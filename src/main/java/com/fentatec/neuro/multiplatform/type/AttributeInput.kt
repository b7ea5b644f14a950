package com.fentatec.neuro.multiplatform.type

/**
 * The input fields for an attribute.
 */
public data class AttributeInput(
  /**
   * Key or name of the attribute.
   */
  public val key: String,
  /**
   * Value of the attribute.
   */
  public val `value`: String,
)
