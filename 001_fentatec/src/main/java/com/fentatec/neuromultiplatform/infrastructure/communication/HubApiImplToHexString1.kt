package com.fentatec.neuromultiplatform.infrastructure.communication

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private object HubApiImplToHexString1 : Lambda<CharSequence>(1),
        Function1<Byte, CharSequence> {
    /**
     * Gives two unsigned hex digits: byte -1 becomes "ff" and byte 10 becomes "0a".
     */
    override fun invoke(value: Byte): CharSequence = value.toUByte().toString(16).padStart(2, '0')
}
