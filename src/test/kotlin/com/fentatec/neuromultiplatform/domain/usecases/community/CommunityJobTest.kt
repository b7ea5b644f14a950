/*
 * Checks following, the feed, popular presets and the artist lists from one follower's point of
 * view. Alice publishes 21 presets whose titles carry a tag taken from her user name, and Bob
 * follows her and likes one preset. Each paged use case is read through twoPages, so the test
 * checks page sizes and what spills onto the second page. A second test shows that a user who
 * follows nobody gets an empty feed.
 */
package com.fentatec.neuromultiplatform.domain.usecases.community

import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityEvent
import com.fentatec.neuromultiplatform.domain.usecases.preset.publish.GetPublishedPresetByIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.publish.LikePublishPresetUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.publish.logIn
import com.fentatec.neuromultiplatform.domain.usecases.preset.publish.publish
import com.fentatec.neuromultiplatform.domain.usecases.preset.publish.signUp
import com.fentatec.neuromultiplatform.domain.usecases.preset.publish.twoPages
import com.fentatec.neuromultiplatform.domain.usecases.user.GetUserByIdUseCase
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.context.stopKoin
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

class CommunityJobTest {
    @AfterTest
    fun stop() = stopKoin()

    /**
     * Takes the first emission of the user lookup, which must be a Success with a value, and
     * returns its follower count.
     */
    private suspend fun followers(id: String) =
        (GetUserByIdUseCase().execute(id).first() as Result.Success).value!!.analyticsOverview.followerCount

    @Test
    fun theOtherFollowsAndPagesThroughFeedPopularPresetsAndArtists() = runBlocking {
        startLibrary()
        val bob = signUp("bob")
        val alice = signUp("alice")
        // The part of Alice's user name after its first five characters. Every title carries it,
        // and the popular-preset and artist queries use it.
        val tag = alice.userName.drop(5)
        // 21 presets is one more than the 20 on a popular page, so exactly one spills onto the
        // second page. The feed shows the newest five per page.
        val ids = (1..21).map { publish(alice, "Tone $tag $it") }

        logIn(bob)
        // FollowToUserUseCase is called without construction, so it is a single shared object, not
        // a fresh instance per call.
        assertIs<Result.Success<Unit>>(FollowToUserUseCase.execute(alice))
        assertEquals(1, followers(alice.id))
        // following twice takes the follow back
        FollowToUserUseCase.execute(alice)
        assertEquals(0, followers(alice.id))
        // The third call follows again, so the count returns to 1 before the feed is read.
        FollowToUserUseCase.execute(alice)
        assertEquals(1, followers(alice.id))
        val liked = ids[3]
        // One like is enough to order the popular list, because every other preset stays at zero
        // likes.
        assertIs<Result.Success<Unit>>(LikePublishPresetUseCase().execute((GetPublishedPresetByIdUseCase().execute(liked) as Result.Success).value!!))

        val (feed, feedNext) = GetFeedPagingDataUseCase().execute(GetFeedPagingDataUseCase.Params(filters = PresetFilter())).twoPages()
        // The feed is newest first, so the first page is the last five ids published. Only
        // PresetAdded events are compared; other event kinds are filtered out.
        assertEquals(ids.reversed().take(5), feed.filterIsInstance<CommunityEvent.PresetAdded>().map { it.preset.id })
        // The second page continues with the next five newest, ids 16 down to 12 of the 21.
        assertEquals(ids.reversed().drop(5).take(5), feedNext.filterIsInstance<CommunityEvent.PresetAdded>().map { it.preset.id })

        val (popular, popularNext) = GetPopularPresetsPagingDataUseCase()
            .execute(GetPopularPresetsPagingDataUseCase.Params(tag, PresetFilter(sortType = PresetFilter.SortType.POPULARITY))).twoPages()
        // The 21 tagged presets split as 20 on the first page and 1 on the second.
        assertEquals(20 to 1, popular.size to popularNext.size)
        // the liked preset first: the others count 0 likes
        assertEquals(liked, popular.first().id)
        // Together the two pages hold each published preset exactly once.
        assertEquals(ids.toSet(), (popular + popularNext).map { it.id }.toSet())

        val (artists, artistsNext) = GetAllArtistsPagingDataUseCase().execute(tag).twoPages()
        assertEquals(listOf(alice.id) to emptyList(), artists.map { it.user.id } to artistsNext.map { it.user.id })
        // Alice's single artist entry counts all 21 of her presets.
        assertEquals(21, artists.single().presetCount)
        val featured = (GetFeaturedArtistsUseCase().execute(null) as Result.Success).value!!.map { it.user.userName }
        // The featured list does not include the users created here. The paged featured use case
        // is checked against the same names.
        assertEquals(listOf("standin_artist"), featured)
        assertEquals(featured, GetFeaturedArtistsPagingDataUseCase().execute().twoPages().first.map { it.user.userName })
    }

    @Test
    fun withoutFollowsTheFeedIsEmpty() = runBlocking {
        startLibrary()
        // Carol follows nobody, so neither feed page has events.
        signUp("carol")
        val (feed, next) = GetFeedPagingDataUseCase().execute(GetFeedPagingDataUseCase.Params(filters = PresetFilter())).twoPages()
        assertTrue(feed.isEmpty() && next.isEmpty())
    }
}
