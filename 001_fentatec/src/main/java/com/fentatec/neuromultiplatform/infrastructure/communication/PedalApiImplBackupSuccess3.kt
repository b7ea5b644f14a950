package com.fentatec.neuromultiplatform.infrastructure.communication

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

private class PedalApiImplBackupSuccess3(private val success: Ref.BooleanRef) :
        Lambda<Unit>(0),
        Function0<Unit> {
    override fun invoke() {
        success.element = true
    }
}
