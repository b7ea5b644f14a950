/*
 * Exposes UserInfoDBTO.optin as a singleton mutable property reference that reads or writes the
 * flag on a UserInfoDBTO receiver.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserInfoDBTOOptinProperty : MutablePropertyReference1Impl(UserInfoDBTO::class.java, "optin", "getOptin()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as UserInfoDBTO).optin
    }
    /**
     * A null or non-Boolean value throws instead of being assigned.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as UserInfoDBTO).optin = value as Boolean
    }
}
