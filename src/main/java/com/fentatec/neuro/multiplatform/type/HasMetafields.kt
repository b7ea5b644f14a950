/*
 * Exposes the HasMetafields interface descriptor, which Cart lists among its implemented
 * interfaces.
 */
package com.fentatec.neuro.multiplatform.type

import com.apollographql.apollo3.api.InterfaceType

public class HasMetafields {
  public companion object {
    public val type: InterfaceType = InterfaceType.Builder("HasMetafields").build()
  }
}
