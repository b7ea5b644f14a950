/*
 * Keeps the app-rating result on the user profile and the one held by the rate-app request store
 * in agreement. Each time the current user's id or the stored request result changes, it reads
 * both values again. It then copies whichever one is present, or whichever has the later date,
 * onto the other side. The work starts in the constructor and runs in the class's own scope.
 */
package com.fentatec.neuromultiplatform.data.synchronizer

import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.domain.interfaces.RateAppRequestRepo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

class RateAppSynchronizer constructor(
    ioDispatcher: CoroutineDispatcher,
    private val profileRepo: ProfileRepo,
    private val rateAppRequestRepo: RateAppRequestRepo
) {
    /**
     * SupervisorJob keeps a failing child from cancelling the whole scope.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + ioDispatcher)

    init {
        merge(
            profileRepo.currentUserFlow.distinctUntilChangedBy { it?.id },
            rateAppRequestRepo.rateAppRequestResultFlow.distinctUntilChanged()
        ).onEach {
            // Both values are read fresh rather than taken from the emission, so either trigger
            // compares the current pair.
            val userRateResult = profileRepo.getUserRateAppResult()
            val phoneRateResult = rateAppRequestRepo.rateAppRequestResult
            // If both values are null, no branch matches and nothing is written.
            when {
                userRateResult == null && phoneRateResult != null -> {
                    // Update user rate result depending on phoneRateResult
                    profileRepo.updateUserRateResult(
                        rateAppResult = phoneRateResult
                    )
                }
                userRateResult != null && phoneRateResult == null -> {
                    // Update phone rate result depending on user rate result
                    rateAppRequestRepo.setRateAppRequestResult(userRateResult)
                }
                userRateResult != null && phoneRateResult != null -> {
                    // When the dates are equal but the results differ, no branch matches and
                    // neither side changes. For example, two results both dated 5 but with
                    // different content stay as they are.
                    when {
                        // Both are equal
                        userRateResult == phoneRateResult -> Unit
                        // User rate result date is after phone rate result date
                        userRateResult.date > phoneRateResult.date -> {
                            rateAppRequestRepo.setRateAppRequestResult(userRateResult)
                        }
                        // Phone rate result date is after user rate result date
                        userRateResult.date < phoneRateResult.date -> {
                            profileRepo.updateUserRateResult(phoneRateResult)
                        }
                    }
                }
            }
        }.launchIn(coroutineScope)
    }
}
