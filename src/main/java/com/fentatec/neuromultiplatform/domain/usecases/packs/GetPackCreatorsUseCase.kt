/*
 * Resolves user ids into pack creators by taking the first emission of the profile repository's
 * lookup, dropping missing users and repeated ids, and mapping each remaining user to its id,
 * avatar and user name.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPackCreatorsUseCase : KoinComponent {
    private val profileRepo: ProfileRepo = get()

    @NativeCoroutines
    suspend fun execute(userIds: ImmutableList<String>): ImmutableList<PackCreator> {
        // An error result, or a success with a null value, becomes an empty list, so the caller
        // gets no creators instead of an exception.
        val creators: List<User?> = when (val result = profileRepo
            .getUsersByIds(userIds)
            .first()!!) {
            is Result.Success -> result.value.orEmpty()
            is Result.Error -> emptyList()
        }
        val users = creators
            .filterNotNull()
            .distinctBy { it.id }
        return users.map { PackCreator(it.id, it.avatar, it.userName) }.toImmutableList()
    }
}
