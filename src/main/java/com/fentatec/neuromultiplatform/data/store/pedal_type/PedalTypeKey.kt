/*
 * Sealed read keys for pedal types: all of them, one by id, or by name.
 */
package com.fentatec.neuromultiplatform.data.store.pedal_type

sealed class PedalTypeKey {

    sealed class Read : PedalTypeKey() {
        object GetAll : Read()
        data class ById(val pedalId: String) : Read()
        data class Name(val name: String) : Read()
    }

}
