package com.fentatec.neuromultiplatform.infrastructure.communication

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * Sets the shared flag to true when called. It never sets it back to false.
 */
private class HubApiImplBackupSuccess2(private val success: Ref.BooleanRef) :
        Lambda<Unit>(0),
        Function0<Unit> {
    override fun invoke() {
        success.element = true
    }
}
