/*
 * Maps each pedal read result to one value for the downstream collector. Successful bytes are
 * converted into parameter values and merged into the fixed editor, while a failed read is passed
 * on as null.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.flow.FlowCollector

class HardwareOptionsEditorMapCollector(
    private val downstream: FlowCollector<NewEditor?>,
    private val editor: NewEditor,
    private val repo: PedalRepoImpl,
) : FlowCollector<Result<ByteArray>> {
    override suspend fun emit(value: Result<ByteArray>) {
        return downstream.emit(when (value) {
            is Result.Success -> {
                // merge
                val params = repo.byteArrayToParams(editor.parameters, value.value!!)
                editor.updateValueMap(params)
            }
            is Result.Error -> {
                // read failed
                null
            }
        })
    }
}
