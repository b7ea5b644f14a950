/*
 * Serves the pedal type catalog from a store, narrowed to the product ids that are visible for the
 * current platform and app version. The store's list of DB objects is mapped to entities and held
 * in an eagerly started state flow. A second pipeline combines the visibility configs with the app
 * version to compute the visible id set, and the public catalog flow combines both. Lookups by id,
 * name, product id or PID read that filtered catalog, either as flows or by suspending until a
 * value is emitted.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.PedalTypeDBTO
import com.fentatec.neuromultiplatform.data.db.models.toEntity
import com.fentatec.neuromultiplatform.data.store.pedal_type.PedalTypeKey
import com.fentatec.neuromultiplatform.data.store.pedal_type.PedalTypeStore
import com.fentatec.neuromultiplatform.domain.compareVersionStrings
import com.fentatec.neuromultiplatform.domain.entities.AboutPedal
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.PedalCatalog
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.PlatformType
import com.fentatec.neuromultiplatform.domain.entities.aboutPedal
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

internal class PedalTypeRepoImpl(
    private val pedalTypeStore: PedalTypeStore,
    ioDispatcher: CoroutineDispatcher
) : PedalTypeRepo {

    /**
     * Stays null until updatePedalVisibilityConfigs runs. While it is null, isAppVersionCompatible
     * passes every config, so only the visible and development flags filter.
     */
    private var currentAppVersion = MutableStateFlow<Pair<PlatformType, String>?>(null)

    /**
     * Starts empty, so the first catalog the public flow emits has no types until the visibility
     * pipeline emits its first set.
     */
    private var visibleProductIds = MutableStateFlow<Set<Int>>(emptySet())

    private val pedalVisibilityConfigs = pedalTypeStore.getPedalVisibilityConfigs()

    // Collect from the store's Flow and map the entities into a catalog
    private val pedalCatalogInternal = pedalTypeStore.run {
        // Eager sharing starts collecting while the object is being built. The null initial value
        // is dropped downstream, and this class never cancels the scope.
        store.readList(PedalTypeKey.Read.GetAll)
            .map { entities ->
                val types = entities.filterNotNull().toImmutableList().toEntityList()
                PedalCatalog(types.toImmutableList())
            }
            .stateIn(
                scope = CoroutineScope(NonCancellable + ioDispatcher),
                started = SharingStarted.Eagerly,
                initialValue = null
            )
    }

    /**
     * Skips the null initial value and empty store catalogs, then re-emits whenever either the
     * catalog or the visible ids change. For example, types with productIds 1, 2 and 3 and visible
     * ids {2} give a catalog holding only type 2. The result can still be empty when no id is
     * visible.
     */
    private val pedalCatalog = pedalCatalogInternal
        .filterNotNull()
        .filter { it.pedalTypes.isNotEmpty() }
        .combine(visibleProductIds) { catalog, visibleIds ->
            catalog.copy(
                pedalTypes = catalog.pedalTypes
                    .filter { it.productId in visibleIds }
                    .toImmutableList()
            )
        }

    init {
        // Runs after the property initializers above, so pedalVisibilityConfigs and
        // currentAppVersion already exist when the pipeline starts.
        updateVisibleProductIds()
    }

    override fun getPedalCatalog(): Flow<PedalCatalog> = pedalCatalog

    /**
     * A null receiver yields an empty persistent list instead of null.
     */
    internal fun ImmutableList<PedalTypeDBTO>?.toEntityList(): ImmutableList<PedalType> =
        this?.map { it.toEntity() }?.toImmutableList()
            ?: persistentListOf()

    /**
     * Emits null whenever no visible type has this id, and emits again on each catalog change.
     */
    override fun getPedalType(id: String): Flow<PedalType?> {
        return getPedalCatalog().map { it.pedalTypes.find { i -> i.id == id } }
    }

    override fun getPedalTypeByName(name: String): Flow<PedalType?> {
        // Splitting on single spaces leaves empty pieces for repeated spaces, and those pieces are
        // dropped here but not from the type names. An empty name leaves no words, so all() is
        // true and the first type matches.
        val receivedNameWords: List<String> = name.split(' ')
            .mapNotNull { if (it.isBlank()) null else it.trim() }

        return getPedalCatalog().map {
            it.pedalTypes.find {
                val thisTypeNameWords = it.name.split(' ')
                // The names match when one word list contains every word of the other, ignoring
                // letter case. The first such type wins.
                receivedNameWords
                    .all { receivedNameWord -> thisTypeNameWords.any { receivedNameWord.equals(it, ignoreCase = true) } } ||
                    thisTypeNameWords.all { typeNameWord -> receivedNameWords.any { typeNameWord.equals(it, ignoreCase = true) } }
            }
        }
    }

    /**
     * Suspends until a catalog with at least one visible type arrives, then wraps the match in a
     * one-item list or returns NotFound.
     */
    override suspend fun getPedalTypeByProductId(productId: Int): Result<ImmutableList<PedalType>> =
        getPedalCatalog().first { it.pedalTypes.isNotEmpty() }.pedalTypes.find { it.productId == productId }
            ?.let { Result.Success(persistentListOf(it)) }
            ?: Result.Error(ErrorEntity.Network.NotFound)

    /**
     * Returns matched [PedalType] by either:
     *  * it's DFU port (usbPID) address or
     *  * it's Application port (additionalPID) address
     *
     * (in case of the params having both a DFU and an additional PIDs single item will be chosen)
     *
     * @param pedalPid The DFU or APP operating port address
     * @param productId The (once-resolved) product identifier
     */
    override suspend fun getPedalTypeByPid(pedalPid: Int, productId: Int?): Result<ImmutableList<PedalType>> {
        // Finds the first visible type that matches. A non-null productId takes precedence, and
        // pedalPid is then ignored during the search. Waits for a catalog with types: the first one
        // can come before the visibility configs are read.
        val matchedType = getPedalCatalog().first { it.pedalTypes.isNotEmpty() }.pedalTypes.find {
            if (productId != null)
                it.productId == productId
            else
                it.pedalHardwareSetup?.usbPID == pedalPid || it.pedalHardwareSetup?.additionalPID == pedalPid

        }
        // Rewrites the hardware setup for the port that matched. With productId 7, usbPID 10 and
        // additionalPID 20, pedalPid 20 keeps the setup's own values. Otherwise, pedalPid 10 or a
        // productId match sets additionalProductId to 7. A productId match where pedalPid also
        // equals additionalPID takes the first branch.
        val type = matchedType?.copy(
            pedalHardwareSetup = matchedType.pedalHardwareSetup?.let { hwSetup ->
                if (hwSetup.additionalPID == pedalPid) // matched by additionalPID
                    hwSetup.copy(
                        additionalProductId = hwSetup.additionalProductId,
                        additionalApplicationMemorySize = hwSetup.additionalApplicationMemorySize
                    )
                else // matched by usbPID or productId
                    hwSetup.copy(
                        additionalProductId = matchedType.productId
                    )
            }
        )

        return type?.let { Result.Success(persistentListOf(it)) }
            ?: Result.Error(ErrorEntity.Network.NotFound)
    }

    override fun getPedalTypeById(pedalTypeId: String): Flow<PedalType?> =
        getPedalCatalog().map { it.pedalTypes.find { type -> pedalTypeId == type.id } }

    override fun getVisibleProductIds(): Flow<Set<Int>> = visibleProductIds

    /**
     * Unlike the product-id lookups, this takes the first catalog emitted without waiting for a
     * non-empty one. While the visible ids are still empty, that gives NotFound.
     */
    override suspend fun getAboutPedalById(pedalTypeId: String): Result<AboutPedal> =
        getPedalCatalog().first().pedalTypes
            .find { it.id == pedalTypeId }?.aboutPedal
            ?.let { Result.Success(it) }
            ?: Result.Error(ErrorEntity.Network.NotFound)

    /**
     * Reads the first emitted catalog in the same way and returns null when no type matches.
     */
    override suspend fun getLocalPedalTypeByProductId(productId: Int): PedalType? =
        getPedalCatalog().first().pedalTypes.find { it.productId == productId }

    override suspend fun updatePedalVisibilityConfigs(platform: PlatformType, version: String): Result<Unit> {
        // Changing the version alone re-runs the visibility pipeline. The store refresh that
        // follows returns its Result unchanged.
        currentAppVersion.update { Pair(platform, version) }

        return pedalTypeStore.updatePedalVisibilityConfigs()
    }

    private fun isAppVersionCompatible(
        currentVersion: Pair<PlatformType, String>?,
        minDesktopVersion: String?,
        minMobileVersion: String?
    ): Boolean {
        // With no known version, every config counts as compatible.
        if (currentVersion == null) return true

        // Desktop is checked against the desktop minimum, and iOS and Android against the mobile
        // minimum. A missing minimum for that platform makes the config incompatible.
        val minVersion = when (currentVersion.first) {
            PlatformType.DESKTOP -> minDesktopVersion
            PlatformType.IOS, PlatformType.ANDROID -> minMobileVersion
        } ?: return false

        // A comparison result of zero or more counts as compatible.
        return compareVersionStrings(currentVersion.second, minVersion) >= 0
    }

    private fun updateVisibleProductIds() {
        // combine waits for both sources, and currentAppVersion already holds null, so the first
        // configs emission is processed at once. A config is kept only when isVisible is exactly
        // true, isDevelopment is false or null, and the version check passes. Duplicate productIds
        // collapse in the set.
        pedalVisibilityConfigs
            .combine(currentAppVersion) { configs, version ->
                configs
                    .filter { config ->
                        config.isVisible == true &&
                                config.isDevelopment != true &&
                                isAppVersionCompatible(
                                    currentVersion = version,
                                    minDesktopVersion = config.minDesktopAppVersion,
                                    minMobileVersion = config.minMobileAppVersion
                                )
                    }
                    .map { it.productId }
                    .toSet()
            }
            .onEach { visibleIds ->
                visibleProductIds.update { visibleIds }
            }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }
}
