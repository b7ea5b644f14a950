/*
 * Wraps typed parameter values so each kind exposes a single Int encoding through value.
 */
package com.fentatec.neuromultiplatform.domain.entities

/**
 * Sealed class representing a WXSA parameter value.
 */
sealed class WxsaParam {

    abstract val value: kotlin.Int

    class Int(val _value: kotlin.Int) : WxsaParam() {
        override val value: kotlin.Int get() = _value
    }

    class Float(val _value: kotlin.Float) : WxsaParam() {
        /**
         * Reinterprets the float's IEEE 754 bits rather than rounding, so 1.0f yields 0x3F800000.
         */
        override val value: kotlin.Int get() = _value.toRawBits()
    }

    class Ushort(val _value: UShort) : WxsaParam() {
        override val value: kotlin.Int get() = _value.toInt()
    }

    class Byte(val _value: kotlin.Byte) : WxsaParam() {
        /**
         * Sign-extends, so a byte of -1 gives -1, not 255.
         */
        override val value: kotlin.Int get() = _value.toInt()
    }
}
