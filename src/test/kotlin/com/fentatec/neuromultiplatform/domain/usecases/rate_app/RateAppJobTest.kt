/*
 * Job tests of the rate-app request. Counters and events raise a request, an answer or a dismissal
 * settles it, and the stored answer must survive a restart over the same storage directory.
 * state() waits up to ten seconds for the flow to leave DontShow, so it returns only after
 * something has raised a request. Koin is stopped between starts so that each startLibrary call
 * builds a new object graph.
 */
package com.fentatec.neuromultiplatform.domain.usecases.rate_app

import com.fentatec.neuromultiplatform.domain.entities.rate_app.RateAppRequestState
import com.fentatec.neuromultiplatform.domain.entities.rate_app.RateAppRequestState.RateAppRequestTriggered
import com.fentatec.neuromultiplatform.domain.entities.rate_app.RateAppTriggerType
import com.fentatec.neuromultiplatform.domain.interfaces.RateAppRequestRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.core.context.stopKoin
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.time.Duration.Companion.seconds

class RateAppJobTest {
    @AfterTest
    fun stop() = stopKoin()

    /**
     * DontShow is filtered out because the flow starts there. A test waiting for a state that
     * never comes fails with a timeout.
     */
    private suspend fun state(): RateAppRequestState = withTimeout(10.seconds) {
        GetRateAppRequestStateFlowUseCase().execute().first { it != RateAppRequestState.DontShow }
    }

    @Test
    fun `ten sound-check plays ask for a rating, and the answer is kept over a restart`() = runBlocking {
        // One temporary realm directory is passed to both startLibrary calls, so the second start
        // reads what the first one wrote.
        val dir = Files.createTempDirectory("realm").toString()
        startLibrary(dir)
        assertIs<Result.Error<Unit>>(RateAppPositivelyUseCase().execute()) // nothing asked yet
        // Nine plays stay below the trigger. The half-second pause gives any background update
        // time to run before checking that the flow still shows DontShow.
        repeat(9) { assertIs<Result.Success<Unit>>(IncreaseSCPlaysUseCase().execute()) }
        delay(500)
        assertEquals(RateAppRequestState.DontShow, GetRateAppRequestStateFlowUseCase().execute().first())
        // The tenth play is the one expected to raise the SC_PLAYS request.
        IncreaseSCPlaysUseCase().execute()
        assertEquals(RateAppRequestTriggered(RateAppTriggerType.SC_PLAYS), state())
        assertIs<Result.Success<Unit>>(RateAppPositivelyUseCase().execute())
        // assertIs returns the cast value, which is kept to compare with the state after the
        // restart.
        val answer = assertIs<RateAppRequestState.Result.ShownYes>(state())
        assertIs<Result.Error<Unit>>(IncreaseSCPlaysUseCase().execute()) // answered: no more counting
        delay(1000) // the answer is stored in the background
        stopKoin()

        // Same directory with a new Koin graph, so the answer must come from storage rather than
        // from memory.
        startLibrary(dir)
        assertEquals(answer, state())
    }

    @Test
    fun `a published preset, a shared pack and four burns each ask, and a dismissal or a no settles it`() = runBlocking {
        startLibrary()
        assertIs<Result.Success<Unit>>(IncreasePresetPublishedTriggerUseCase().execute())
        assertEquals(RateAppRequestTriggered(RateAppTriggerType.PRESETS_PUBLISHED), state())
        assertIs<Result.Success<Unit>>(DismissRateAppRequestUseCase().execute())
        assertEquals(RateAppRequestState.Dismissed, state())
        // The next starts take no directory argument, so each trigger below is checked on its own
        // library instance.
        stopKoin()

        startLibrary()
        UpdatePackShareStateUseCase().execute()
        assertEquals(RateAppRequestTriggered(RateAppTriggerType.PACKS_SHARED), state())
        assertIs<Result.Success<Unit>>(RateAppNegativelyUseCase().execute())
        assertIs<RateAppRequestState.Result.ShownNo>(state())
        stopKoin()

        // startLibrary's result supports get, which reaches the repository directly to count
        // burns.
        val repo = startLibrary().get<RateAppRequestRepo>()
        // Four burns counted for a guest user are expected to raise the BURNS request.
        repeat(4) { repo.increaseBurns(isGuestUser = true) }
        assertEquals(RateAppRequestTriggered(RateAppTriggerType.BURNS), state())
    }
}
