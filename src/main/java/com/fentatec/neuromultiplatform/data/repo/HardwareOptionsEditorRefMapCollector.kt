package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

// the editor is read from the reference on every value, so later changes to it are picked up
class HardwareOptionsEditorRefMapCollector(
    private val downstream: FlowCollector<NewEditor?>,
    private val editor: Ref.ObjectRef<NewEditor>,
    private val repo: PedalRepoImpl,
) : FlowCollector<Result<ByteArray>> {
    override suspend fun emit(value: Result<ByteArray>) {
        // An error maps to null rather than ending the flow, so the next successful read still
        // merges.
        return downstream.emit(when (value) {
            is Result.Success -> {
                // merge
                val params = repo.byteArrayToParams(editor.element.parameters, value.value!!)
                // The decoding parameters and the updated editor both come from the current
                // element, so the bytes merge into whatever the reference holds now.
                editor.element.updateValueMap(params)
            }
            is Result.Error -> {
                // read failed
                null
            }
        })
    }
}
