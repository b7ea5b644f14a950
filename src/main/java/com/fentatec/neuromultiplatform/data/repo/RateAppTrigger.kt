package com.fentatec.neuromultiplatform.data.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Counts one kind of user action; isShouldTriggerFlow turns true once the count reaches
 * requiredActionsCount. With countGuestActions false, actions of guests are not counted.
 */
class RateAppTrigger(
    val requiredActionsCount: Int,
    private val countGuestActions: Boolean = true,
    val resetOnInit: Boolean,
) {
    private val value = MutableStateFlow(0)
    val triggerThreshold: Int get() = requiredActionsCount
    val isShouldTriggerFlow: Flow<Boolean> = ThresholdFlow(value, this)

    fun triggerValueFlow(): Flow<Int> = value
    fun increaseTriggerValue(isGuestUser: Boolean) {
        if (countGuestActions || !isGuestUser) value.update { it + 1 }
    }
    fun setTriggerValue(newValue: Int) { value.value = newValue }
    fun resetTrigger() { value.value = 0 }
}
