/*
 * Reads the dialog screen place from the repository, either as the first value of its flow or as a
 * direct value.
 */
package com.fentatec.neuromultiplatform.domain.usecases.auth

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.AuthRepo
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetDialogScreenPlaceUseCase: KoinComponent {
    private val authRepo: AuthRepo = get()
    /**
     * Suspends until the flow emits, then stops collecting. If the flow completes without
     * emitting, first throws NoSuchElementException.
     */
    suspend fun execute(): String = authRepo.getDialogScreenPlace().first()
    @NativeCoroutines
    fun executeValue(): String = authRepo.getDialogScreenPlaceValue()

}
