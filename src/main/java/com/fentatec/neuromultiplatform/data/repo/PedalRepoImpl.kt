/*
 * Tracks wired pedals and hubs and serves them as flows, merged with the current user's stored
 * pedals. Device lists from the monitor drive watchDevices, which closes connections of vanished
 * devices and opens new ones into connectedPedalDevices and connectedHubs. A once-per-second poll
 * in init adds each hub's hosted pedals to both lists. Write methods update the store, then reach
 * the device through its API or, with no API and TRS plugged, as audio commands. paramsToByteArray
 * and byteArrayToParams share one bit layout taken from each parameter's sendAll description. TRS
 * calibration is a state machine in pedalTrsCalibration, driven by confirmTrsCalibrationStep.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDevice
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.sync.Mutex
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import com.fentatec.neuromultiplatform.data.db.models.toDBTO
import com.fentatec.neuromultiplatform.data.db.models.toEntity
import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.data.extensions.toNewEditor
import com.fentatec.neuromultiplatform.data.json.model.pedal.EndianType
import com.fentatec.neuromultiplatform.data.json.model.pedal.ParametricSendInfo
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalDto
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.data.json.model.pedal.toEditor
import com.fentatec.neuromultiplatform.data.json.neuroDefaultJson
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedal
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedalResponse
import com.fentatec.neuromultiplatform.data.parse.entity.pointer.PedalTypePointer
import com.fentatec.neuromultiplatform.data.storage.local_storage.pedal.PedalLocalStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal.PedalRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal_type.PedalTypeRemoteStorage
import com.fentatec.neuromultiplatform.data.store.pedal.PedalKey
import com.fentatec.neuromultiplatform.data.store.pedal.PedalStore
import com.fentatec.neuromultiplatform.data.store.pedal.toCommon
import com.fentatec.neuromultiplatform.data.store.pedal.toDBTO
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SynchronizedState
import com.fentatec.neuromultiplatform.domain.entities.CalibrationProgress
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.FirmwareUpdateResponse
import com.fentatec.neuromultiplatform.domain.entities.HardwareOptionsReadCommandType
import com.fentatec.neuromultiplatform.domain.entities.Hub
import com.fentatec.neuromultiplatform.domain.entities.HubPedalData
import com.fentatec.neuromultiplatform.domain.entities.HubPedalIInfo
import com.fentatec.neuromultiplatform.domain.entities.Pedal.ConnectionState
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsCalibration
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsCalibrationStep
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsSettings
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.aboutPedal
import com.fentatec.neuromultiplatform.domain.entities.editor.EditorElementValue
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import com.fentatec.neuromultiplatform.domain.entities.toPedalType
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetCurrentUserIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetTrsSettingUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.UpdateTrsSettingsUseCase
import com.fentatec.neuromultiplatform.infrastructure.communication.HostedDeviceApiImpl
import com.fentatec.neuromultiplatform.infrastructure.communication.HubApi
import com.fentatec.neuromultiplatform.infrastructure.communication.HubApiImpl
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import com.fentatec.neuromultiplatform.infrastructure.communication.PEDAL_ID_BYTE_SIZE
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApiImpl
import com.fentatec.neuromultiplatform.infrastructure.communication.PingType
import com.fentatec.neuromultiplatform.infrastructure.communication.PresetInfo
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.disableReadBack
import com.fentatec.neuromultiplatform.infrastructure.communication.setDisableReadBack
import com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands.BurnPresetTrsCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands.SendFullPedalParamsTrsCommand
import com.fentatec.neuromultiplatform.infrastructure.log.getLogger
import com.fentatec.neuromultiplatform.infrastructure.log.logger
import com.fentatec.neuromultiplatform.infrastructure.log.toHexString
import com.fentatec.neuromultiplatform.infrastructure.queue.CommandQueue
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.trs.AudioManchesterEncoder
import com.fentatec.neuromultiplatform.infrastructure.trs.Trs
import com.fentatec.neuromultiplatform.infrastructure.trs.audioManchesterPatternMap
import com.fentatec.neuromultiplatform.infrastructure.trs.audioManchesterPatternMapFor24X
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceMonitor
import java.util.Collections
import kotlin.random.Random
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.mutate
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.Clock
import kotlinx.serialization.decodeFromString

/**
 * Number of hub slots read, one scene query each, and the slot count used for a pedal whose type
 * gives no presetSlotsAmount.
 */
const val AMOUNT_OF_PRESETS = 128

/**
 * Wait after opening a pedal or hub before the first request goes to it; used by connectHubDevice
 * and connectAndAddPedal.
 */
internal val connectionInitDelay = 1000.toDuration(DurationUnit.MILLISECONDS)

/**
 * Top-level lock that the hub poll loop in init holds around each watchHub run, so two polls never
 * overlap. Being top-level, one lock serves every PedalRepoImpl in the process.
 */
val hubMutex = Mutex()


/**
 * Keeps the devices whose name contains one of three fixed substrings, ignoring case; order is
 * kept and an empty list gives an empty list.
 */
internal fun List<WiredDevice>.filterPedals() =
    filter {
        it.name.contains("source audio", ignoreCase = true) ||
                it.name.contains("sourceaudio", ignoreCase = true) ||
                it.name.contains("one series", ignoreCase = true)
    }

/**
 * True when firstOrNull finds an element matching the condition; connectAndAddPedal uses it to see
 * whether a wired device already has a pedal or hub entry.
 */
private inline fun <E> List<E>.contains(
    condition: (E) -> Boolean
) = firstOrNull(condition) != null

/**
 * Describes how two value maps differ, one entry per key whose values are not equal, with a key
 * missing on one side read as null. Example: old {a=1, b=2}, new {a=1, c=3}, purpose "send" gives
 * "{[b]: send=2, readBack=null}, {[c]: send=null, readBack=3}". Equal maps, two empty ones
 * included, give "Total match".
 */
fun compareMaps(
    old: Map<String, Long>,
    new: Map<String, Long>,
    purpose: String
): String {
    // Set union, so a key present in both maps is checked only once.
    val allKeys = old.keys + new.keys

    val differences = allKeys.mapNotNull { key ->
        val sendValue = old[key]
        val readValue = new[key]

        if (sendValue != readValue) {
            "{[$key]: $purpose=$sendValue, readBack=$readValue}"
        } else null
    }

    return if (differences.isEmpty()) {
        "Total match"
    } else {
        differences.joinToString(", ")
    }
}

// The burnt slot takes the new name; a null name leaves the slot empty.
internal fun Pedal.burnPedalUpdate(slotName: String?, slotIndex: Int): Pedal =
    copy(presetSlots = presetSlots.toPersistentList().set(slotIndex, slotName))



/**
 * Pedal repository. It handles removing pedals, renaming them, managing preset
 * slots, selecting presets on the hardware and loading pedal editors.
 */
