/*
 * Builds a GraphQL CreateCart mutation that sends cart lines to cartCreate and reads back the
 * cart's checkoutUrl and any user errors. serializeVariables writes the $lines variable by hand
 * with the JsonWriter. adapter parses the response into the nested Data, CartCreate, Cart and
 * UserError classes. rootField supplies the selection set for the top-level data field.
 */
package com.fentatec.neuro.multiplatform

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.fentatec.neuro.multiplatform.adapter.CreateCartMutation_ResponseAdapter
import com.fentatec.neuro.multiplatform.selections.CreateCartMutationSelections
import com.fentatec.neuro.multiplatform.type.CartLineInput
import com.fentatec.neuro.multiplatform.type.Mutation as MutationType

// Written in the form Apollo GraphQL 3.8 generates.
public data class CreateCartMutation(
  public val lines: Optional<List<CartLineInput>?> = Optional.Absent,
) : Mutation<CreateCartMutation.Data> {
  public override fun id(): String = OPERATION_ID

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = OPERATION_NAME

  /**
   * Writes the variables as the query's $lines; an absent Optional writes nothing.
   */
  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Absent writes no "lines" key at all, while Present(null) writes "lines": null, so the two
    // cases reach the server differently.
    if (lines is Optional.Present) {
      writer.name("lines")
      val value = lines.value
      if (value == null) {
        writer.nullValue()
      } else {
        writer.beginArray()
        value.forEach { line ->
          writer.beginObject()
          // Each optional line field keeps the same three cases: absent is skipped, present null
          // becomes null, and a present value is written as is.
          if (line.attributes is Optional.Present) {
            writer.name("attributes")
            val attributes = line.attributes.value
            if (attributes == null) writer.nullValue() else {
              writer.beginArray()
              // Each attribute becomes an object such as {"key": "k", "value": "v"}, and an empty
              // list writes [].
              attributes.forEach { writer.beginObject().name("key").value(it.key).name("value").value(it.value).endObject() }
              writer.endArray()
            }
          }
          if (line.quantity is Optional.Present) {
            writer.name("quantity")
            // writer.value returns the writer, which is non-null, so the elvis branch runs only
            // when quantity itself is null.
            line.quantity.value?.let { writer.value(it) } ?: writer.nullValue()
          }
          // merchandiseId is not Optional, so every line object carries it whatever the other
          // fields hold.
          writer.name("merchandiseId").value(line.merchandiseId)
          if (line.sellingPlanId is Optional.Present) {
            writer.name("sellingPlanId")
            line.sellingPlanId.value?.let { writer.value(it) } ?: writer.nullValue()
          }
          writer.endObject()
        }
        writer.endArray()
      }
    }
  }

  public override fun adapter(): Adapter<Data> = CreateCartMutation_ResponseAdapter.Data.obj()

  public override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = MutationType.type
  )
  .selections(selections = CreateCartMutationSelections.__root)
  .build()

  public data class Data(
    public val cartCreate: CartCreate?,
  ) : Mutation.Data

  public data class CartCreate(
    public val cart: Cart?,
    public val userErrors: List<UserError>,
  )

  public data class Cart(
    public val checkoutUrl: Any,
  )

  public data class UserError(
    public val `field`: List<String>?,
    public val message: String,
  )

  public companion object {
    public const val OPERATION_ID: String = "958fcb45c85370e1a7f7d3dbb63403e4f9d790b92f205d2b6783b4cf56290887"

    /**
     * The variable name $lines in this text must match the "lines" key written in
     * serializeVariables.
     */
    public val OPERATION_DOCUMENT: String
      get() = "mutation CreateCart(\$lines: [CartLineInput!]) { cartCreate(input: {lines: \$lines}) { cart { checkoutUrl } userErrors { field message } } }"

    public const val OPERATION_NAME: String = "CreateCart"
  }
}
