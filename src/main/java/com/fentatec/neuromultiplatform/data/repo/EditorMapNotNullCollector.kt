/*
 * Decodes each incoming byte array into a value map with byteArrayToParams and the editor's
 * parameters, applies it through updateValueMap, and emits the result downstream; states for
 * product 263 must also pass an engine range check.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import kotlinx.coroutines.flow.FlowCollector

internal class EditorMapNotNullCollector(
    private val downstream: FlowCollector<NewEditor>,
    private val impl: PedalRepoImpl,
    private val editor: NewEditor,
    private val connection: PedalConnection
) : FlowCollector<ByteArray> {
    override suspend fun emit(value: ByteArray) {
        // A null from the range check or from updateValueMap reaches the elvis return, so that
        // state is dropped without any emission.
        downstream.emit(
            impl.byteArrayToParams(editor.parameters, value).let { valueMap ->
                when (connection.pedalType.productId) {
                    // For this product, states with an engine value outside 0..11 are dropped
                    263 -> {
                        // A key absent from the map counts as in range; engine_a of 11 passes,
                        // while 12 rejects the whole state.
                        val inRange = { key: String ->
                            valueMap[key]?.let { it in 0..<12 } ?: true
                        }

                        if (listOf(
                                "engine_a",
                                "engine_a_2",
                                "engine_b",
                                "engine_b_2",
                                "engine_a_3",
                                "engine_a_4",
                                "engine_b_3",
                                "engine_b_4"
                            ).all(inRange)
                        ) editor.updateValueMap(valueMap) else null
                    }

                    else -> editor.updateValueMap(valueMap)
                }
            } ?: return
        )
    }
}
