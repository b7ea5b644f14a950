/*
 * Job tests of the published-preset use cases, run against the library from startLibrary with real
 * accounts made by signUp. The first test walks one owner through publishing, listing, renaming,
 * editing info and unpublishing, while a second user likes, lists and copies. The order of steps
 * matters, because each step acts as whichever user the preceding signUp or logIn call left logged
 * in. The other two tests check the behaviour after logout and when the pedal catalogue hides the
 * preset's pedal.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.publish

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.PlatformType
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetShowPublishScreenUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.SetShowPublishScreenUseCase
import com.fentatec.neuromultiplatform.domain.usecases.auth.LogOutUseCase
import com.fentatec.neuromultiplatform.domain.usecases.community.GetShowClipBannerInfoUseCase
import com.fentatec.neuromultiplatform.domain.usecases.library.GetCurrentUserPublishedPresetsFlowUseCase
import com.fentatec.neuromultiplatform.domain.usecases.library.GetPublishedPresetsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.library.SyncCurrentUserPublishedPresetsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetPedalCatalogUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.UpdatePedalVisibilityConfigsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.factory.GetFactoryPresetsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.filter.GetCommunityPresetFilterUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.filter.SetCommunityPresetFilterUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.liked.GetCurrentUserLikedPresetsFlowUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.liked.GetLikedPresetsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.liked.SyncCurrentUserLikedPresetsUseCase
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.context.stopKoin
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

class PublishedPresetsJobTest {
    /**
     * Stopping Koin after each test clears the context that startLibrary set up, so the next test
     * starts from its own.
     */
    @AfterTest
    fun stop() = stopKoin()

    /**
     * Fetches one published preset by id and unwraps it, throwing if the lookup did not succeed.
     * The tests call it again after each change to see the stored state.
     */
    private suspend fun byId(id: String) = (GetPublishedPresetByIdUseCase().execute(id) as Result.Success).value!!

    @Test
    fun onePublishesRenamesAndUnpublishesTheOtherLikesListsAndCopies() = runBlocking {
        startLibrary()
        // bob is signed up first so that alice, signed up second, is the logged-in user for the
        // publishing steps.
        val bob = signUp("bob")
        val alice = signUp("alice")
        // Writes the publish-screen flag as true and then false, reading it back after each write,
        // so both values must round-trip.
        assertEquals(listOf(true, false), listOf(true, false).map { SetShowPublishScreenUseCase().execute(it); GetShowPublishScreenUseCase().execute().first() })
        val crunch = publish(alice, "Crunch")
        // clip = 3 sets defaultClipId on the copy. The clip-banner check below passes while
        // Shimmer is published and fails once Shimmer is unpublished at the end.
        val shimmer = publish(alice, "Shimmer", clip = 3)
        // The current user's list is expected newest first: Shimmer was published after Crunch.
        assertEquals(listOf("Shimmer", "Crunch"), (GetPublishedPresetsUseCase().execute() as Result.Success).value!!.map { it.name })
        assertTrue(IsUserHasPublishedPresetsUseCase().execute())
        assertTrue(GetShowClipBannerInfoUseCase().execute())
        // The sync runs before the flow is read. first then skips any state that is not a Success
        // until one arrives.
        SyncCurrentUserPublishedPresetsUseCase().execute()
        val flow = GetCurrentUserPublishedPresetsFlowUseCase().execute().first { it is DataState.Success } as DataState.Success
        assertEquals(setOf(crunch, shimmer), flow.value.map { it.id }.toSet())
        // The rename and the info update each take a freshly fetched preset, so the second call
        // already carries the new name along with the new description.
        assertIs<Result.Success<Unit>>(RenamePublishPresetUseCase().execute(byId(crunch), "Crunch II"))
        assertIs<Result.Success<Unit>>(UpdatePublishPresetInfoUseCase().execute(byId(crunch).copy(description = "Warm")))
        assertEquals("Crunch II" to "Warm", byId(crunch).let { it.name to it.description })

        // From here bob is logged in, so the likes and liked lists are his, and alice's presets
        // are someone else's.
        logIn(bob)
        assertIs<Result.Success<Unit>>(LikePublishPresetUseCase().execute(byId(crunch)))
        // likeCount counts bob's single like, and likedByYou is seen from the logged-in user.
        assertEquals(1 to true, byId(crunch).let { it.presetStatistic.likeCount to it.likedByYou })
        SyncCurrentUserLikedPresetsUseCase().execute()
        val liked = GetCurrentUserLikedPresetsFlowUseCase().execute().first { it is DataState.Success } as DataState.Success
        assertEquals(listOf("Crunch II"), liked.value.map { it.name })
        assertEquals(listOf(crunch), (GetLikedPresetsUseCase().execute(persistentListOf(crunch)) as Result.Success).value!!.map { it.id })
        // Lists presets by their owner's id, so alice's two presets come back while bob is logged
        // in.
        assertEquals(setOf(crunch, shimmer), (GetPublishedPresetsByUserIdUseCase().execute(alice.id) as Result.Success).value!!.map { it.id }.toSet())
        // an id that names no preset is left out
        assertEquals(setOf(crunch, shimmer), (GetPublishedPresetsByIdsUseCase().execute(persistentListOf(shimmer, "noSuchId", crunch)) as Result.Success).value!!.map { it.id }.toSet())
        // Copying a published preset into the library returns a name, expected to be the preset's
        // own.
        assertEquals("Shimmer", AddPublishPresetToLibraryUseCase().execute(byId(shimmer)).let { (it as Result.Success).value })
        // a second like takes the first one back
        LikePublishPresetUseCase().execute(byId(crunch))
        assertEquals(0 to false, byId(crunch).let { it.presetStatistic.likeCount to it.likedByYou })
        // The copy does not appear among the factory presets, which still hold only the seeded
        // one.
        assertEquals(listOf("Factory One"), (GetFactoryPresetsUseCase().execute() as Result.Success).value!!.map { it.name })
        // 263 is the seeded pedal's product id. The filter is stored and read back through its
        // sort type.
        SetCommunityPresetFilterUseCase().execute(PresetFilter(sortType = PresetFilter.SortType.POPULARITY, pedalTypes = persistentListOf(263)))
        assertEquals(PresetFilter.SortType.POPULARITY, GetCommunityPresetFilterUseCase().execute().first().sortType)

        // Only the owner can unpublish, so alice logs back in first.
        logIn(alice)
        assertIs<Result.Success<Unit>>(UnpublishPresetUseCase().execute(shimmer))
        assertEquals(listOf(crunch), (GetPublishedPresetsUseCase().execute() as Result.Success).value!!.map { it.id })
        assertFalse(GetShowClipBannerInfoUseCase().execute())
    }

    @Test
    fun afterLogOutTheOwnListIsAnErrorAndLikesAreRefused() = runBlocking {
        startLibrary()
        // The preset object is fetched while dave is still logged in and reused after logout.
        val preset = byId(publish(signUp("dave"), "Fuzz"))
        LogOutUseCase().execute()
        // With no user logged in, the own-list use case returns an Error rather than an empty
        // list, and the boolean checks report false.
        assertIs<Result.Error<*>>(GetPublishedPresetsUseCase().execute())
        assertFalse(IsUserHasPublishedPresetsUseCase().execute())
        assertFalse(GetShowClipBannerInfoUseCase().execute())
        assertIs<Result.Error<*>>(LikePublishPresetUseCase().execute(preset))
        // External control state is also expected to be false with nobody logged in.
        assertFalse(GetPresetExternalControlStateUseCase().execute(preset))
    }

    @Test
    fun aPresetOfAPedalThisAppVersionHidesIsReportedNotFound() = runBlocking {
        startLibrary()
        val id = publish(signUp("erin"), "Tape")
        // The next line waits until the catalogue flow actually shows no pedal types, so the
        // lookup below runs against the hidden catalogue.
        UpdatePedalVisibilityConfigsUseCase().execute(PlatformType.DESKTOP, "0.9.0") // below every minimum
        GetPedalCatalogUseCase().execute().first { it.pedalTypes.isEmpty() }
        var error: Throwable? = null
        // This overload reports through callbacks. onEach ignores values here, and onCompletion's
        // argument is captured to compare with NotFound.
        GetPublishedPresetByIdUseCase().execute(id, onEach = {}, onCompletion = { error = it })
        assertEquals(ErrorEntity.Network.NotFound, error)
    }
}
