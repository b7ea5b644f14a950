/*
 * Forwards the auth dialog visibility flag and a screen name, empty by default, to the
 * Koin-provided AuthRepo, which holds that state.
 */
package com.fentatec.neuromultiplatform.domain.usecases.auth

import com.fentatec.neuromultiplatform.domain.interfaces.AuthRepo

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class ChangeAuthDialogVisibilityUseCase : KoinComponent {
    private val authRepo: AuthRepo = get()

    fun execute(
        showed: Boolean,
        screen: String = "",
    ) {
        return authRepo.changeAuthDialogVisibility(showed, screen)
    }
}
