package com.fentatec.neuromultiplatform.infrastructure.communication

// Sets the shared disableReadBack flag of PedalApiKt.
fun setDisableReadBack(disable: Boolean) {
    disableReadBack = disable
}
