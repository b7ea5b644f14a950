/*
 * Wraps a flow of raw pedal reads so that collecting it feeds the source through a
 * HardwareOptionsEditorMapCollector, giving one editor, or null, per read result.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull

class HardwareOptionsEditorMapFlow(
    private val sourceFlow: Flow<Result<ByteArray>>,
    private val editor: NewEditor,
    private val repo: PedalRepoImpl,
) : Flow<NewEditor?> {
    override suspend fun collect(collector: FlowCollector<NewEditor?>) {
        // Nothing is read until collect is called, and each call collects the source again with a
        // new collector.
        sourceFlow.collect(
            HardwareOptionsEditorMapCollector(
                collector,
                editor,
                repo
            )
        )
    }
}

/** The read results merged into [editor], failed reads left out. */
internal fun Flow<Result<ByteArray>>.asHardwareOptionEditorFlow(editor: NewEditor, repo: PedalRepoImpl): Flow<NewEditor> =
    HardwareOptionsEditorMapFlow(this, editor, repo).filterNotNull()
