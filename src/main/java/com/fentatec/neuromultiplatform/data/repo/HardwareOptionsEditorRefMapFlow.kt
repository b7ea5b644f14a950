/*
 * Does the same mapping as HardwareOptionsEditorMapFlow, but the collector reaches the editor
 * through an ObjectRef, so an editor swapped into the reference while reads are arriving is the
 * one merged.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HardwareOptionsEditorRefMapFlow(
    private val sourceFlow: Flow<Result<ByteArray>>,
    private val editor: Ref.ObjectRef<NewEditor>,
    private val repo: PedalRepoImpl,
) : Flow<NewEditor?> {
    override suspend fun collect(collector: FlowCollector<NewEditor?>) {
        sourceFlow.collect(HardwareOptionsEditorRefMapCollector(collector, editor, repo))
    }
}
