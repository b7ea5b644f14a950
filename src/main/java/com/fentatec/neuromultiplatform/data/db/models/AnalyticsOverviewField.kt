/*
 * Wraps UserProfileDBTO.analyticsOverview in a mutable property reference; get and set cast the
 * untyped receiver and value before they touch the field.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AnalyticsOverviewField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "analyticsOverview",
    "getAnalyticsOverview()Lcom/fentatec/neuromultiplatform/data/db/models/AnalyticsOverviewDBTO;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).analyticsOverview
    /**
     * The nullable cast accepts null, which clears the overview.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).analyticsOverview = value as AnalyticsOverviewDBTO?
    }
}
