/*
 * Runs one end-to-end comment scenario against a freshly started library. Two users sign up, Alice
 * publishes two presets, and Bob comments on both; one of his comments is hidden. The test then
 * reads back the comment list, the per-preset comment tallies and the preset's statistic. Finally
 * Alice reports a comment twice, and the test counts the stored reports through the backend's REST
 * endpoint directly. Koin is stopped after each test, so the next test can start the library
 * again.
 */
package com.fentatec.neuromultiplatform.domain.usecases.comment

import com.fentatec.neuromultiplatform.domain.entities.community.Comment
import com.fentatec.neuromultiplatform.domain.entities.community.CommentReport
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.usecases.preset.publish.GetPublishedPresetByIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.publish.logIn
import com.fentatec.neuromultiplatform.domain.usecases.preset.publish.publish
import com.fentatec.neuromultiplatform.domain.usecases.preset.publish.signUp
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.context.stopKoin
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class CommentsJobTest {
    @AfterTest
    fun stop() = stopKoin()

    /**
     * Builds a comment from [by] to [to] on [target] with an empty id and the remaining positional
     * fields at empty, zero or false, apart from [hidden]. Any id the report needs later is taken
     * from the read-back list, not from this object.
     */
    private fun comment(by: User, to: User, target: String, text: String, hidden: Boolean = false) =
        Comment("", by.id, to.id, target, by, emptyList(), text, 0, hidden, false)

    /** The reports the backend holds for [commentId]. */
    private fun reportsOf(commentId: String): Int {
        // The where clause is JSON, so it must be URL-encoded before it goes into the query
        // string.
        val where = URLEncoder.encode("""{"commentID":"$commentId"}""", "UTF-8")
        // count=1 with limit=0 asks the Parse REST API for the number of matching rows only, so
        // the body holds a count and no objects.
        val request = HttpRequest.newBuilder(URI("${System.getProperty("NEURO_PARSE_URL")}classes/commentReport?where=$where&count=1&limit=0"))
            .header("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID").header("X-Parse-REST-API-Key", "YOUR_PARSE_REST_API_KEY").build()
        val body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()
        // Reads the first digits after "count": in the body. If the body has no count, find
        // returns null and the !! throws, which fails the test.
        return Regex("\"count\":(\\d+)").find(body)!!.groupValues[1].toInt()
    }

    @Test
    fun theOtherCommentsListsAndReports() = runBlocking {
        startLibrary()
        val bob = signUp("bob")
        val alice = signUp("alice")
        // Two presets let the test check that comments are grouped per target rather than pooled.
        val preset = publish(alice, "Echo")
        val other = publish(alice, "Room")
        // Bob must be logged in before the comments are added, because the next assertions expect
        // his user name on every listed comment.
        logIn(bob)
        listOf(preset to "Lovely", preset to "Which amp?", other to "Nice").forEach { (target, text) ->
            assertIs<Result.Success<Unit>>(AddCommentUseCase().execute(comment(bob, alice, target, text)))
        }
        // a hidden comment is kept out of the lists
        AddCommentUseCase().execute(comment(bob, alice, preset, "spam", hidden = true))
        // Only the two visible comments on the preset come back. "Nice" belongs to the other
        // preset and "spam" is hidden.
        val comments = (GetCommentByTargetIdUseCase().execute(preset) as Result.Success).value!!
        assertEquals(setOf("Lovely", "Which amp?"), comments.map { it.commentText }.toSet())
        assertEquals(setOf(bob.userName), comments.map { it.user.userName }.toSet())
        // The first emission is a list of pairs, turned into a map from preset id to count. Three
        // visible comments give 2 for the first preset and 1 for the other; if the hidden one were
        // counted, the first would read 3.
        val last = GetLastCommentedPresetsUseCase().execute().first().toMap()
        assertEquals(2 to 1, last[preset] to last[other])
        // the preset's comment count: its comments that are not hidden
        assertEquals(2, (GetPublishedPresetByIdUseCase().execute(preset) as Result.Success).value!!.presetStatistic.commentCount)

        logIn(alice)
        // Alice reports Bob's comment, using the id and text from the read-back list.
        val report = CommentReport(comments[0].id, alice.id, bob.id, comments[0].commentText, "rude")
        assertIs<Result.Success<Unit>>(SendCommentReportUseCase().execute(report))
        // reporting the same comment again adds no second report
        assertIs<Result.Success<Unit>>(SendCommentReportUseCase().execute(report.copy(cause = "again")))
        // The REST count confirms the second send, with a different cause, left exactly one stored
        // report.
        assertEquals(1, reportsOf(comments[0].id))
    }
}
