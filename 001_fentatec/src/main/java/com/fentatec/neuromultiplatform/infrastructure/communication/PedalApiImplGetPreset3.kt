package com.fentatec.neuromultiplatform.infrastructure.communication

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

@Suppress("KotlinInternalInJava")
private object PedalApiImplGetPreset3 : Lambda<CharSequence>(1),
        Function1<Byte, CharSequence> {
    override fun invoke(value: Byte): CharSequence = value.toInt().toChar().toString()
}
