/*
 * Tests the store use cases: the main store list and grouped pedals, store details by id or
 * product id, saving a store screen state, checkout links and the region rule for in-app checkout.
 * Each test starts the library afresh and Koin is stopped after each. The first test applies a
 * visibility version and waits for the catalogue to show product 164, so the store is read after
 * visibility has taken effect.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedalStoreDetails

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.PedalStoreState
import com.fentatec.neuromultiplatform.domain.entities.PlatformType
import com.fentatec.neuromultiplatform.domain.usecases.auth.GuestLogInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetPedalCatalogUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.UpdatePedalVisibilityConfigsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedalMainStore.GetMainStoreUseCase
import com.fentatec.neuromultiplatform.domain.usecases.store_cart.BuyPedalUseCase
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.koin.core.context.stopKoin
import java.net.URI
import java.util.Locale
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertSame

// The store against the seed: store pedals 263 ("pedal"), 164 ("hub") and 999 (no visibility row).
class StoreJobTest {
    @AfterTest
    fun stop() = stopKoin()

    @Test
    fun theStoreListsVisiblePedalsGivesTheirDetailsAndMakesACheckoutLink() = runBlocking {
        startLibrary()
        GuestLogInUseCase().execute()
        // Version 2.0.0 shows the seeded pedals that have visibility rows.
        UpdatePedalVisibilityConfigsUseCase().execute(PlatformType.DESKTOP, "2.0.0")
        // as a screen that opens the store once the catalogue shows the visible pedals
        GetPedalCatalogUseCase().execute().first { c -> c.pedalTypes.any { it.productId == 164 } }

        val store = (GetMainStoreUseCase().execute() as Result.Success).value!!
        // The main store lists 164 before 263, while the grouped list puts the pedal group first;
        // 999 appears in neither.
        assertEquals(listOf(164, 263), store.mainStore.map { it.specialOfferProductId })
        assertEquals(listOf("pedal" to listOf(263), "hub" to listOf(164)),
            store.pedals.map { g -> g.storePedalInfo to g.storePedals.map { it.productId } })

        // Resolves a product id to its store details id; !! requires one to exist.
        val hubDetailsId = GetPedalStoreDetailsByProductIdUseCase().execute(164)!!
        // a stale details id is harmless: the product id wins
        val hub = (GetPedalStoreDetailsByIdUseCase().execute("no-such-id", 164).last() as Result.Success).value!!
        assertEquals(hubDetailsId, hub.id)
        assertEquals(listOf("Hub Artist" to listOf(164)), hub.artists.map { a -> a.name to a.pedals.map { it.productId } })
        // last() waits for the flow to complete and keeps its final result, skipping earlier
        // emissions.
        val pedal = (GetPedalStoreDetailsByIdUseCase().execute(GetPedalStoreDetailsByProductIdUseCase().execute(263)!!)
            .last() as Result.Success).value!!
        assertEquals(listOf("Stand Artist"), pedal.artists.map { it.name })
        assertEquals(listOf("Factory One"), pedal.popularPresetsFull.map { it.name })

        val state = PedalStoreState(pedal, persistentListOf(), persistentListOf())
        SavePedalStoreStateUseCase().execute(state)
        // assertSame expects the very object that was saved, not a copy.
        assertSame(state, GetSavedPedalStoreStateUseCase().execute().first())

        // Each product maps to its own variant in the checkout link, and fetching the link returns
        // a single cart line for that variant.
        for ((productId, variant) in listOf(263 to "2630001", 164 to "1640001")) {
            val url = (BuyPedalUseCase().execute(productId) as Result.Success).value!!
            assertEquals("""{"lines":["gid://store/ProductVariant/$variant:1"]}""", URI(url).toURL().readText())
        }
        // A product with no variant gives ErrorEntity.Unknown.
        assertSame(ErrorEntity.Unknown, (BuyPedalUseCase().execute(12345) as Result.Error).error)
    }

    @Test
    fun withoutASessionTheMainStoreIsUnauthorized() = runBlocking {
        startLibrary()
        assertSame(ErrorEntity.Network.Unauthorized, (GetMainStoreUseCase().execute() as Result.Error).error)
    }

    @Test
    fun checkoutInAppIsOfferedOnlyInTheUsAndCanada() {
        // The default locale is JVM-wide, so it is restored in finally even when an assertion
        // fails.
        val before = Locale.getDefault()
        try {
            // CANADA_FRENCH counts as Canada, while ENGLISH, which has no country, gives false
            // like GERMANY.
            val answers = listOf(Locale.US, Locale.CANADA_FRENCH, Locale.GERMANY, Locale.ENGLISH).map {
                Locale.setDefault(it); GetCheckoutInAppAvailableUseCase().execute()
            }
            assertEquals(listOf(true, true, false, false), answers)
        } finally {
            Locale.setDefault(before)
        }
    }
}
