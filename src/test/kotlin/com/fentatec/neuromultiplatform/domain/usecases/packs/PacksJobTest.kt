/*
 * Exercises the pack use cases against the backend: creating, filling, editing, publishing,
 * listing and deleting a pack, plus the saved screen stack and the player visibility flag. Getters
 * read a local store that UpdateAllPacksUseCase refreshes from the backend, which is why refreshes
 * come before the read-back checks. Reads go through loaded, which waits on a DataState flow for
 * the first Success and unwraps it, skipping null and other states. The second test checks that
 * packs refreshed while their pedal is hidden appear once it is visible.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.fentatec.neuromultiplatform.data.repo.PackDetailState
import com.fentatec.neuromultiplatform.domain.entities.PlatformType
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import com.fentatec.neuromultiplatform.domain.usecases.auth.GuestLogInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetPedalCatalogUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.UpdatePedalVisibilityConfigsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.publish.GetPackPresetsByIdsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.publish.publish
import com.fentatec.neuromultiplatform.domain.usecases.preset.publish.signUp
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.core.context.stopKoin
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.time.Duration.Companion.seconds

class PacksJobTest {
    @AfterTest
    fun stop() = stopKoin()

    /**
     * first has no timeout here, so a flow that never emits Success keeps the test waiting.
     */
    private suspend fun <T> Flow<DataState<T>?>.loaded(): T = (first { it is DataState.Success } as DataState.Success).value
    /**
     * Fetched anew for every call, so each edit below starts from the latest stored pack; !!
     * requires the pack to exist.
     */
    private suspend fun pack(id: String): Pack = GetPackByIdUseCase().execute(id).loaded()!!

    @Test
    fun aPackIsMadeFilledPublishedListedAndDeleted() = runBlocking {
        startLibrary()
        val alice = signUp("alice")
        val (p1, p2) = publish(alice, "Lead") to publish(alice, "Rhythm")
        assertIs<Result.Success<Unit>>(UpdateAllPacksUseCase().execute())
        // single() expects the seed to hold exactly one pack before this test creates its own.
        val seeded = GetAllPacksUseCase().execute().loaded().single()
        val id = (CreatePackUseCase().execute("Road", "Live sounds") as Result.Success).value!!
        // Worked trace: adding p1, p2 and p1 again with product 263, then removing p2, leaves
        // presets [p1] and pedals [263], as checked after the refresh below.
        assertIs<Result.Success<Unit>>(AddPresetToPackUseCase().execute(pack(id), p1, alice.id, 263))
        assertIs<Result.Success<Unit>>(AddPresetToPackUseCase().execute(pack(id), p2, alice.id, 263))
        // the same preset once more leaves the pack as it was
        assertIs<Result.Success<Unit>>(AddPresetToPackUseCase().execute(pack(id), p1, alice.id, 263))
        assertIs<Result.Success<Unit>>(RemovePresetFromPackUseCase().execute(pack(id), p2, alice.id, 263))
        assertIs<Result.Success<Unit>>(UpdatePackUseCase().execute(pack(id).copy(name = "Road trip")))
        assertIs<Result.Success<Unit>>(PublishPackUseCase().execute(id, true))

        assertIs<Result.Success<Unit>>(UpdateAllPacksUseCase().execute()) // read back from the backend
        val stored = pack(id)
        assertEquals(listOf("Road trip", "Live sounds", "true"), listOf(stored.name, stored.description, stored.isPublished.toString()))
        assertEquals(listOf(p1) to listOf(263), stored.presets to stored.pedals)
        assertEquals(setOf(id, seeded.id), GetAllPacksUseCase().execute().loaded().map { it.id }.toSet())
        assertEquals(setOf(id, seeded.id), GetPacksWithFilterUseCase().execute().loaded().map { it.id }.toSet())
        // Suggestions for the stored pack list the seeded pack only, never the pack itself.
        assertEquals(listOf(seeded.id), GetSuggestedPacksUseCase().execute(stored).loaded().map { it.id })
        assertEquals(listOf(alice.userName), GetPackCreatorsUseCase().execute(stored.creators).map { it.creatorName })
        assertEquals(listOf(263), GetPackPedalsUseCase().execute(stored.pedals).map { it.second.productId })
        // Presets come back in the order of the ids passed, p2 then p1.
        assertEquals(listOf("Rhythm", "Lead"), (GetPackPresetsByIdsUseCase().execute(persistentListOf(p2, p1)) as Result.Success).value!!.map { it.name })

        val screen = PackDetailState(stored, persistentListOf(), persistentListOf(), persistentListOf(), persistentListOf(), persistentListOf())
        // The null entry in the stack is dropped: the read back holds only the screen.
        SavePackStateUseCase().execute(persistentListOf(screen, null))
        assertEquals<List<PackDetailState>?>(listOf(screen), GetSavedPackStackUseCase().execute().first())
        // Each visibility value is read back right after it is set, true then false.
        assertEquals(listOf(true, false), listOf(true, false).map { SetSoundCheckPlayerVisible().execute(it); GetSoundCheckPlayerVisible().execute().first() })

        // A list emptied by an edit is emptied on the backend too.
        assertIs<Result.Success<Unit>>(UpdatePackUseCase().execute(stored.copy(presets = persistentListOf())))
        UpdateAllPacksUseCase().execute()
        assertEquals(emptyList(), pack(id).presets)

        assertIs<Result.Success<Unit>>(DeletePackUseCase().execute(id))
        UpdateAllPacksUseCase().execute()
        assertEquals(listOf(seeded.id), GetAllPacksUseCase().execute().loaded().map { it.id })
    }

    @Test
    fun packsRefreshedWhileTheirPedalIsHiddenShowOnceItIsVisible() = runBlocking {
        startLibrary()
        GuestLogInUseCase().execute()
        // Waiting for the empty catalogue makes sure the pack refresh below runs while the pedal
        // is hidden.
        UpdatePedalVisibilityConfigsUseCase().execute(PlatformType.DESKTOP, "0.9.0") // below every minimum
        GetPedalCatalogUseCase().execute().first { it.pedalTypes.isEmpty() }
        assertIs<Result.Success<Unit>>(UpdateAllPacksUseCase().execute())
        // Raising the version makes the pedal visible; the pack list must then fill without
        // another refresh, within 30 seconds.
        UpdatePedalVisibilityConfigsUseCase().execute(PlatformType.DESKTOP, "2.0.0")
        withTimeout(30.seconds) { GetAllPacksUseCase().execute().first { (it as? DataState.Success)?.value?.isNotEmpty() == true } }
        // Makes runBlocking, and so the test method, return Unit, as JUnit test methods must.
        Unit
    }
}
