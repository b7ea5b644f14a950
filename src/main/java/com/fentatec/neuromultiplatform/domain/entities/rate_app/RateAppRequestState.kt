/*
 * Models the rate-app prompt as a closed set of states: not shown, triggered by a given trigger
 * type, a dated shown result, or dismissed.
 */
package com.fentatec.neuromultiplatform.domain.entities.rate_app

import kotlinx.datetime.LocalDateTime

sealed class RateAppRequestState {
    data object DontShow : RateAppRequestState()

    data class RateAppRequestTriggered(
        val triggerType: RateAppTriggerType,
    ) : RateAppRequestState()

    /**
     * Subclasses override date, so it counts in their equals and copy.
     */
    sealed class Result(
        open val date: LocalDateTime,
    ) : RateAppRequestState() {
        companion object {}

        data class ShownNo(override val date: LocalDateTime) : Result(date)

        data class ShownYes(override val date: LocalDateTime) : Result(date)
    }

    data object Dismissed : RateAppRequestState()
}