class PedalRepoImpl(
    private val storage: PedalStore,
    private val profileRepo: ProfileRepo,
    private val appSettingsRepo: AppSettingsRepo,
    private val pedalLocalStorage: PedalLocalStorage,
    private val pedalRemoteStorage: PedalRemoteStorage,
    private val pedalTypeRepo: PedalTypeRepo,
    private val pedalTypeRemoteStorage: PedalTypeRemoteStorage,
    internal val trs: Trs,
    private val getCurrentUserIdUseCase: GetCurrentUserIdUseCase,
    private val wiredDeviceMonitor: WiredDeviceMonitor,
    private val currentUserIdUseCase: GetCurrentUserIdUseCase,
    private val updateTrsSettingsUseCase: UpdateTrsSettingsUseCase,
    internal val getTrsSettingsUseCase: GetTrsSettingUseCase,
): PedalRepo {
    companion object {
        var lastReedBackMap: Map<String, Long> = emptyMap()
        /**
         * Value map of the most recent sendAll call; it lives in the companion, so every instance
         * shares it.
         */
        var lastSendAll: Map<String, Long> = emptyMap()

        /**
         * Same numbers as the literals used by sendTestForChannelPhase (0.05 volume step, 100 ms)
         * and startTestSignalLoop (300 ms).
         */
        const val VOLUME_STEP_FOR_CHANNEL_PHASE_TESTS = 0.05
        const val DELAY_BETWEEN_CHANNEL_PHASE_TESTS = 100L
        const val DELAY_BETWEEN_VOLUME_TESTS = 300L
    }

    // Long-lived scope for device watching, the pedal editor collectors and the stateIn sharing;
    // the SupervisorJob keeps one failed child from cancelling the others.
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Separate scope for the hub poll loop and the hub editor collectors, so hub work is not a
    // child of scope.
    private val hubScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private var scanScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Device list from the monitor, started eagerly at construction with an empty list. As a
    // StateFlow it skips a list equal to the previous one, so watchDevices runs again only when
    // the devices change.
    private var pedalDevices: StateFlow<List<WiredDevice>> = wiredDeviceMonitor.devices.map { devices ->
        devices.toPersistentList()
    }.stateIn(scanScope, SharingStarted.Eagerly, persistentListOf())

    //Connected devices
    private val connectedPedalDevices: MutableStateFlow<List<PedalConnection>> = MutableStateFlow(listOf())

    // Map hubId to a group of connected pedals that use this hub Api
    private val connectedHubs: MutableStateFlow<List<HubConnection>> = MutableStateFlow(listOf())

    // Ids of hubs whose slot names have been read; getHub and getHubs skip the 128 scene queries
    // for these. The set is synchronized because the hub flows, updateHub and connectHubDevice add
    // to it from different coroutines. Nothing here removes an id.
    private val syncedHubPresetSlots: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    // Calibration state: phase/channel step 0, idle, no inversion, no LED blink and a volume range
    // of 0 to 1. startTrsCalibration resets it to these values with progress 0.
    private val pedalTrsCalibration = MutableStateFlow(PedalTrsCalibration(PedalTrsCalibrationStep.PhaseChannel(
        CalibrationProgress.Idle,
        0
    ), false, false, false, 0f, 1f))

    // Job that repeats the test signal during the volume steps; startTestSignalLoop replaces it
    // and stopTestSignalLoop cancels it.
    private var testSignalLoopJob: Job? = null

    /**
      * pedalEditorMap stores editor for every fully loaded pedal.
      * In other words it is a cache.
      */
    private val pedalEditorMap: MutableStateFlow<Map<String, NewEditor>> = MutableStateFlow(mapOf())

    // Last flow built by pedalReadback; each call replaces it.
    private var activeReadback: Flow<ByteArray>? = null

    private var sceneRepo: SceneRepo? = null

    // Options to set from the outside:
    private var isScanPaused = false

    // Pedal id to API for every entry in connectedPedalDevices, hub-hosted pedals included; when
    // two entries share an id, associate keeps the later one. Eager sharing keeps the map current
    // even with no collector, so getConnectedPedalApi(...).first() sees the present state.
    private val connectedPedalApis: StateFlow<PersistentMap<String, PedalApi>> = connectedPedalDevices.map { connections ->
        connections.associate { connection -> connection.pedalId to connection.pedalApi }.toPersistentMap()
    }.stateIn(scope, SharingStarted.Eagerly, persistentMapOf())
    override fun getConnectedPedalApis(): Flow<ImmutableMap<String, PedalApi>> = connectedPedalApis

    // Hub id to hub API, kept current like connectedPedalApis; getConnectedHubApi looks hubs up
    // here.
    private val connectedHubApis: StateFlow<PersistentMap<String, HubApi>> = connectedHubs.map { hubs ->
        hubs.associate { hub -> hub.hubId to hub.hubApi }.toPersistentMap()
    }.stateIn(scope, SharingStarted.Eagerly, persistentMapOf())

    // Pedal entities of all connected entries, direct and hub-hosted; the mapping is cold, so each
    // collector maps the list itself.
    private val connectedPedals: Flow<PersistentList<Pedal>> = connectedPedalDevices.map { connections ->
        connections.map { connection -> connection.pedal }.toPersistentList()
    }

    // Editor flow last built by getEditor, or set from outside through setActiveEditor.
    private var activeEditor: Flow<NewEditor?>? = null

    // Timer of pauseReadback; a new pause cancels the old timer.
    private var stopReadbackTimerJob: Job? = null

    // Each queued pair is split into a command and an optional product id and played through
    // sendPedalCommandUsingTrs.
    internal val pedalCommandQueue = CommandQueue<Pair<Int, Int>, Pair<PedalCommand, Int?>>(scope) { (command, productId) ->
        sendPedalCommandUsingTrs(command, productId)
    }

    // Start address recorded by copyPreset and passed to the device by pastePreset; it is 0 until
    // a preset is copied.
    private var presetsStartAddress: Int = 0

    // Preset remembered by copyPreset; while it is null, pastePreset does nothing.
    private var copiedPreset: Preset? = null

    // Backed by _pedalPresetsUpdateInProgress, which is true while updatePedalPresets reads slot
    // names.
    override fun getPedalPresetsUpdateInProgress(): Flow<Boolean> =
        _pedalPresetsUpdateInProgress

    // Background read of preset names started by updatePedalPresets; a new read cancels the
    // previous one.
    private var pedalPresetsUpdateJob: Job? = null

    // Id of the hub most recently removed by removeDisconnectedPedals; each removal restarts
    // resetLastDisconnectedHubIdJob, which clears it.
    internal var lastDisconnectedHubId: String? = null

    private var resetLastDisconnectedHubIdJob: Job? = null

    // True while the store reports its first synchronization.
    override fun getIsFirstSync(): Flow<Boolean> = storage.store.synchronizedState.map { it == SynchronizedState.FIRST_SYNCHRONIZATION }

    // Emits the Hub entities of connectedHubs, first reading slot names for each hub not yet in
    // syncedHubPresetSlots. The synced hubs are emitted but not written back into connectedHubs.
    // The slots still reach the stored connection, because syncPresetSlotsFromApi also sets them
    // on the shared Hub object.
    override fun getHubs(): Flow<ImmutableList<Hub>> =
        connectedHubs.filterNotNull()
            .distinctUntilChanged()
            .transformLatest { list ->
                // Hubs whose preset slots have not been synced yet are refreshed from the API once
                val result = list.map { connection ->
                    if (syncedHubPresetSlots.contains(connection.hubId)) {
                        return@map connection
                    }
                    val syncedHub = syncPresetSlotsFromApi(connection)
                    // The id is added only after the slot read ends. If a new hub list cancels
                    // this block mid-read, the next run reads that hub again.
                    syncedHubPresetSlots.add(connection.hubId)
                    connection.copy(hub = syncedHub ?: connection.hub)
                }

                emit(result.map(HubConnection::hub).toImmutableList())
            }

    // Pedals stored for the current user, switching lists when the user changes. Null users are
    // skipped, so first() on this suspends until a user exists. The result also carries connection
    // state and the hub-hosted pedals.
    override fun getPedals(): Flow<ImmutableList<Pedal>> =
            profileRepo.currentUserFlow.filterNotNull()
                .transformLatest { getPedalsByUserID(it.id).collect(::emit) }
                .combineWithConnectionObserveList()

    private val _pedalPresetsUpdateInProgress = MutableStateFlow(false)

    // Startup order: device watching and the hub poll are launched, then a store read for the
    // current user keeps collecting. The TRS output is started before TrsSettingsApplier runs, and
    // catalog pedal types are copied to local storage.
    init {
        scope.launch {
            watchDevices()
        }

        // Polls the hub once per second while the coroutine is active
        hubScope.launch {
            while (currentCoroutineContext().isActive) {
                // The lock covers one watchHub run; the delay sits outside it, so the lock is free
                // between polls.
                hubMutex.withLock {
                    try {
                        watchHub()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        getLogger().e { "hub poll failed: ${e.message}" }
                    }
                }
                delay(1000.milliseconds)
            }
            println("  ")
        }

        // Nothing uses the pedal lists read here. Collecting keeps the store read for the current
        // user's pedals active, and transformLatest switches it when the user changes.
        profileRepo.currentUserFlow.filterNotNull().transformLatest { user ->
            val pedalsFlow = storage.store.readList(PedalKey.Read.ByCreatorId(user.id), true)
            emitAll(pedalsFlow)
        }.launchIn(scope)

        trs.start()

        scope.launch {
            // TrsSettingsApplier gets at most one second before it is cancelled. It runs in its
            // own coroutine, so construction does not wait for it.
            withTimeoutOrNull(1000L) {
                TrsSettingsApplier(this@PedalRepoImpl)()
            }
        }

        // Every catalog emission writes all its pedal types to local storage as database objects.
        pedalTypeRepo.getPedalCatalog().filterNotNull().onEach { pedalCatalog ->
            val pedalTypeList = pedalCatalog.pedalTypes
            val pedalTypeDbto = pedalTypeList.map { pedalType -> pedalType.toDBTO() }.toPersistentList()
            pedalLocalStorage.updatePedalTypes(pedalTypeDbto)
        }.launchIn(scope)
    }

    // Stored pedals of one creator, without null entries, with connection state and hub-hosted
    // pedals added.
    override fun getPedalsByUserID(userId: String): Flow<ImmutableList<Pedal>> =
        storage.store.readList(PedalKey.Read.ByCreatorId(userId), false).filterNotNull()
            .map { it.mapNotNull { dbto -> dbto?.toEntity() }.toImmutableList() }.combineWithConnectionObserveList()

    // Remote pedals of a creator. A failed request yields an empty list, so restorePedalIfDeleted
    // then finds no match.
    override suspend fun getAllPedals(creatorId: String): ImmutableList<ParsePedalResponse> {
        return when (val result = pedalRemoteStorage.getPedalsByCreatorId(creatorId)) {
            is Result.Success -> {
                result.value!!
            }

            is Result.Error -> {
                result.error
                persistentListOf()
            }
        }
    }

    // Null when no connected entry has that product id or when its hardware setup gives no
    // additional id.
    override fun getAdditionalProductId(productId: Int): Int? =
        connectedPedalDevices.value
            .firstOrNull { it.pedalType.productId == productId }
            ?.pedalType?.pedalHardwareSetup?.additionalProductId

    // First stored pedal of the current user that matches the condition; with no user id it emits
    // a single null. The empty id passed below makes the connection state match on the found
    // pedal's own id.
    override fun getPedal(condition: (Pedal) -> Boolean): Flow<Pedal?> = currentUserIdUseCase
        .execute()
        .transformLatest {
            val userId = it
            if (userId == null) {
                emit(null)
                return@transformLatest
            }

            emitAll(
                storage.store.readList(PedalKey.Read.ByCreatorId(userId), false)
                    .map { pedals -> pedals.orEmpty().mapNotNull { it?.toEntity() } }
                    .map { pedals -> pedals.firstOrNull(condition) }
                    .combineWithConnectionObserve("")
            )
        }

    // onEmpty turns a store flow that completes without a value into a single null, so first()
    // gives null instead of throwing NoSuchElementException.
    override fun getPedal(id: String): Flow<Pedal?> =
        storage.store.read(PedalKey.Read.ByLocalPedalId(id), false)
            .map { it?.toEntity() }
            .onEmpty { emit(null) }
            .combineWithConnectionObserve(id)

    // Preset slots are pulled from the API only once per hub; later emissions use the cached connection.
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun getHub(id: String): Flow<Hub?> =
        connectedHubs.transformLatest { connectionList ->
            val connection = connectionList.find { it.hubId == id }
            if (connection != null) {
                if (!syncedHubPresetSlots.contains(id)) {
                    val updatedHub = syncPresetSlotsFromApi(connection)
                    if (updatedHub != null) {
                        // Writing the synced hub into connectedHubs makes it emit again, which
                        // restarts this block. The id is added on the next line before any
                        // suspension point, so the restarted run takes the cached branch and does
                        // not read the slots twice.
                        connectedHubs.update { list ->
                            list.map { if (it.hubId == id) it.copy(hub = updatedHub) else it }
                        }
                        syncedHubPresetSlots.add(id)
                        val finalConnection = connectedHubs.value.find { it.hubId == id }
                        emit(finalConnection?.hub?.copy(connectionState = ConnectionState.Connected))
                    } else {
                        emit(connection.hub.copy(connectionState = ConnectionState.Connected))
                    }
                } else {
                    emit(connection.hub.copy(connectionState = ConnectionState.Connected))
                }
            } else {
                emit(null)
            }
        }

    // Reads the stored pedal, applies update and writes the result under pedalId. When no stored
    // pedal has that id, a pedal of the same productId from getPedals is used instead, and the
    // result is still written under pedalId. With a null productId there is no fallback and
    // nothing is written.
    override suspend fun updatePedal(
        pedalId: String,
        productId: Int?,
        update: (Pedal) -> Pedal
    ) {
        // getPedals waits for a current user, so this line suspends until one exists.
        val trsPedal = getPedals().first().find { productId != null && it.type.productId == productId }

        val pedal = getPedal(pedalId).first() ?: trsPedal ?: return
        storage.store.write(
            PedalKey.Write.ById(pedalId),
            update(pedal).toCommon()
        )
    }

    // Sets the current user as creator of the pedal. A connected pedal first tries to restore its
    // remote copy, while a disconnected one goes straight to local storage. Without a current user
    // the result is FirstSynchronization.
    override suspend fun addNewPedal(pedal: Pedal): Result<String> {
        profileRepo.fetchCurrentUser()
        (profileRepo.getCurrentUser()?.id)?.let { userId ->
            val pedal = pedal.copy(creatorId = userId)
            return if (pedal.connectionState.isConnected) {
                // Success only when a remote pedal with this local id existed and was updated; the
                // id is then returned without a new store entry.
                val currentPedal = restorePedalIfDeleted(pedal)
                if (currentPedal is Result.Success && currentPedal.value != null) {
                    Result.Success(pedal.id)
                } else {
                    // A restore error (no remote copy, or a failed remote update) leads to a new
                    // store entry; a null result from create becomes FirstSynchronization.
                    if ((currentPedal as? Result.Error)?.error != null)
                        storage.store.create(pedal.toCommon().copy(isDeleted = false))
                            ?: Result.Error(ErrorEntity.Network.FirstSynchronization)
                    else Result.Error(ErrorEntity.Network.FirstSynchronization)
                }
            } else {
                val localPedal = pedal.toCommon().copy(isDeleted = false).toDBTO()
                when (val result = pedalLocalStorage.addPedal(localPedal)) {
                    is Result.Success -> Result.Success(pedal.id)
                    is Result.Error -> Result.Error(result.error)
                }
            }
        }
        return Result.Error(ErrorEntity.Network.FirstSynchronization)
    }

    // Marks the stored pedal as deleted, then clears it from the store; when no pedal has that id,
    // neither step runs.
    override suspend fun removePedal(pedalId: String) {
        val toDelete = storage.store
            .read(PedalKey.Read.ByLocalPedalId(pedalId), false).firstOrNull()
        toDelete?.toEntity()?.toCommon()?.let { storage.markPedalAsDeleted(it) }
        storage.store.clear(toDelete?.toEntity()?.toCommon() ?: return)
    }

    // Writes the pedal as passed, with the new name, so every other field of the caller's copy
    // replaces the stored one.
    override suspend fun setName(pedal: Pedal, name: String) {
        storage.store.write(PedalKey.Write.ById(pedal.id), pedal.copy(name = name).toCommon())
    }

    // Only a pedal with a remote id is read from the store; otherwise the flow emits a single
    // null.
    override fun getPresetSlots(pedal: Pedal): Flow<ImmutableList<String?>?> {
        return pedal.remoteId
            ?.let {
                storage.store.read(PedalKey.Read.ByPedalId(pedal.id, it), false)
                    .map { dbto -> dbto?.toEntity()?.presetSlots }
            } ?: flowOf(null)
    }

        // Reports whether TRS is plugged. Each unplugged emission switches the editor to
        // HEADPHONES mode, in which sendPedalCommandUsingTrs sends nothing.
        override fun getTrsConnectionInfo(): Flow<Boolean> {
                return trs.isPlugged.onEach {
                        if (!it)
                                appSettingsRepo.switchCurrentEditorTrsMode(EditorTrsMode.HEADPHONES)
                }
        }

    // Moves a preset name between slots, in the store only. The old slot is cleared before the new
    // one is set, so equal indices keep the preset. Example: slots [a, b, c], previousIndex 0,
    // newIndex 2, preset "a" gives [null, b, a]. An index outside the list throws
    // IndexOutOfBoundsException.
    override suspend fun replacePresetSlot(
        pedal: Pedal,
        newIndex: Int,
        previousIndex: Int,
        preset: String?,
    ) {
        val updatedPresetSlots = pedal.presetSlots.toMutableList().apply {
            set(previousIndex, null)
            set(newIndex, preset)
        }

        with(storage) {
            store.write(PedalKey.Write.ById(pedal.id), pedal.copy(presetSlots = updatedPresetSlots.toImmutableList()).toCommon())
        }
    }

    // Loads a slot on a connected pedal; does nothing when the pedal has no API or no stored
    // record.
    override suspend fun selectPresetSlot(pedalId: String, slotIndex: Int) {
        val pedalApi = getConnectedPedalApi(pedalId).first() ?: return
        val pedal = getPedal(pedalId).first() ?: return

        if (pedal.type.pedalHardwareSetup?.is24X == true) { // 2.4X pedals address their presets shifted by three slots
            if (slotIndex < 3) {
                pedalApi.loadMemoryPreset(slotIndex + 3)
            } else
                pedalApi.loadMemoryPreset(slotIndex - 3)
        } else {
            // Other pedals use the type's burn address map when it has the slot, else the slot
            // itself. Example: map {0=10} sends slot 0 as 10 and slot 1 as 1.
            val pedalIndex = pedal.type.burnPresetAddressMap?.get(slotIndex) ?: slotIndex
            pedalApi.loadMemoryPreset(pedalIndex)
        }
    }

    /**
      * Marks specified preset slot as empty
      */
    override suspend fun removePreset(pedal: Pedal, index: Int) {
        // An index outside the list throws IndexOutOfBoundsException; only the store changes, not
        // the device.
        val updatedPresetSlots = pedal.presetSlots.toMutableList().apply {
            set(index, null)
        }
        with(storage) {
            store.write(PedalKey.Write.ById(pedal.id), pedal.copy(presetSlots = updatedPresetSlots.toImmutableList()).toCommon())
        }
    }

    // --- Editor api

    fun getActiveEditor() = activeEditor

    fun setActiveEditor(activeEditor: Flow<NewEditor?>?) {
        this.activeEditor = activeEditor
    }

    // Each collection decodes the pedal type's JSON into an editor, caches it in pedalEditorMap
    // under the pedal id and emits it. A pedal without JSON emits null and caches nothing.
    // activeEditor is set when this method is called, before any collection, and holds the flow
    // without flowOn.
    override fun getEditor(pedalId: String): Flow<NewEditor?> {
        return flow<NewEditor?> {
                val editor = getPedal(pedalId).first()?.type?.json?.let {
                        neuroDefaultJson.decodeFromString<PedalDto>(it).toEditor()
                } ?: return@flow emit(null)
                    pedalEditorMap.update { it.toMutableMap().apply {
                            put(pedalId,editor) }
                    }
                emit(editor)
        }.also {
                activeEditor = it
        }
                .flowOn(Dispatchers.IO)
    }

    // False when no connection has this pedal id.
    override suspend fun getIsNemesisADT(pedalId: String): Boolean {
        return connectedPedalDevices.first().find {
            it.pedalId == pedalId
        }?.pedalApi?.getIsNemesisADT() ?: false
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun getCurrentStateEditor(pedalId: String): Flow<NewEditor?> {
        // Looks in direct connections first, then in each hub's hosted pedals, and restarts
        // readback whenever either list changes.
        return connectedPedalDevices
            .combine(connectedHubs) { pedals, hubs ->
                pedals + hubs.flatMap { it.connectedPedals.orEmpty() }
            }
            .map { pedals ->
                pedals.find { it.pedalId == pedalId }
            }
            .transformLatest<PedalConnection?, NewEditor?> { p ->
                val pedalJson = p?.pedalType?.json
                if (p == null || pedalJson == null) {
                    emit(null)
                } else {
                    val pedalDescriptionJson = neuroDefaultJson.decodeFromString<PedalDto>(pedalJson)
                    // Example for the size below: parameters whose sendAll fields end at bits 12
                    // and 40 give 40 / 8 = 5 bytes; parameters without sendAll count as 0.
                    val pedalEditor = pedalDescriptionJson.toEditor()
                    // Highest bit end over all parameters gives the read-back size
                    val dataSize =
                        (pedalEditor.parameters
                            .values
                            .maxOfOrNull { param ->
                                val sendAll = param.sendAll
                                (sendAll?.bitIndex ?: 0) + (sendAll?.bitSize ?: 0)
                            } ?: 0) / 8

                    // Without a ping type the block ends without emitting, so the editor emitted
                    // last stays current.
                    val pingType = p.pedalType?.pedalHardwareSetup?.pingType ?: return@transformLatest
                    // Each readback array is decoded by byteArrayToParams and merged into the
                    // editor's value map; null merge results are dropped.
                    emitAll(pedalReadback(p.pedalApi, dataSize, pingType).mapNotNull {
                        val params = byteArrayToParams(pedalEditor.parameters, it)
                        pedalEditor.updateValueMap(params)
                    })
                }
            }
            .flowOn(Dispatchers.IO)
    }

    // Reads one full parameter set from a hub-hosted pedal and returns the updated editor together
    // with the raw hub data. The result is null when readback is paused, when no hub hosts
    // pedalId, when the API is not a hosted one, or when the request fails. The pedal is picked by
    // identical type JSON, so the first hosted pedal of that type answers.
    @OptIn(ExperimentalStdlibApi::class)
    override suspend fun singleReadBack(
        pedalId: String,
        pedalJson: String,
        selectedSlot: Int
    ): Pair<NewEditor, HubPedalData?>? {
        if (disableReadBack) {
            return null
        }
        // connectedHubs is a StateFlow, so firstOrNull takes the current hub list at once.
        val pedalHubConnection = connectedHubs.map { hubs ->
            hubs.find { hub -> hub.connectedPedals.orEmpty().any { it.pedalId == pedalId } }
        }.firstOrNull()
        val connectedPedals = pedalHubConnection?.connectedPedals ?: return null
        val pedalDescriptionJson = neuroDefaultJson.decodeFromString<PedalDto>(pedalJson)
        val pedalEditor = pedalDescriptionJson.toEditor()
        val dataSize =
            (pedalEditor.parameters
                .values
                .maxOfOrNull { param ->
                    val sendAll = param.sendAll
                    (sendAll?.bitIndex ?: 0) + (sendAll?.bitSize ?: 0)
                } ?: 0) / 8
        var result: Pair<NewEditor, HubPedalData?>? = null
        val pedalApi = connectedPedals.find {
            it.pedal.type.json == pedalJson
        }?.pedalApi
        if (pedalApi !is HostedDeviceApiImpl) {
            return result
        }
        // Reset before the request is sent.
        pedalApi.resetPingCheckSum()
        val deferredData = pedalApi.hubApi.getFullPedalParams(pedalApi.pedalInfo.product_id, pedalApi.pedalInfo.midi_channel, selectedSlot)
        when (deferredData) {
            is Result.Success -> {
                val hubPedalData = deferredData.value!!
                // Checked again after the request, so a pause that began while it ran drops the
                // result and null is returned.
                if (!disableReadBack) {
                    val params = byteArrayToParams(pedalEditor.parameters, hubPedalData.data.toByteArray())
                    result = pedalEditor.updateValueMap(params) to hubPedalData
                }
            }
            is Result.Error -> {
                result = null
            }
        }
        return result
    }

    // With TRS plugged, the TRS page is used; if getTrsConnectionInfo reports unplugged, it also
    // switches to HEADPHONES mode. Otherwise a stored pedal follows its connection's editor, and
    // any other id follows a hub's editor. Each editor is cached under its product id as four
    // lowercase hex digits, e.g. 164 gives "00a4". Both device branches follow StateFlows and do
    // not complete by themselves.
    override fun getHardwareOptionsEditorPage(pedalId: String, productId: Int): Flow<NewEditor?> {
        return flow {
            if (getTrsConnectionInfo().firstOrNull() == true) {
                emitAll(getTrsHardwareOptionsEditorPage(productId))
            } else if (getPedal(pedalId).firstOrNull() != null) {
                connectedPedalDevices.mapNotNull { connections ->
                    connections.firstOrNull { it.pedalId == pedalId }?.editor
                }.collect { pedalEditor ->
                    val productIdString = pedalEditor?.productId?.toString(16)?.padStart(4, '0')
                    // Throws IllegalStateException when the connection's editor has no product id.
                    checkNotNull(productIdString) { "Product id string cannot be null" }
                    emit(this@PedalRepoImpl.pedalEditorMap.updateAndGet {
                        it.toMutableMap().also { editorMap ->
                            editorMap[productIdString] = pedalEditor
                        }
                    }[productIdString])
                }
            } else {
                // Called for its side effect: getHub reads the hub's slot names if they have not
                // been read yet.
                getHub(pedalId).firstOrNull()

                connectedHubs.mapNotNull { hubs ->
                    hubs.firstOrNull { it.hubId == pedalId }?.editor
                }.collect { hubEditor ->
                    val productIdString = hubEditor.productId.toString(16).padStart(4, '0')
                    emit(this@PedalRepoImpl.pedalEditorMap.updateAndGet { currentMap ->
                        currentMap.toMutableMap().also { mutableMap ->
                            mutableMap[productIdString] = hubEditor
                        }
                    }[productIdString])
                }
            }
        }
    }

    // Cold flow; emitTrsHardwareOptionsEditorPage runs on each collection.
    private fun getTrsHardwareOptionsEditorPage(productId: Int): Flow<NewEditor?> {
        return flow {
            emitTrsHardwareOptionsEditorPage(productId)
        }
    }

    // Applies the element change to the cached editor of this pedal. update is inline, so when no
    // editor is cached the return leaves the whole method and the map stays unchanged. update may
    // run the lambda more than once under contention.
    override suspend fun <T : Any> updateEditorElementValue(
        pedal: Pedal,
        elementId: String,
        updatedEditorElement: NewEditorElement,
        updatedValue: EditorElementValue<T>
    ) {
        pedalEditorMap.update {
            val newMap = it.toMutableMap()

            newMap[pedal.id] = newMap[pedal.id]?.updateEditorElementValue(
                elementId,
                updatedEditorElement,
                updatedValue
            ) ?: return

            newMap
        }
    }

    // Pauses readback for all pedals. Each call cancels the previous timer, so readback resumes
    // duration ms after the last call. The timer runs in its own scope on the IO dispatcher.
    override fun pauseReadback(duration: Long) {
        setDisableReadBack(true)

        stopReadbackTimerJob?.cancel()

        stopReadbackTimerJob = CoroutineScope(Dispatchers.IO).launch {
            delay(duration)

            setDisableReadBack(false)
        }
    }

    // Runs applyControlValue on the Default dispatcher.
    override suspend fun setControlValue(
        pedalId: String,
        parameterDescription: PedalParameterDescription,
        value: Long
    ) {
        withContext(Dispatchers.Default) {
            applyControlValue(pedalId, parameterDescription, value)
        }
    }

    // Finds the pedal with this product id hosted on hubId, taking the first if there are several,
    // and sends through the pedal-id overload. An unknown hub or product id does nothing.
    override suspend fun setControlValue(
        hubId: String,
        productId: Int,
        parameterDescription: PedalParameterDescription,
        value: Long
    ) {
        val connectedPedal =
            connectedHubs.value.firstOrNull { it.hubId == hubId }?.connectedPedals?.firstOrNull { it.pedalType.productId == productId }
                ?: return

        setControlValue(connectedPedal.pedalId, parameterDescription, value)
    }

    // Raw data goes out only when the pedal has a connected API.
    override suspend fun setData(pedalId: String, data: Array<UByte>) {
        withContext(Dispatchers.Default) {
            val pedalApi = getConnectedPedalApi(pedalId).first()

            if (pedalApi == null) {
                // Without a connected pedal api nothing is sent, whether or not TRS is plugged
                if (!trs.isPlugged.value) {
                    return@withContext
                }
                return@withContext
            }

            pedalApi.setData(data)
        }
    }

    override suspend fun setCombinedControlValue(
        pedalId: String,
        parametricSendInfo: ParametricSendInfo,
        value: Int
    ) {
        TODO("Not yet implemented")
    }

    // Packs the editor's values without hub parameters, records them in lastSendAll and checks the
    // packing by decoding it again; mismatches are only logged, and sending goes on. A pedal with
    // a direct API gets the full byte array. A hub-hosted pedal gets one parametric send for each
    // parameter with both sendAll and parametricSend. Without an API, the array goes over TRS when
    // it is plugged.
    override suspend fun sendAll(
        pedalId: String,
        editor: NewEditor,
        productId: Int?,
    ) {
        val paramsByteArray = getPresetParamsAsByteArray(editor.parameters, editor.valueMap, true)
        lastSendAll = editor.valueMap
        println("${Clock.System.now()}: SEND ALL: ${lastSendAll}")

        // Round-trip validation
        val testValues = byteArrayToParams(editor.parameters, paramsByteArray)
        // Only parameters with a sendAll layout take part in packing, so only those are compared.
        // byteArrayToParams also clamps to maxValue, so a value above its maximum shows up here as
        // a difference.
        val filteredValueMap = editor.valueMap.filterKeys { key ->
            val param = editor.parameters[key]
            param?.sendAll != null
        }
        if (testValues != filteredValueMap) {
            getLogger().e { "result of paramsToByteArray or byteArrayToParams has error" }
            testValues.forEach { (key, value) ->
                val originalValue = filteredValueMap[key]
                if (originalValue == null || value != originalValue) {
                    getLogger().e { "Difference found - Key: $key, editor.valueMap: $originalValue, testValues: $value" }
                }
            }
            filteredValueMap.forEach { (key, value) ->
                if (key !in testValues) {
                    getLogger().e { "Key missing in testValues - Key: $key, editor.valueMap: $value" }
                }
            }
        }
        // As burn does: an unknown pedalId (a preset's id over TRS) falls back to a pedal of productId.
        val pedal = getPedal(pedalId).first() ?: getPedals().first().find { it.type.productId == productId } ?: return
        // Looked up by the resolved pedal's id, so in the productId fallback the API of that pedal
        // is used.
        val pedalApi = getConnectedPedalApi(pedal.id).first()
        if (pedalApi == null) {
            if (trs.isPlugged.value) {
                val command = SendFullPedalParamsTrsCommand(pedal.type.productId, paramsByteArray)
                sendPedalCommandUsingTrs(command, pedal.type.productId)
            }
        } else {
            if (pedalApi is HostedDeviceApiImpl) {
                // Values come from filteredValueMap, the editor's own values, not from the packed
                // array.
                filteredValueMap.forEach { (key, value) ->
                    val parameter = editor.parameters[key]
                    if (parameter != null && parameter.parametricSend != null) {
                        setControlValue(pedal.id, parameter, value)
                    }
                }
            } else {
                pedalApi.sendFullPedalParams(paramsByteArray)
            }
        }
    }

    // Stores the new slot name first, then burns on the device or over TRS. On 24X pedals, slots
    // below 3 move up by three and the others move down by three. Other pedals use the burn
    // address map entry, or the slot itself. A null productId finds no TRS fallback.
    override suspend fun burn(
        pedalId: String,
        slotIndex: Int,
        slotName: String?,
        productId: Int?
    ) {
        val trsPedal = getPedals().first().find { it.type.productId == productId }
        val pedal = getPedal(pedalId).first() ?: trsPedal ?: return
        updatePedal(pedalId = pedal.id, productId = pedal.type.productId) { p ->
            p.burnPedalUpdate(slotName, slotIndex)
        }

        val presetAddress = if (pedal.type.pedalHardwareSetup?.is24X == true) {
            if (slotIndex < 3) {
                slotIndex + 3
            } else {
                slotIndex - 3
            }
        } else {
            pedal.type.burnPresetAddressMap?.let { slotMap ->
                slotMap[slotIndex] ?: slotIndex
            } ?: slotIndex
        }
        val pedalApi = getConnectedPedalApi(pedal.id).first()
        if (pedalApi == null) {
            if (trs.isPlugged.value) {
                // toByte keeps the low 8 bits of the address, so 200 is sent as the byte 0xC8.
                val command = BurnPresetTrsCommand(
                    pedal.type.productId,
                    presetAddress.toByte()
                )
                sendPedalCommandUsingTrs(command, pedal.type.productId)
            }
        } else {
            pedalApi.burnPreset(presetAddress, slotName)
        }
    }

    // Burns over TRS with the slot index as given, without the 24X or address-map translation that
    // burn applies; nothing happens when TRS is unplugged.
    override suspend fun burnTrs(
        productId: Int,
        slotIndex: Int
    ) {
        val isPlugged = trs.isPlugged.value
        if (isPlugged){
            sendPedalCommandUsingTrs(
                BurnPresetTrsCommand(
                    productId = productId,
                    presetSlotIndex = slotIndex.toByte()
                ),
                productId = productId,
            )
        }
    }

    // Works only on a connected pedal of this product id, and only when the preset is for that
    // product or is listed among its compatible pedals. The preset's values are sent first, then
    // the slot is burnt with slotName.
    override suspend fun burnFromPreset(
        preset: Preset,
        slotIndex: Int,
        slotName: String?,
        productId: Int,
    ) {

        val pedal = connectedPedals.first().find { it.type.productId == productId } ?: return

        val isDraggedOwnPreset = preset.pedalInfo.productId == pedal.type.productId
        val isPedalSupportOtherPreset = pedal.type.aboutPedal?.compatiblePedals
            ?.contains(preset.pedalInfo.productId) == true

        if (isDraggedOwnPreset || isPedalSupportOtherPreset) {
            sendAll(
                pedalId = pedal.id,
                editor = preset.toNewEditor()
            )
            burn(
                pedalId = pedal.id,
                slotIndex = slotIndex,
                slotName = slotName
            )
        }
    }

    // Renames both locally and on the device. The store gets newName, or "Preset name" when it is
    // null, while burnPreset receives newName unchanged, null included. The slot becomes an
    // address the same way as in burn.
    override suspend fun renamePreset(preset: Preset, slotIndex: Int, newName: String?, productId: Int) {
        val pedal = connectedPedals.first().find { it.type.productId == productId } ?: return

        updatePedal(
            pedalId = pedal.id,
            productId = pedal.type.productId,
            update = { oldPedal ->
                val newPedalValues = oldPedal.presetSlots.toPersistentList()
                    .mutate { newValues ->
                        newValues[slotIndex] = newName ?: "Preset name"
                    }

                oldPedal.copy(
                    presetSlots = newPedalValues
                )
            }
        )
        // Map the slot index to the address the pedal burns it at
        val presetSlot = if (pedal.type.pedalHardwareSetup?.is24X == true) {
            if (slotIndex < 3) slotIndex + 3 else slotIndex - 3
        } else {
            pedal.type.burnPresetAddressMap?.get(slotIndex) ?: slotIndex
        }

        getConnectedPedalApi(pedal.id).firstOrNull()?.burnPreset(
            presetIndex = presetSlot,
            presetName = newName
        )
    }

    // Only remembers the preset and its start address; nothing is read from the device.
    override suspend fun copyPreset(
        preset: Preset,
        slotIndex: Int,
        productId: Int
    ) {
        copiedPreset = preset
        // 24X hardware uses a fixed preset start address
        presetsStartAddress = when {
            // 24X presets get the fixed address 245760; others take the start address from their
            // hardware setup, or 0.
            preset.pedalInfo.toPedalType().pedalHardwareSetup?.is24X == true -> 245760
            else -> preset.pedalInfo.toPedalType().pedalHardwareSetup?.presetStartAddress ?: 0
        }
    }

    // Needs a connected pedal of productId and a copied preset. When the pedal has an API, the
    // device paste runs first; then burnFromPreset sends the preset's values and burns them under
    // the preset's name.
    override suspend fun pastePreset(
        slotIndex: Int,
        productId: Int
    ){
        val pedal = connectedPedals.first().find { it.type.productId == productId } ?: return
        val pedalApi = getConnectedPedalApi(pedal.id).firstOrNull()
        copiedPreset?.let { preset ->
            pedalApi?.pastePreset(
                            presetsStartAddress = presetsStartAddress,
                            slotIndex = slotIndex
                        )
            burnFromPreset(
                preset = preset,
                slotIndex = slotIndex,
                slotName = preset.name,
                productId = productId
            )
        }
    }

    override suspend fun getCopiedPresetName(): String? {
        return copiedPreset?.name
    }

    // Passes the preset's id as pedalId. When no stored pedal has that id, sendAll and burn fall
    // back to the pedal found by productId.
    override suspend fun burnFromPresetByTrs(
        preset: Preset,
        slotIndex: Int,
        slotName: String?,
        productId: Int
    ) {
        sendAll(
            pedalId = preset.id,
            editor = preset.toNewEditor(),
            productId = productId,
        )
        burn(
            pedalId = preset.id,
            slotIndex = slotIndex,
            slotName = slotName,
            productId = productId
        )
    }

    // Pushes the phase, channel and volume settings to the TRS output.
    override fun applyTrsSettings(trsSettings: PedalTrsSettings) {
        trs.setPhaseInversion(trsSettings.phaseInvert)
        trs.setChannelInversion(trsSettings.channelInvert)
        trs.setVolume(trsSettings.volume)
    }

    // A readable scene with at least one pedal gives its name, or "New scene" when the name is
    // empty; a scene with no pedals gives "". When the scene cannot be read, sceneExists decides:
    // the slot's name if it exists, else "".
    private suspend fun HubApi.getSceneNameFromSlot(slotIndex: Int): String {
        return when (val sceneResult = getScene(slotIndex)) {
            is Result.Success -> {
                sceneResult.value!!.let { scene ->
                    if (scene.pedals.any { it != null }) {
                        scene.name.ifEmpty { "New scene" }
                    } else ""
                }
            }

            is Result.Error -> {
                sceneResult.error
                // Fall back to the lighter existence query when the full scene can't be read
                sceneExists(slotIndex).let { info ->
                    if (info.exists) info.name else ""
                }
            }
        }
    }

    // Reads the name of every slot in order, with "" for an empty slot. The list is set on the Hub
    // object the connection holds, so a hub already in connectedHubs changes in place without the
    // StateFlow emitting. A copy carrying the same list is returned.
    private suspend fun syncPresetSlotsFromApi(
        connection: HubConnection
    ): Hub {
        val presetSlots = mutableListOf<String>()
        // Query the name of every one of the hub's 128 preset slots
        for (i in 0 until AMOUNT_OF_PRESETS) {
            connection.hubApi.sceneExists(i).let { info ->
                if (info.exists) {
                    presetSlots.add(info.name)
                } else {
                    presetSlots.add("")
                }
            }

        }
        connection.hub.presetSlots = presetSlots.toImmutableList()
        return connection.hub.copy(presetSlots = presetSlots.toImmutableList())
    }

    // Undeletes the remote copy of a connected pedal. It finds the remote pedal whose local id
    // matches, writes it back with isDeleted false, connected true and the name "My Pedal", then
    // waits for the store to sync. The result is Unknown when the pedal is not connected or has no
    // remote copy; a failed remote update returns its error.
    private suspend fun restorePedalIfDeleted(localPedal: Pedal): Result<Unit> {
        if (!localPedal.connectionState.isConnected) return Result.Error(ErrorEntity.Unknown)
        val remotePedal = getAllPedals(localPedal.creatorId).find {
            it.localId == localPedal.id
        } ?: return Result.Error(ErrorEntity.Unknown)
        remotePedal.let {
            when (val updateResult = pedalRemoteStorage.update(
                ParsePedal(
                    localId = it.localId,
                    hardwareId = it.hardwareId,
                    name = "My Pedal",
                    creatorId = it.creatorId,
                    pedalTypePointer = PedalTypePointer(it.pedalType.objectId),
                    connected = true,
                    presetSlots = it.presetSlots,
                    firmwareVersion = it.firmwareVersion,
                    serialNumber = it.serialNumber,
                    updatedTimestamp = it.updatedTimestamp,
                    isDeleted = false
                ), it.objectId
            )) {
                is Result.Success -> Unit
                is Result.Error -> return Result.Error(updateResult.error)
            }
        }
        forcePedalSynchronization(localPedal.creatorId)
        return Result.Success(Unit)
    }

    // Starts a forced read of all the creator's pedals and returns with the first list followed by
    // 3 seconds of quiet, or the last list if the flow ends sooner. If the flow ends without
    // emitting, first throws NoSuchElementException.
    private suspend fun forcePedalSynchronization(creatorId: String) {
        storage
            .store
            .readList(PedalKey.Read.ReadAll(creatorId), true)
            .debounce(3.seconds)
            .take(1)
            .first()
    }

    // Saves the settings in the background on the IO dispatcher; the caller does not wait for the
    // save.
    private fun updateLocalTrsSettings(trsSettings: PedalTrsSettings) {
        CoroutineScope(Dispatchers.IO).launch {
            updateTrsSettingsUseCase.execute(
                trsSettings = PedalTrsSettings(
                    phaseInvert = trsSettings.phaseInvert,
                    channelInvert = trsSettings.channelInvert,
                    volume = trsSettings.volume
                )
            )
        }
    }

    // Packs values into bytes by bit position. The array holds every bit up to the highest
    // bitIndex + bitSize, and each byte's bits are numbered from its top bit. Example: A at bit 0,
    // size 3, value 5, and B at bit 3, size 5, value 1, give bits 101 00001, the single byte 0xA1.
    // Parameters without sendAll or without a value leave zeros.
    private fun paramsToByteArray(
        parameters: Map<String, PedalParameterDescription>,
        valueMap: Map<String, Long>
    ): ByteArray {
        // Find how many bits we need to represent everything
        val totalSizeBits = parameters.values.maxOfOrNull {
            (it.sendAll?.bitIndex ?: 0) + (it.sendAll?.bitSize ?: 0)
        } ?: 0

        val bits = BooleanArray(totalSizeBits)

        // Set bits one by one
        parameters.forEach {
            val sendAll = it.value.sendAll
            if (sendAll != null) {
                valueMap[it.key]?.let { paramValue ->
                    // 'routing mode' is special case
                    // Add 2 to routing mode values 0 and 1
                    val finalParamValue =
                        if (it.key == "routing_mode" && paramValue < 2) (paramValue + 2) else paramValue
                    // Field bit ii takes value bit bitSize - 1 - ii, so the top bit goes first,
                    // and a value wider than bitSize loses its high bits.
                    for (ii in 0 until sendAll.bitSize) {
                        val bitIndex = sendAll.bitIndex + ii
                        if (bitIndex < bits.size) {
                            // Bits are read msb to lsb, but it's important that the
                            // placement is pointing to the right bit position.
                            bits[bitIndex] =
                                finalParamValue shr (sendAll.bitSize - ii - 1) and 1 == 1L
                        }
                    }
                }
            }
        }

        // Compile message by using bit index
        val byteArraySize = (totalSizeBits + 8 - 1) / 8
        // Rounds up, so 12 bits make 2 bytes with the last 4 bits zero.
        val byteArray = ByteArray(byteArraySize)
        for (byteIndex in byteArray.indices) {
            var byteValue = 0
            for (i in 0 until 8) {
                val currentBitIndex = byteIndex * 8 + i
                if (currentBitIndex < totalSizeBits && bits[currentBitIndex]) {
                    // Bit i within a byte goes to mask 1 shl (7 - i), so the first bit of each
                    // byte is its top bit.
                    byteValue = byteValue or (1 shl (8 - i - 1))
                }
            }
            byteArray[byteIndex] = byteValue.toByte()
        }

        // Reverse byte order of big endian parameters
        parameters.values.forEach { param ->
            param.sendAll?.let { sendAll ->
                if (sendAll.bitSize >= 8 && sendAll.bitSize % 8 == 0) {
                    val lengthInBytes = sendAll.bitSize / 8
                    val byteIndex = sendAll.bitIndex / 8
                    val subArray = byteArray.copyOfRange(byteIndex, byteIndex + lengthInBytes)
                    val flippedBytes = subArray.reversedArray()

                    if (sendAll.byteEndianInParam == EndianType.BIG) {
                        for (i in flippedBytes.indices) {
                            byteArray[byteIndex + i] = flippedBytes[i]
                        }
                    }
                }
            }
        }
        return byteArray
    }

    // Inverse of paramsToByteArray for each parameter with sendAll. Whole-byte fields are read as
    // bytes, reversed for BIG; other fields are read bit by bit from the top bit. Bytes past the
    // array end count as zero, values above maxValue are clamped, and routing_mode values of 2 or
    // more lose 2. Example: byte 0xA1 with A at bit 0 size 3 and B at bit 3 size 5 gives A = 5, B
    // = 1.
    internal fun byteArrayToParams(
        parameters: Map<String, PedalParameterDescription>,
        byteArray: ByteArray
    ): Map<String, Long> {
        val paramValues = mutableMapOf<String, Long>()

        parameters.forEach {
            val sendAll = it.value.sendAll
            if (sendAll != null) {
                val index = sendAll.bitIndex
                val size = sendAll.bitSize
                var paramValue = 0L

                if (size >= 8 && size % 8 == 0) {
                    val lengthInBytes = size / 8
                    val subArray = ByteArray(lengthInBytes)

                    for (i in 0 until lengthInBytes) {
                        val byteIndex = (index / 8) + i
                        // For BIG the first byte read goes last, so [0x34, 0x12] becomes 0x1234;
                        // other orders keep the bytes as they are, read high byte first by toLong.
                        val subArrayIndex =
                            if (sendAll.byteEndianInParam == EndianType.BIG) lengthInBytes - 1 - i else i
                        subArray[subArrayIndex] = if (byteIndex in byteArray.indices) {
                            byteArray[byteIndex]
                        } else {
                            0
                        }
                    }

                    paramValue = subArray.toLong()
                } else {
                    // Read the value bit by bit
                    for (i in 0 until size) {
                        val byteIndex = (index + i) / 8
                        val bitIndex = (index + i) % 8

                        // Bits past the end are skipped rather than read as zero, so a field cut
                        // off by a short array has fewer bits. Example: a 4-bit field at bit 6 of
                        // a 1-byte array yields only its first 2 bits.
                        if (byteIndex < byteArray.size) {
                            val byteValue =
                                if (byteIndex in byteArray.indices) byteArray[byteIndex] else 0.toByte()

                            val bitValue = (byteValue.toInt() shr (8 - bitIndex - 1)) and 1
                            paramValue = (paramValue shl 1) or bitValue.toLong()
                        }
                    }
                }

                // Don't allow values larger than max
                if (paramValue > it.value.maxValue) {
                    paramValue = it.value.maxValue
                }

                paramValues[it.key] = paramValue

                // 'routing mode' is special case
                // Remove 2 from routing mode val 2 and above
                if (it.key == "routing_mode" && paramValues[it.key]!! >= 2) {
                    paramValues[it.key] = paramValues[it.key]!! - 2
                }
            }
        }
        return paramValues
    }

    // Big-endian: each byte shifts in from the right, masked with 0xFF so that a negative byte
    // does not fill the top bits with ones. [0x12, 0x34] gives 0x1234; with more than 8 bytes, the
    // earliest bytes are lost.
    private fun ByteArray.toLong(): Long {
        var result = 0L
        for (byte in this) {
            result = result shl 8
            result = result or (byte.toLong() and 0xFF)
        }
        return result
    }

    // Cold flow; emitReadback runs on each collection with the given size and ping type.
    private fun pedalReadback(
        pedalApi: PedalApi,
        dataSize: Int,
        pingType: PingType
    ): Flow<ByteArray> {
        activeReadback = flow<ByteArray> { emitReadback(pedalApi, dataSize, pingType) }
        return activeReadback!!
    }

    // Cold flow; each collection runs emitHardwareOptionsRead for the given API and command type.
    internal fun hardwareOptionsRead(
        pedalApi: PedalApi,
        hardwareOptionsReadMessageType: HardwareOptionsReadCommandType
    ): Flow<Result<ByteArray>> = flow { emitHardwareOptionsRead(pedalApi, hardwareOptionsReadMessageType) }

    internal fun hubHardwareOptionsRead(
        hubApi: HubApi,
        hardwareOptionsReadMessageType: HardwareOptionsReadCommandType
    ): Flow<Result<ByteArray>> = flow { emitHubHardwareOptionsRead(hubApi, hardwareOptionsReadMessageType) }

    override fun getTrsCalibration(): Flow<PedalTrsCalibration> {
        return pedalTrsCalibration
    }

    // Resets the calibration to phase/channel step 0, in progress, with both inversions off, then
    // plays the first test sweep.
    override fun startTrsCalibration() {
        pedalTrsCalibration.value = PedalTrsCalibration(
            step = PedalTrsCalibrationStep.PhaseChannel(CalibrationProgress.InProgress(0f), 0),
            phaseInvert = false,
            ledBlink = false,
            channelInvert = false,
            minimumVolume = 0f,
            maximumVolume = 1f
        )
        sendTestForChannelPhase()
    }

    // Plays the test command 20 times with the current inversion flags, at volume 1.0, 0.95, down
    // to 0.05, waiting 100 ms each time. Progress rises by 1/20 each round, and the step is marked
    // finished at the end. If no sample pattern exists for the sample rate, nothing plays and
    // progress stays where it was.
    private fun sendTestForChannelPhase() {
        trs.setPhaseInversion(pedalTrsCalibration.value.phaseInvert)
        trs.setChannelInversion(pedalTrsCalibration.value.channelInvert)
        val samples = getTestCommandSamples()
        samples?.let {
            CoroutineScope(Dispatchers.IO).launch {
                val step = 0.05 // Volume decrease per step
                val testCount = (1 / step).toInt()
                repeat(testCount) { i ->
                    trs.setVolume((1.0 - (i * step)).toFloat())
                    trs.playSamples(samples)
                    delay(100) // Wait before the next step
                    updateCalibrationProgress((i.toFloat() + 1) / testCount)
                }
                val currentValue = pedalTrsCalibration.value
                val progressStepValue = currentValue.step
                if (progressStepValue is PedalTrsCalibrationStep.PhaseChannel) {
                    pedalTrsCalibration.value = currentValue.copy(
                        step = progressStepValue.copy(progress = CalibrationProgress.Finished)
                    )
                }
            }
        }
    }

    // Changes progress only while the step is PhaseChannel; once the user has moved on, later
    // updates from the sweep are ignored.
    private fun updateCalibrationProgress(newProgress: Float) {
        val currentValue = pedalTrsCalibration.value
        val progressStepVal = currentValue.step
        if (progressStepVal is PedalTrsCalibrationStep.PhaseChannel) {
            pedalTrsCalibration.value = currentValue.copy(
                step = progressStepVal.copy(
                    progress = CalibrationProgress.InProgress(newProgress)
                ),
            )
        }
    }

    private fun getTestCommandSamples(): ShortArray? {
        return getTrsSamplesFromByteArray(testCommandArray(), null)
    }

    // Encodes bytes as audio samples with the Manchester pattern for the current sample rate;
    // product ids 0xF0 to 0xF7 use the 24X pattern map. Returns null when the map has no pattern
    // for trs.sampleRate.
    private fun getTrsSamplesFromByteArray(
        byteArray: ByteArray,
        productId: Int?
    ): ShortArray? {
        val patternMap =
            if (productId != null && productId in 0xF0..0xF7) {
                audioManchesterPatternMapFor24X()
            } else {
                audioManchesterPatternMap()
            }
        val pattern =
            patternMap[trs.sampleRate] ?: return null
        val encoder = AudioManchesterEncoder(pattern)
        return encoder.encode(byteArray)
    }

    // Nothing is played in HEADPHONES mode or without a pattern. After starting playback, the call
    // suspends for the audio's length, e.g. 22050 samples at 44100 Hz wait 500 ms. Commands sent
    // one after another are therefore spaced by their audio length.
    private suspend fun sendPedalCommandUsingTrs(command: PedalCommand, productId: Int?) {
        val editorMode = appSettingsRepo.currentEditorTrsMode.firstOrNull()
        if (editorMode == EditorTrsMode.HEADPHONES) return
        val bytes = command.bytes()
        val samples = getTrsSamplesFromByteArray(bytes, productId) ?: return
        trs.playSamples(samples)
        val sampleRate = trs.sampleRate
        val audioLength = samples.size.toDouble() / sampleRate
        delay((audioLength * 1000).toLong())
    }

    // Replaces any running loop with one that plays the test command every 300 ms at the volume of
    // the current step: the minimum during MinVolume, the maximum during MaxVolume and full volume
    // otherwise. A volume change is heard on the next round.
    private fun startTestSignalLoop() {
        val samples = getTestCommandSamples() ?: return
        testSignalLoopJob?.cancel()
        val job = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                val currentVolume = when (pedalTrsCalibration.value.step) {
                    is PedalTrsCalibrationStep.PhaseChannel -> 1f
                    PedalTrsCalibrationStep.MinVolume -> pedalTrsCalibration.value.minimumVolume
                    PedalTrsCalibrationStep.MaxVolume -> pedalTrsCalibration.value.maximumVolume
                    PedalTrsCalibrationStep.Finished -> 1f
                    PedalTrsCalibrationStep.Failed -> 1f
                }

                trs.setVolume(currentVolume)
                trs.playSamples(samples)

                delay(300)
            }
        }
        testSignalLoopJob = job
    }

    private fun stopTestSignalLoop() {
        testSignalLoopJob?.cancel()
        testSignalLoopJob = null
    }

    // Fixed test payload used for the calibration signals.
    private fun testCommandArray(): ByteArray {
        return byteArrayOf(
            0x01, 0xbe.toByte(), 0xef.toByte(), 0xae.toByte()
        )
    }

    // Saves the found flags and the midpoint of the volume range, e.g. 0.2 and 0.8 give 0.5; the
    // state is saved whatever step it is in.
    override fun finishTrsCalibration() {
        updateLocalTrsSettings(
            PedalTrsSettings(
                phaseInvert = pedalTrsCalibration.value.phaseInvert,
                channelInvert = pedalTrsCalibration.value.channelInvert,
                volume = (pedalTrsCalibration.value.minimumVolume + pedalTrsCalibration.value.maximumVolume) / 2
            )
        )
    }

    // Advances calibration on the user's answer; Finished and Failed ignore it. In PhaseChannel,
    // yes goes to MinVolume and starts the test loop. No tries the next (phase, channel) pair:
    // step 0 (off, off), 1 (off, on), 2 (on, off), 3 (on, on); no at step 3 gives Failed. In
    // MinVolume only yes moves on, to MaxVolume. In MaxVolume the loop always stops, and yes gives
    // Finished.
    override fun confirmTrsCalibrationStep(confirm: Boolean) {
        if (pedalTrsCalibration.value.step == PedalTrsCalibrationStep.Finished) return
        if (pedalTrsCalibration.value.step == PedalTrsCalibrationStep.Failed) return

        val currentStep = (pedalTrsCalibration.value.step as? PedalTrsCalibrationStep.PhaseChannel)?.stepNumber
        val currentMinMaxStep = pedalTrsCalibration.value.step

        when (currentMinMaxStep) {
            PedalTrsCalibrationStep.MaxVolume -> {
                // Stopped even on no, so a rejected MaxVolume stays at that step with no test
                // signal playing.
                stopTestSignalLoop()
                if (confirm) {
                    pedalTrsCalibration.update {
                        it.copy(step = PedalTrsCalibrationStep.Finished)
                    }
                }
            }
            PedalTrsCalibrationStep.MinVolume -> {
                if (confirm) pedalTrsCalibration.update {
                    it.copy(
                        step = PedalTrsCalibrationStep.MaxVolume
                    )
                }
            }
            PedalTrsCalibrationStep.Finished -> Unit
            PedalTrsCalibrationStep.Failed -> Unit
            is PedalTrsCalibrationStep.PhaseChannel -> {
                if (confirm) {
                    pedalTrsCalibration.update {
                        it.copy(
                            step = PedalTrsCalibrationStep.MinVolume
                        )
                    }
                    startTestSignalLoop()
                } else {
                    when (currentStep) {
                        0 -> {
                            pedalTrsCalibration.update {
                                it.copy(
                                    step = PedalTrsCalibrationStep.PhaseChannel(
                                        progress = CalibrationProgress.Idle,
                                        stepNumber = 1
                                    ),
                                    phaseInvert = false,
                                    channelInvert = true
                                )
                            }
                            sendTestForChannelPhase()
                        }
                        1 -> {
                            pedalTrsCalibration.update {
                                it.copy(
                                    step = PedalTrsCalibrationStep.PhaseChannel(
                                        progress = CalibrationProgress.Idle,
                                        stepNumber = 2
                                    ),
                                    phaseInvert = true,
                                    channelInvert = false
                                )
                            }
                            sendTestForChannelPhase()
                        }
                        2 -> {
                            pedalTrsCalibration.update {
                                it.copy(
                                    step = PedalTrsCalibrationStep.PhaseChannel(
                                        progress = CalibrationProgress.Idle,
                                        stepNumber = 3
                                    ),
                                    phaseInvert = true,
                                    channelInvert = true
                                )
                            }
                            sendTestForChannelPhase()
                        }
                        else -> {
                            pedalTrsCalibration.update {
                                it.copy(
                                    step = PedalTrsCalibrationStep.Failed
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // The test loop reads this each round, so during MinVolume a change is heard within 300 ms.
    override fun setMinVolumeTrsCalibration(minVolume: Float) {
        pedalTrsCalibration.update { it.copy(minimumVolume = minVolume) }
    }

    override fun setMaxVolumeTrsCalibration(maxVolume: Float) {
        pedalTrsCalibration.update { it.copy(maximumVolume = maxVolume) }
    }

    // Flashes a directly connected pedal, or the hub with that id when no pedal matches; returns
    // "Pedal not found" when neither is connected.
    override suspend fun updateFirmware(
        pedalId: String,
        forceProductType: Int?,
        firmwareFile: String
    ): FirmwareUpdateResponse {
        val pedal = getConnectedPedalApi(pedalId).first()
        if (pedal == null) {
            val hub = getConnectedHubApi(pedalId).first() ?: return FirmwareUpdateResponse(
                false,
                "Pedal not found"
            )
            // Readback is disabled and the wired monitor paused before flashing, and both are
            // restored once the update ends, even if it fails. The 1 s delay gives them time to go
            // quiet first.
            hub.disableReadBack()
            wiredDeviceMonitor.pause()
            try {
                delay(1_000)
                return hub.updateFirmware(firmwareFile)
            } finally {
                wiredDeviceMonitor.resume()
                hub.enableReadBack()
            }
        }
        // Unlike the hub branch, the pedal flash also passes forceProductType.
        pedal.disableReadback()
        wiredDeviceMonitor.pause()
        try {
            delay(1_000)
            return pedal.updateFirmware(firmwareFile, forceProductType)
        } finally {
            wiredDeviceMonitor.resume()
            pedal.enableReadback()
        }
    }

    // With the exclusion on, keys containing "_hub" are removed from both maps before packing. If
    // such a parameter had the highest bit end, the array is shorter too.
    override fun getPresetParamsAsByteArray(
        parameters: Map<String, PedalParameterDescription>,
        valueMap: Map<String, Long>,
        isHubParamsExcluded: Boolean
    ): ByteArray {
        if (isHubParamsExcluded) {
            // Hub parameters are recognised by the "_hub" part of their key
            val parametersWithoutHub = parameters.filterNot { it.key.contains("_hub") }
            val valueMapWithoutHub = valueMap.filterNot { it.key.contains("_hub") }
            return paramsToByteArray(parametersWithoutHub, valueMapWithoutHub)
        }
        return paramsToByteArray(parameters, valueMap)
    }

    // Emits null while the pedal has no connection.
    override fun getConnectedPedalApi(pedalId: String): Flow<PedalApi?> =
        connectedPedalApis.map { it[pedalId] }

    // Emits only while a connection for the pedal exists, so first() waits until the pedal
    // connects.
    override fun getPedalConnection(pedalId: String): Flow<PedalConnection> =
        connectedPedalDevices.transform { connections ->
            connections.firstOrNull { it.pedal.id == pedalId }?.let { emit(it) }
        }

    // Looked up among hub ids; emits null while that hub is not connected.
    override fun getConnectedHubApi(pedalId: String): Flow<HubApi?> =
        connectedHubApis.map { it[pedalId] }

    // First connected pedal whose id is not in getPedals' list. Hub-hosted pedals are in that list
    // once their hub connection lists them.
    override fun getConnectedNotAddedPedal(): Flow<Pedal?> {
        val addedPedals = getPedals()
        return combine(connectedPedals, addedPedals) { connected, added ->
            connected.firstOrNull { pedal -> added.none { it.id == pedal.id } }
        }
    }

    //PEDALS
    override fun updatePedalPresets(
        pedalId: String,
        pedalApi: PedalApi,
        pedalType: PedalType
    ) {
        // Only one read runs at a time; a new call cancels the previous read.
        pedalPresetsUpdateJob?.cancel()
        pedalPresetsUpdateJob = CoroutineScope(Dispatchers.IO).launch {
            _pedalPresetsUpdateInProgress.value = true
            val hardwareSetup = pedalType.pedalHardwareSetup
            val is24X = hardwareSetup?.is24X ?: false

            val presetsInfoList = mutableListOf<String?>()

            if (is24X) {
                // Группа из 3 слотов, начиная с 0x3F000
                val groupStart = 0x3F000
                val preset0 = pedalApi.getPreset(groupStart + 0 * 0x1000, index = 0)
                val preset1 = pedalApi.getPreset(groupStart + 1 * 0x1000, index = 1)
                val preset2 = pedalApi.getPreset(groupStart + 2 * 0x1000, index = 2)

                // Six names in all, in this order: three from the first block, then three from the
                // second.
                presetsInfoList += preset0?.name
                presetsInfoList += preset1?.name
                presetsInfoList += preset2?.name

                // Следующие 3 пресета, начиная с 0x3C000
                val basePresetDataStart = 0x3C000
                for (i in 0 until 3) {
                    val presetInfo = pedalApi.getPreset(
                        basePresetDataStart + i * 0x1000,
                        index = i
                    )
                    presetsInfoList += presetInfo?.name
                }
            } else {
                // Пользовательские пресеты + фабричные
                val presetsStartAddress = hardwareSetup?.userPresetStartAddress ?: 0
                val presetSlotsAmount = pedalType.presetSlotsAmount ?: AMOUNT_OF_PRESETS

                // Slot i is read at the start address plus i * 0x1000, so slot 2 is at start +
                // 0x2000.
                for (i in 0 until presetSlotsAmount) {
                    val presetAddress = presetsStartAddress + i * 0x1000
                    var presetInfo: PresetInfo? = pedalApi.getPreset(address = presetAddress, index = i)
                    if (hardwareSetup?.isHaveFactoryPresets == true && presetInfo == null && i < 6) {
                        // Для первых 6 слотов без пользовательского пресета пробуем получить фабричный
                        val factoryPresetAddress =
                            hardwareSetup.factoryPresetsStartAddress + i * 0x1000
                        presetInfo = pedalApi.getPreset(factoryPresetAddress, index = i)
                    }
                    presetsInfoList.add(presetInfo?.name)
                }
                // Selector presets info
                val selectorPresetsInfo = getSelectorPresetsInfo(pedalApi, pedalType)
                // Selector names follow the slot names, so the stored list is longer than
                // presetSlotsAmount when the type has selector positions.
                presetsInfoList.addAll(selectorPresetsInfo)
            }

            // Written to the store without a productId, so only a stored pedal with this id is
            // updated; the connection's copy is updated next.
            updatePedal(pedalId, update = { it.copy(presetSlots = presetsInfoList.toPersistentList()) })
            updatePresetSlots(pedalId, presetsInfoList)
            _pedalPresetsUpdateInProgress.value = false
        }
        val presetsJob = pedalPresetsUpdateJob
        // Clears the flag when the job ends early, cancelled or failed, but only if no newer read
        // has replaced it, so an older job cannot clear the flag a newer one set.
        presetsJob?.invokeOnCompletion { if (pedalPresetsUpdateJob === presetsJob) _pedalPresetsUpdateInProgress.value = false }
    }

    /** Обновляет список имён слотов у подключённой педали с указанным id */
    private fun updatePresetSlots(pedalId: String, newPresetSlots: List<String?>) {
        // Replaces the pedal inside the matching connection and keeps the others; with no match
        // the list stays unchanged.
        val list = connectedPedalDevices.value.map { e ->
            if (e.pedal.id == pedalId) {
                val updatedPedal = e.pedal.copy(presetSlots = newPresetSlots.toPersistentList())
                e.copy(pedal = updatedPedal)
            } else {
                e
            }
        }
        connectedPedalDevices.value = list
    }

    // positions without preset info get a null name
    private suspend fun getSelectorPresetsInfo(pedalApi: PedalApi, pedalType: PedalType): List<String?> {
        // Reads one name per selector position, 4096 bytes apart, so positions 0, 1 and 2 are read
        // at start, start + 4096 and start + 8192. The list is empty when the type has no backup
        // structure or no selector start address.
        val list = mutableListOf<String?>()
        val backupStructure = pedalType.backupStructure ?: return list
        val selectorPositionStartAddress = backupStructure.selectorPositionStartAddress ?: return list

        for (selectorPosition in backupStructure.selectorPositions.indices)
            list.add(
                pedalApi.getPreset(
                    selectorPositionStartAddress + (selectorPosition * 4096),
                    selectorPosition
                )?.name
            )

        return list
    }

    // Swaps two presets on the device, with 24X pedals using the fixed address and the shifted
    // indices, then swaps the names in the store by the unshifted indices. Without a connected API
    // only the store changes.
    override suspend fun swapPedalMemoryPresets(pedalType: PedalType, pedalId: String, srcIndex: Int, dstIndex: Int) {
        val pedalApi = getConnectedPedalApi(pedalId).first()
        if (pedalType.pedalHardwareSetup?.is24X == true) {
            // 24X pedals use shifted preset indices
            val srcIndexMapped = if (srcIndex < 3) srcIndex + 3 else srcIndex - 3
            val dstIndexMapped = if (dstIndex < 3) dstIndex + 3 else dstIndex - 3
            pedalApi?.swapPreset(245760, srcIndexMapped, dstIndexMapped)
        } else {
            val presetStartAddress = pedalType.pedalHardwareSetup?.presetStartAddress ?: 0
            pedalApi?.swapPreset(presetStartAddress, srcIndex, dstIndex)
        }
        updatePedal(pedalId) { pedal ->
            val presetSlots = pedal.presetSlots.toMutableList()
            Collections.swap(presetSlots, srcIndex, dstIndex)
            pedal.copy(presetSlots = presetSlots.toImmutableList())
        }
    }

    // Moves a preset. On the device the source is loaded, burnt to the target under its stored
    // name and only then erased; 24X pedals use one movePreset call instead. In the store the
    // target takes the source's name and the source becomes an empty string.
    override suspend fun movePedalMemoryPreset(pedalType: PedalType, pedalId: String, srcIndex: Int, dstIndex: Int) {
        val pedalApi = getConnectedPedalApi(pedalId).first()
        val pedal = getPedal(pedalId).first() ?: return
        // Taken from the stored pedal before anything moves.
        val srcPresetName = pedal.presetSlots.getOrNull(srcIndex)
        if (pedalType.pedalHardwareSetup?.is24X == true) {
            // 24X pedals use shifted preset indices
            val srcIndexMapped = if (srcIndex < 3) srcIndex + 3 else srcIndex - 3
            val dstIndexMapped = if (dstIndex < 3) dstIndex + 3 else dstIndex - 3
            pedalApi?.movePreset(245760, srcIndexMapped, dstIndexMapped)
        } else {
            // Load and burn use mapped addresses, while erase takes the start address and the raw
            // srcIndex.
            val srcPresetIndex = pedalType.burnPresetAddressMap?.get(srcIndex) ?: srcIndex
            val dstPresetIndex = pedalType.burnPresetAddressMap?.get(dstIndex) ?: dstIndex
            val presetStartAddress = pedalType.pedalHardwareSetup?.presetStartAddress ?: 0
            pedalApi?.run {
                // load source memory preset
                loadMemoryPreset(srcPresetIndex)
                // burn on target
                burnPreset(dstPresetIndex, srcPresetName)
                // erase source memory
                erasePreset(presetStartAddress, srcIndex)
            }
        }
        updatePedal(pedalId) { updated ->
            val presetSlots = updated.presetSlots.toMutableList()
            presetSlots[dstIndex] = presetSlots[srcIndex]
            presetSlots[srcIndex] = ""
            updated.copy(presetSlots = presetSlots.toImmutableList())
        }
    }

    // Erases the slot on the device, if connected, and stores null for it; 24X pedals use the
    // fixed address and the shifted index.
    override suspend fun erasePedalMemoryPreset(
        pedalType: PedalType,
        pedalId: String,
        presetIndex: Int,
    ) {
        val pedalApi = getConnectedPedalApi(pedalId).first()
        if (pedalType.pedalHardwareSetup?.is24X == true) {
            // 24X hardware stores the preset halves swapped
            val idx = if (presetIndex < 3) presetIndex + 3 else presetIndex - 3
            pedalApi?.erasePreset(245760, idx)
        } else {
            pedalApi?.erasePreset(pedalType.pedalHardwareSetup?.presetStartAddress ?: 0, presetIndex)
        }
        updatePedal(pedalId) { pedal ->
            pedal.copy(presetSlots = pedal.presetSlots.toPersistentList().set(presetIndex, null))
        }
    }

    /**
     * Reads a backup from the connected pedal, or from the connected hub when the
     * pedal has no backup structure or no connection.
     */
    override suspend fun getPedalBackup(pedalId: String): Result<String> {
        val pedal = getPedal(pedalId).first()
        val pedalApi = getConnectedPedalApi(pedalId).first()
        // The pedal path needs both a stored pedal with a backup structure and a connected API;
        // otherwise the same id is tried as a hub.
        pedal?.type?.backupStructure?.let { backupStructure ->
            if (pedalApi != null) return pedalApi.getBackup(backupStructure)
        }

        val hub = getHub(pedalId).first()
        val hubApi = getConnectedHubApi(pedalId).first()
        hub?.type?.backupStructure?.let { backupStructure ->
            if (hubApi != null) return hubApi.getBackup(backupStructure)
        }
        return Result.Error(ErrorEntity.Unknown)
    }

    /**
     * Loads a backup onto the connected pedal, or onto the connected hub, and then
     * updates the stored presets from the device.
     */
    override suspend fun loadPedalBackup(pedalId: String, backup: String): Result<Unit> {
        val pedal = getPedal(pedalId).first()
        val pedalApi = getConnectedPedalApi(pedalId).first()
        pedal?.type?.backupStructure?.let { backupStructure ->
            if (pedalApi != null) {
                return pedalApi.loadBackup(backup, backupStructure).also {
                    // updatePedalPresets re-reads the preset names in the background, and the
                    // result is returned before that read ends.
                    if (it is Result.Success && it.value != null) {
                        updatePedalPresets(pedalId, pedalApi, pedal.type)
                    }
                }
            }
        }

        val hub = getHub(pedalId).first()
        val hubConn = connectedHubs.value.firstOrNull { h -> hub?.id == h.hub.id }
        hub?.type?.backupStructure?.let { backupStructure ->
            if (hubConn != null) {
                when (hubConn.hubApi.loadBackup(backup, backupStructure)) {
                    is Result.Success<Unit> -> {
                        // syncPresetSlotsFromApi also sets the names on the Hub held by the
                        // connection. When that is the hub updateHub finds, both sides carry names
                        // and no second read happens unless every slot is empty.
                        val h = syncPresetSlotsFromApi(hubConn) ?: return Result.Error(ErrorEntity.Unknown)
                        updateHub(h)
                        return Result.Success(Unit)
                    }

                    else -> {}
                }
            }
        }
        return Result.Error(ErrorEntity.Unknown)
    }

    /**
     * Store the provided hub state in the matching hub connection, reading all preset slots
     * from the hub unless both the stored and the provided state already carry slot names.
     */
    override suspend fun updateHub(hub: Hub) {
        val hubApi = getConnectedHubApi(hub.id).firstOrNull() ?: return

        val currentHubState = this.connectedHubs.value.firstOrNull { it.hubId == hub.id }?.hub

        // True only when the stored hub and the provided hub both have a non-empty slot name.
        // Example: stored slots all "" and provided ["A", ...] still trigger a fresh read of all
        // 128 slots.
        val shouldPreserveInMemorySlots =
            currentHubState?.presetSlots?.any { !it.isNullOrEmpty() } == true &&
                    hub.presetSlots.any { !it.isNullOrEmpty() }

        // In both branches the id is marked synced, so getHub and getHubs do not read the slots
        // again.
        val hubToStore = if (shouldPreserveInMemorySlots) {
            syncedHubPresetSlots += hub.id
            hub
        } else {
            val syncedPresetSlots = mutableListOf<String>()
            for (index in 0 until AMOUNT_OF_PRESETS) {
                val scene = hubApi.sceneExists(index)
                syncedPresetSlots += if (scene.exists) scene.name else ""
            }
            syncedHubPresetSlots += hub.id
            hub.copy(presetSlots = syncedPresetSlots.toImmutableList())
        }

        this.connectedHubs.value = this.connectedHubs.value.map { hubConnection ->
            if (hubConnection.hubId == hubToStore.id) {
                // The pedal list is copied into a new ArrayList, so the new connection does not
                // share the old mutable list.
                hubConnection.copy(
                    hub = hubToStore,
                    connectedPedals = ArrayList(hubConnection.connectedPedals)
                )
            } else {
                hubConnection
            }
        }
    }

    // Runs in the background on the IO dispatcher; nothing is sent when the hub is not connected.
    override fun setHubHardwareOptions(hubId: String, data: Map<String, Long>) {
        //Set the hardware options of the hub

        CoroutineScope(Dispatchers.IO).launch {
            val hubApi = getConnectedHubApi(hubId).first()
            hubApi?.setHardwareOptions(data)
        }

    }

    // Changes a hosted pedal's MIDI channel on the device, on its hosted API and in the hub's
    // state; nothing happens when the hub or pedal is not found. scenePedals is indexed like
    // connectedPedals, as watchHub fills both from one list.
    override suspend fun setHubPedalChannel(hubId: String, pedalId: String, channel: Int) {
        val hubConnection = this.connectedHubs.value.firstOrNull { it.hubId == hubId } ?: return
        val pedalConnection =
            hubConnection.connectedPedals.firstOrNull { it.pedalId == pedalId } ?: return
        val pedalSlotIndex = hubConnection.connectedPedals.indexOfFirst { it.pedalId == pedalId }

        if (pedalSlotIndex == -1) {
            return
        }

        hubConnection.hubApi.setChannel(pedalConnection.pedal.type.productId, pedalConnection.hubPort, channel)
        // Later requests to the pedal go out on its new channel.
        (pedalConnection.pedalApi as? HostedDeviceApiImpl)?.let { it.pedalInfo = it.pedalInfo.copy(midi_channel = channel) }

        val updatedPedal = pedalConnection.pedal.copy(midiChannel = channel)
        val updatedConnections = hubConnection.connectedPedals.toMutableList().apply {
            this[pedalSlotIndex] = pedalConnection.copy(pedal = updatedPedal)
        }
        val updatedHub = hubConnection.hub.copy(
            scenePedals = hubConnection.hub.scenePedals.toMutableList().apply {
                this[pedalSlotIndex] = updatedPedal
            }.toImmutableList()
        )
        val updatedHubConnection = hubConnection.copy(
            hub = updatedHub,
            connectedPedals = updatedConnections
        )

        val updatedHubList = this.connectedHubs.value.toMutableList().apply {
            val hubIndex = indexOfFirst { existingHub -> existingHub.hubId == hubId }
            if (hubIndex != -1) {
                this[hubIndex] = updatedHubConnection
            }
        }.toPersistentList()

        this.connectedHubs.update { updatedHubList }
    }

    override fun setSceneRepo(sceneRepo: SceneRepo) {

        this.sceneRepo = sceneRepo

    }

    // The host id recorded on the connection; createPedalConnection sets it to the hub's id for
    // hosted pedals.
    override suspend fun getHostId(pedalId: String): String? {

        return connectedPedalDevices.value.firstOrNull { it.pedalId == pedalId }?.hostId

    }

    override suspend fun applyDataToActiveEditor(data: ByteArray) {
        val editor = activeEditor ?: return

    }

    // Each new device list cancels the previous round if it is still running. Stale connections
    // are closed before new devices are opened.
    private suspend fun watchDevices() {
        pedalDevices.collectLatest { devices ->
            if (isScanPaused) return@collectLatest
            removeDisconnectedPedals(devices)
            connectAndAddPedals(devices)
        }
    }

    // TODO: WIP: Check what gets called by whom along lifecycle:
    private suspend fun watchHub() {
        // TODO: Improve with State Flow...


        // Only the hubs whose pedals changed; the list update below merges them into the current
        // list, so a hub added or removed while this poll ran is kept as it is.
        val updatedHubConnectionList = mutableListOf<HubConnection>()
        // Set when any hub's pedal set changed; it decides whether connectedHubs is rewritten at
        // the end.
        var hasChanged = false

        // Hubs that are not connected, or whose API is not a HubApiImpl, are left as they are
        // without being queried.
        connectedHubs.value.forEach { hubDevice ->
            if (hubDevice.hub.connectionState != Pedal.ConnectionState.Connected) {
                return@forEach
            }
            // Only HubApiImpl offers the pedal listing used below.
            val hubApi = hubDevice.hubApi as? HubApiImpl

            if (hubApi == null) {
                return@forEach
            }

            // Fetch
            hubApi.updateConnectedPedals()

            // Fetch the new list of currently connected & ready pedals & compare states
            val newConnectedPedals = hubApi.getConnectedPedals()
            val oldConnectedPedalsByPort = hubDevice.connectedPedals.associateBy { it.hubPort }
            val updatedPedalConnections = mutableListOf<PedalConnection>()
            // A different count alone marks a change, which covers a pedal that was unplugged.
            var pedalsChanged = hubDevice.connectedPedals.size != newConnectedPedals.size

            newConnectedPedals.forEach { newPedalInfo ->
                val existing = oldConnectedPedalsByPort[newPedalInfo.hubPort]
                // A pedal on the same port with the same product id keeps its existing connection
                // and API. Example: port 2 changing from product 10 to 11 gets a new connection.
                if (existing != null && existing.pedalType.productId == newPedalInfo.product_id) {
                    updatedPedalConnections.add(existing)
                    return@forEach
                }
                pedalsChanged = true
                // New or updated
                val newPedalConnection = createPedalConnection(hubDevice, hubApi, newPedalInfo)
                // A pedal whose type cannot be resolved is left out. The hub keeps reporting it,
                // so the hub counts as changed and creation is retried on every poll.
                if (newPedalConnection != null) {
                    updatedPedalConnections.add(newPedalConnection)
                    // Add to domain-list of pedals
                    connectedPedalDevices.update { pedals ->
                        val updated = pedals.toMutableList()
                        updated.add(newPedalConnection)
                        updated
                    }
                }
            }


            if (pedalsChanged) {
                hasChanged = true
                // copy is shallow. The new pedal list is set on the copy, but scenePedals is set
                // on the Hub shared with the current entry, so that Hub changes before the merge
                // below.
                val newHubConnection = hubDevice.copy()
                newHubConnection.connectedPedals = updatedPedalConnections
                newHubConnection.hub.scenePedals = updatedPedalConnections.map { it.pedal.copy(connectionState = Pedal.ConnectionState.Connected) }.toPersistentList()
                updatedHubConnectionList.add(newHubConnection)
                // Hosted pedals that are no longer on this hub leave the connected list.
                connectedPedalDevices.update { pedals ->
                    pedals.filter { it.hostId != hubDevice.hubId || updatedPedalConnections.any { kept -> kept.pedalId == it.pedalId } }
                }
            }
        }

        if (hasChanged) {
            // with changed devices list
            connectedHubs.update { current ->
                current.map { connection ->
                    updatedHubConnectionList.firstOrNull { it.hubApi === connection.hubApi }
                        ?.let { changed -> connection.copy(hub = connection.hub.copy(scenePedals = changed.hub.scenePedals), connectedPedals = changed.connectedPedals) }
                        ?: connection
                }
            }
        }
    }

    // Builds the connection for a pedal that a hub reports. Example id: hub id "ABCD1234" with
    // product id 12 on channel 3 gives "ABCD123". Returns null when the type is unknown; a missing
    // user id throws IllegalArgumentException, which the poll loop logs.
    private suspend fun createPedalConnection(hubDevice: HubConnection, hubApi: HubApiImpl, newPedalInfo: HubPedalIInfo): PedalConnection? {
        val pedalType = pedalTypeRepo.getPedalTypeByProductId(newPedalInfo.product_id)?.let {
            when (it) {
                is Result.Success -> {
                    it.value?.firstOrNull { it.productId == newPedalInfo.product_id }
                }

                is Result.Error -> {
                    null
                }
            }
        } ?: return null

        // TODO: also time-stamp creation, used when struck first time in a scene (MVP)
        // Id built from the hub id (without its last 4 characters), the product id and the MIDI channel
        val hostedPedalId = hubDevice.hubId.dropLast(4) + newPedalInfo.product_id + newPedalInfo.midi_channel

        val pedal = Pedal(
            id = hostedPedalId,
            null,
            hardwareId = hostedPedalId,
            "My Pedal",
            creatorId = requireNotNull(getCurrentUserIdUseCase.execute().first()),
            type = pedalType,
            connectionState = Pedal.ConnectionState.Connected,
            midiChannel = newPedalInfo.midi_channel,
            isHostedDevice = true,
            firmwareVersion = null,
            serialNumber = null
        )

        // Hosted connections reuse the hub's wired device and connection, and their
        // HostedDeviceApiImpl holds the hub API.
        return PedalConnection(
            pedalId = hostedPedalId,
            hostId = hubDevice.hubId,
            pedal = pedal, // The pedal
            pedalTypeId = pedalType.id,
            pedalType = pedalType,
            wiredDeviceId = hubDevice.wiredDevice.id,
            wiredDevice = hubDevice.wiredDevice,
            wiredDeviceConnection = hubDevice.wiredDeviceConnection,
            pedalApi = HostedDeviceApiImpl(hubDevice.wiredDeviceConnection, newPedalInfo, hubApi),
            hubPort = newPedalInfo.hubPort
        )
    }

    // Drops every pedal and hub whose wired device is not in the new list, closing its connection.
    // Hosted pedals carry their hub's wired device, so they go with the hub. Stored pedals that
    // are not hosted are marked Disconnected.
    private suspend fun removeDisconnectedPedals(
        newDeviceList: List<WiredDevice>
    ) {
        // Remove pedals that aren't there anymore.
        val disconnectedPedals = connectedPedalDevices.value.filter {
            !newDeviceList.contains(it.wiredDevice)
        }
        connectedPedalDevices.update { prevValue ->
            val list = prevValue.toMutableList()
            disconnectedPedals.forEach { disconnectedPedal ->
                disconnectedPedal.wiredDeviceConnection.close()
                // SHOULD WE DO SOMETHING HERE, LIKE CANCEL SOME COROUTINE?
                list.remove(disconnectedPedal)
                // Only update the pedal if it isn't a hosted device.
                if (!disconnectedPedal.pedal.isHostedDevice) {
                    updatePedal(disconnectedPedal.pedalId) {
                        it.copy(connectionState = Pedal.ConnectionState.Disconnected)
                    }
                }
            }
            list
        }
        // Each removed hub becomes lastDisconnectedHubId, and the job that clears it is restarted.
        val disconnectedHubs = connectedHubs.value.filter {
            !newDeviceList.contains(it.wiredDevice)
        }
        connectedHubs.update { prevValue ->
            val list = prevValue.toMutableList()
            disconnectedHubs.forEach { disconnectedHub ->
                disconnectedHub.wiredDeviceConnection.close()
                // SHOULD WE DO SOMETHING HERE, LIKE CANCEL SOME COROUTINE?
                // TODO: I think it may be best to do this from server-side?
                lastDisconnectedHubId = disconnectedHub.hubId
                resetLastDisconnectedHubIdJob?.cancel()
                resetLastDisconnectedHubIdJob = scope.launch {
                    clearLastDisconnectedHubId()
                }
                list.remove(disconnectedHub)
            }
            list
        }
    }

    // Tries every device in the list. A device that fails has any connection with its device id
    // removed, and the rest are still tried.
    private suspend fun connectAndAddPedals(
        wiredDevices: List<WiredDevice>,
    ) {
        wiredDevices.forEach { device ->
            try {
                connectAndAddPedal(device)
            } catch(e: Exception) {
                // move on for now
                // TODO: Handle connection failures
                connectedPedalDevices.update { pedals ->
                    val list = pedals.toMutableList()
                    val existingPedal = list.indexOfFirst {
                        it.wiredDeviceId == device.id
                    }
                    if (existingPedal != -1) {
                        list.removeAt(existingPedal)
                    }
                    list
                }
            }
        }
    }

    // Connects a wired hub device: fetches the pedal type, sets up the hardware, reads or assigns
    // the pedal id, loads the hub and its preset slots, and registers the connection.
    private suspend fun connectHubDevice(
        wiredDevice: WiredDevice,
        connection: WiredDeviceConnection,
    ) {
        // The hub type is always looked up by product id 164. A missing type or hardware setup
        // ends the connect quietly, and connectAndAddPedal then closes the handle.
        val pedalType = when (val pedalTypes = pedalTypeRepo.getPedalTypeByProductId(164)) {
            is Result.Success -> pedalTypes.value?.firstOrNull()
            is Result.Error, null -> null
        } ?: return
        val hardwareSetup = pedalType.pedalHardwareSetup ?: return
        // Writes the device pid, or 0 when none is reported, into the type's shared hardware setup
        // object.
        hardwareSetup.usbPID = wiredDevice.pid ?: 0
        val hubApi = HubApiImpl(connection).also { it.setHardwareSetup(hardwareSetup) }

        delay(connectionInitDelay)
        // An id already on the hub is used; otherwise random bytes are written to it, and a failed
        // write ends the connect.
        val idOnPedal = hubApi.getPedalId().getOrNull()
        val pedalIdBytes = if (idOnPedal == null) {
            val idBytes = Random.nextBytes(PEDAL_ID_BYTE_SIZE)
            logger.d { "setting pedal id to ${idBytes.toHexString()}" }
            val setResult = hubApi.setPedalId(idBytes)

            if (setResult is Result.Error && setResult.error != null) {
                logger.d { "connection failed, couldn't set pedal id" }
                return
            }

            idBytes
        } else idOnPedal

        // decodeToString reads the bytes as UTF-8, so malformed sequences in random bytes become
        // U+FFFD.
        val pedalId = pedalIdBytes.decodeToString()

        // getHub only finds hubs already in connectedHubs, so a new Hub is built unless a
        // connection with this id exists. With no current user this throws, and connectAndAddPedal
        // closes the handle.
        val currentHub = getHub(pedalId).first() ?: Hub(
            id = pedalId,
            remoteId = null,
            hardwareId = pedalId,
            name = "My Pedal",
            creatorId = getCurrentUserIdUseCase.execute().first() ?: throw IllegalArgumentException("current user id is null"),
            type = pedalType,
            connectionState = Pedal.ConnectionState.Connected,
            firmwareVersion = null,
            serialNumber = null,
            presetSlots = persistentListOf(),
            scenePedals = persistentListOf()
        )

        // The 128 slot names are read before the hub is registered, so it never appears without
        // them.
        val presetSlots: ImmutableList<String> = mutableListOf<String>().apply {
            repeat(AMOUNT_OF_PRESETS) {
                val scene = hubApi.sceneExists(it)
                add(if (scene.exists) scene.name else "")
            }
        }.toImmutableList()
        currentHub.presetSlots = presetSlots
        // Marked synced so that getHub and getHubs do not read the slots again.
        syncedHubPresetSlots.add(pedalId)

        val hubConnection = HubConnection(
            hubId = pedalId,
            hub = currentHub,
            pedalType = pedalType,
            wiredDeviceId = wiredDevice.id,
            wiredDevice = wiredDevice,
            wiredDeviceConnection = connection,
            hubApi = hubApi,
            connectedPedals = mutableListOf(),
        )
        connectedHubs.update { connections -> connections + hubConnection }
        // As for a pedal: the connection carries the editor the collector emits, until the hub goes away.
        hubScope.launch {
            // Stores each new editor from the collector on this hub's entry, matched by API
            // identity; an editor with the same values is skipped. The collector is cancelled once
            // no entry has this API, that is, after the hub is removed.
            val reading = launch {
                flow { HubHardwareOptionsEditorCollector(this, this@PedalRepoImpl).emit(hubConnection) }
                    .distinctUntilChangedBy { it.valueMap.toMap() }
                    .collect { editor -> connectedHubs.update { list -> list.map { if (it.hubApi === hubApi) it.copy(editor = editor) else it } } }
            }
            connectedHubs.first { list -> list.none { it.hubApi === hubApi } }
            reading.cancel()
        }
        logger.d { "connection succeed" }
    }

    // Opens a wired pedal, resolves or creates its id and registers it as a connected pedal.
    private suspend fun connectAndAddPedal(wiredDevice: WiredDevice) {
        // A device that already has a pedal or hub entry is skipped, so repeated device lists do
        // not reopen it.
        val alreadyConnected = connectedPedalDevices.value.contains { it.wiredDeviceId == wiredDevice.id } ||
                connectedHubs.value.contains { it.wiredDeviceId == wiredDevice.id }
        if (alreadyConnected) return
        // An open failure ends quietly; the device is tried again only when the device list
        // changes.
        val connection = kotlin.runCatching { wiredDevice.open() }.getOrElse {
            return
        }
        // A hub (pid 256) connects through connectHubDevice, and its handle is closed when that
        // ends without registering. Any failure in this block closes the handle and is rethrown to
        // connectAndAddPedals.
        try {
            // product id 256 is a hub, handled separately
            if(wiredDevice.pid == 256) return connectHubDevice(wiredDevice, connection).also {
                // A hub that was not registered gives its handle back.
                if (connectedHubs.value.none { it.wiredDeviceConnection === connection }) connection.close()
            }

            val pedalApi = PedalApiImpl(connection)
            delay(connectionInitDelay)
            val name = wiredDevice.name
            val pid = wiredDevice.pid
            // With an unknown type, the handle is closed and the device is ignored until the list
            // changes.
            val pedalType = determinePedalType(pedalApi, name, pid)
            if (pedalType == null) {
                connection.close()
                return
            }

            logger.d("connected, getting/setting pedal id")
            var pedalId: ByteArray? = null
            // In boot mode no id is read or written, so a new random id is used for that
            // connection.
            if(!pedalApi.getBootMode()) {
                // Up to three read attempts, stopping at the first success.
                for (i in 0 until 3) {
                    val idResult = pedalApi.getPedalId()
                    pedalId = idResult.getOrNull()
                    if (idResult.isSuccess) break
                }
            }
            if (pedalId == null) {
                pedalId = Random.nextBytes(PEDAL_ID_BYTE_SIZE)
                logger.d("generated new pedal id")
                logger.d("setting pedal id to ${pedalId.toHexString()}")
                if(!pedalApi.getBootMode()) {
                    val setIdResult = pedalApi.setPedalId(pedalId)
                    if (setIdResult is Result.Error && setIdResult.error != null) {
                        logger.d("connection failed, couldn't set pedal id")
                        connection.close()
                        return
                    }
                }
            }
            val pedalIdString = pedalId.decodeToString()
            // a pedal that is already known gets updated, otherwise a new one is created
            val pedal: Pedal = getPedal(pedalIdString).first()?.also {
                updatePedal(pedalIdString) { known -> known.copy(connectionState = Pedal.ConnectionState.Connected) }
            } ?: Pedal(
                pedalIdString,
                null,
                pedalIdString,
                "My Pedal",
                getCurrentUserIdUseCase.execute().first()
                    ?: throw IllegalArgumentException("current user id is null"),
                pedalType,
                Pedal.ConnectionState.Connected,
                firmwareVersion = null,
                serialNumber = null,
            )
            val pedalConnection = PedalConnection(
                pedalId = pedalIdString,
                pedal = pedal,
                pedalTypeId = pedalType.id,
                pedalType = pedalType,
                wiredDeviceId = wiredDevice.id,
                wiredDevice = wiredDevice,
                wiredDeviceConnection = connection,
                pedalApi = pedalApi,
            )
            // Registered before the editor collector starts and before the presets are read.
            connectedPedalDevices.update { connections ->
                val connectedPedalDevices =
                    connections.toMutableList()

                connectedPedalDevices += pedalConnection
                connectedPedalDevices
            }
            // The connection carries the hardware options editor that the collector emits: the type's
            // defaults, then the values read from the pedal, until the pedal goes away.
            scope.launch {
                // Same pattern as for hubs: the collector writes each new editor to this entry,
                // matched by API identity, and is cancelled once the entry is gone.
                val reading = launch {
                    flow { HardwareOptionsEditorCollector<PedalConnection>(this, this@PedalRepoImpl).emit(pedalConnection) }
                        .filterNotNull()
                        .distinctUntilChangedBy { it.valueMap.toMap() }
                        .collect { editor -> connectedPedalDevices.update { list -> list.map { if (it.pedalApi === pedalApi) it.copy(editor = editor) else it } } }
                }
                connectedPedalDevices.first { list -> list.none { it.pedalApi === pedalApi } }
                reading.cancel()
            }
            logger.d("connection succeed")
            // Preset names are read in the background, and not in boot mode.
            if(!pedalApi.getBootMode()) {
                updatePedalPresets( pedalIdString, pedalApi, pedalType )
            }
        } catch (e: Exception) {
            connection.close()
            throw e
        }
    }

    // Adds connection state to stored pedals and appends hub-hosted pedals. Example: stored [A,
    // B], connected [A] and a hub hosting H give [A Connected, B Disconnected, H Connected]. A
    // stored pedal that shares an id with a hosted one wins in distinctBy. connectedHubs is read,
    // not observed, so a hub change shows only on the next emission of either combined flow.
    private fun Flow<ImmutableList<Pedal>>.combineWithConnectionObserveList(): Flow<ImmutableList<Pedal>> {
        return combine(this, getConnectedPedals()) { pedals, connectedPedals ->
            // Get pedals from connected hubs
            val hostedAndConnectedPedals = mutableListOf<Pedal>()
            connectedHubs.value.forEach { connection ->
                hostedAndConnectedPedals.addAll(connection.connectedPedals.map { communicator ->
                    communicator.pedal.copy()
                })
            }

            // Process the observed pedals - update their connection state
            val stateAdjustedPedals = pedals.mapNotNull { pedal: Pedal? ->
                val isConnected = connectedPedals.any { hid ->
                    hid.id == pedal?.id
                }
                pedal?.copy(
                    connectionState = if (isConnected)
                        Pedal.ConnectionState.Connected
                    else
                        Pedal.ConnectionState.Disconnected
                )
            }

            val hostedPedals = hostedAndConnectedPedals.map { hosted ->
                hosted.copy(connectionState = Pedal.ConnectionState.Connected)
            }

            // Combine both sources and remove duplicates by ID
            val allPedals = (stateAdjustedPedals + hostedPedals)
                .distinctBy { pedal -> pedal.id }
                .toImmutableList()

            allPedals
        }
    }

    // A null pedal stays null.
    private fun Flow<Pedal?>.combineWithConnectionObserve(pedalId: String): Flow<Pedal?> {
        // The state is matched on the pedalId argument, or on pedal.id when the argument is empty.
        return this.combine(getConnectedPedals()) { pedal, connectedPedals ->
            val isConnected = connectedPedals.any { hid ->
                hid.id == pedalId.ifEmpty { pedal?.id }
            }
            pedal?.copy(
                connectionState = if (isConnected)
                    Pedal.ConnectionState.Connected
                else
                    Pedal.ConnectionState.Disconnected
            )
        }
    }

    // Finds the pedal type for a device; without a pid, the type is looked up by name. When a type
    // is found, its hardware setup gets the pid and is handed to the API, the API's product id is
    // set, and the type is returned with the current boot mode. A failed lookup or an empty result
    // gives null.
    private suspend fun determinePedalType(api: PedalApi, name: String, productId: Int?): PedalType? {
        val pid = productId ?: return pedalTypeRepo.getPedalTypeByName(name).first()

        val is24xBootMode = api.isBootModeEnabled(pid)

        // Only product id 768 has a separate 24x product id (240 while in boot mode)
        val productId24x =
            if (pid == 768 && is24xBootMode) {
                240
            } else if (pid == 768) {
                // A null ping result leaves the 24x product id null.
                api.ping(PingType.PRODUCT_ID)?.productId
            } else {
                null
            }

        val result = pedalTypeRepo.getPedalTypeByPid(pid, productId24x)
        return when (result) {
            is Result.Success -> {
                val pedalType = result.value?.firstOrNull() ?: return null
                pedalType.pedalHardwareSetup?.let {
                    it.usbPID = pid
                    (api as? PedalApiImpl)?.setHardwareSetup(it)
                    api.setProductId(pedalType.productId)

                    val isBootMode = api.getBootMode()

                    pedalType.copy(isBootMode = isBootMode)
                } ?: pedalType
            }

            else -> {
                null
            }
        }
    }

    override fun getConnectedPedals(): Flow<PersistentList<Pedal>> {
        return connectedPedals
    }
}
