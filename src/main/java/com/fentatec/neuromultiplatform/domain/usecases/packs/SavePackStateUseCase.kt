/*
 * Stores a stack of pack-detail states through the repository after removing null entries from it.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.fentatec.neuromultiplatform.data.repo.PackDetailState
import com.fentatec.neuromultiplatform.domain.interfaces.PacksRepo
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SavePackStateUseCase:KoinComponent {
    private val packsRepo: PacksRepo = get()

    /**
     * Null entries are dropped, so [a, null, b] is saved as [a, b]. A null stack stays null and
     * reaches the repository as null.
     */
    fun execute(packStack: ImmutableList<PackDetailState?>?)
        = packsRepo.savePackStack(packStack?.filterNotNull()?.toImmutableList())
}
