package com.fentatec.neuromultiplatform.infrastructure.communication

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

@Suppress("KotlinInternalInJava")
private object HubApiImplGetString1 : Lambda<Boolean>(1),
        Function1<Byte, Boolean> {
    /**
     * True only for 0xFF. The bytes (-1).toByte() and 255.toByte() are the same value.
     */
    override fun invoke(value: Byte): Boolean = value == 255.toByte()
}
