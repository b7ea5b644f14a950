/*
 * Turns a flow of raw pedal state bytes into a flow of updated editors by collecting the source
 * through EditorMapNotNullCollector, which drops states it cannot apply.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EditorMapNotNullFlow(
    private val source: Flow<ByteArray>,
    private val impl: PedalRepoImpl,
    private val editor: NewEditor,
    private val connection: PedalConnection
) : Flow<NewEditor> {

    override suspend fun collect(collector: FlowCollector<NewEditor>) =
        source.collect(
            EditorMapNotNullCollector(
                collector,
                impl,
                editor,
                connection
            )
        )
}
