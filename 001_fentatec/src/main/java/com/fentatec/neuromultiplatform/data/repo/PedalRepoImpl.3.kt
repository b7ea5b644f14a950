package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.toDBTO
import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.data.storage.local_storage.pedal.PedalLocalStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal.PedalRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal_type.PedalTypeRemoteStorage
import com.fentatec.neuromultiplatform.data.store.pedal.PedalKey
import com.fentatec.neuromultiplatform.data.store.pedal.PedalStore
import com.fentatec.neuromultiplatform.domain.entities.CalibrationProgress
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsCalibration
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsCalibrationStep
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetCurrentUserIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetTrsSettingUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.UpdateTrsSettingsUseCase
import com.fentatec.neuromultiplatform.infrastructure.communication.HubApi
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand
import com.fentatec.neuromultiplatform.infrastructure.queue.CommandQueue
import com.fentatec.neuromultiplatform.infrastructure.trs.Trs
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDevice
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceMonitor
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

class PedalRepoImpl(
    defaultDispatcher: CoroutineDispatcher,
    private val storage: PedalStore,
    private val profileRepo: ProfileRepo,
    private val pedalTypeRepo: PedalTypeRepo,
    private val appSettingsRepo: AppSettingsRepo,
    private val pedalRemoteStorage: PedalRemoteStorage,
    private val pedalLocalStorage: PedalLocalStorage,
    private val pedalTypeRemoteStorage: PedalTypeRemoteStorage,
    private val trs: Trs,
    ) : PedalRepo {
    private val scope = CoroutineScope(defaultDispatcher)

    /**
     * Hub polling has its own scope, so cancelling scope does not stop it.
     */
    private val hubScope = CoroutineScope(defaultDispatcher)

    private val getCurrentUserIdUseCase = GetCurrentUserIdUseCase()

    /**
     * pedalDevices is bound to the scope held here at construction. Assigning a new scope later
     * does not restart that collection.
     */
    private var scanScope = CoroutineScope(defaultDispatcher)
    private val wiredDeviceMonitor = WiredDeviceMonitor()
    /**
     * Eagerly starts collecting at once. Readers see an empty list until the monitor emits.
     */
    private var pedalDevices: StateFlow<List<WiredDevice>> = wiredDeviceMonitor.devices.map { devices ->
        devices.toPersistentList()
    }.stateIn(scanScope, SharingStarted.Eagerly, persistentListOf())

    private val connectedPedalDevices = MutableStateFlow<List<PedalConnection>>(listOf())
    private val connectedHubs: MutableStateFlow<List<HubConnection>> = MutableStateFlow(listOf())
    private val syncedHubPresetSlots = mutableSetOf<String>()

    private val pedalTrsCalibration = MutableStateFlow(PedalTrsCalibration(PedalTrsCalibrationStep.PhaseChannel(
        CalibrationProgress.Idle,
        0
    ), false, false, false, 0f, 1f))

    private val currentUserIdUseCase = GetCurrentUserIdUseCase()
    private val updateTrsSettingsUseCase = UpdateTrsSettingsUseCase()
    private val getTrsSettingsUseCase = GetTrsSettingUseCase()

    private val pedalEditorMap = MutableStateFlow(mapOf<String, NewEditor>())

    /**
     * Kotlin runs initializers in source order, so the properties declared below this block do not
     * exist yet while it runs. Code here must not read them directly.
     */
    init {
        scope.launch {
            watchDevices()
        }

        // Polls the hub once per second while the coroutine is active
        hubScope.launch {
            while (currentCoroutineContext().isActive) {
                // Holding hubMutex keeps a poll from overlapping any other code that takes the
                // same lock.
                hubMutex.withLock {
                    watchHub()
                }
                // The delay counts from the end of each poll, so a poll that takes 300 ms leaves
                // about 1.3 s between poll starts.
                delay(1000.milliseconds)
            }
            println("  ")
        }

        profileRepo.currentUserFlow.onEach { user ->
            val pedalsFlow = storage.store.readList(PedalKey.Read.ByCreatorId(user.id), true)
            pedalsFlow.launchIn(scope)
        }.launchIn(scope)

        trs.start()

        scope.launch {
            // After 1000 ms the settings push is abandoned. The null result is dropped, so TRS
            // keeps its current settings and no error is raised.
            withTimeoutOrNull(1000L) {
                TrsSettingsApplier(this)()
            }
        }

        // Each catalog emission replaces the stored pedal types, even when the catalog is empty.
        pedalTypeRepo.getPedalCatalog().onEach { pedalCatalog ->
            val pedalTypeList = pedalCatalog.pedalTypes
            val pedalTypeDbto = pedalTypeList.map { pedalType -> pedalType.toDBTO() }.toPersistentList()
            pedalLocalStorage.updatePedalTypes(pedalTypeDbto)
        }.launchIn(scope)
    }

    /**
     * associate keeps the last connection for a repeated id, so duplicate ids collapse into one
     * map entry.
     */
    private val connectedPedalApis: StateFlow<PersistentMap<String, PedalApi>> = connectedPedalDevices.map { connections ->
        connections.associate { connection -> connection.id to connection.api }.toPersistentMap()
    }.stateIn(scope, SharingStarted.Eagerly, persistentMapOf())

    /**
     * As with pedals, a repeated hub id keeps only the last hub's api.
     */
    private val connectedHubApis: StateFlow<PersistentMap<String, HubApi>> = connectedHubs.map { hubs ->
        hubs.associate { hub -> hub.id to hub.api }.toPersistentMap()
    }.stateIn(scope, SharingStarted.Eagerly, persistentMapOf())

    /**
     * This flow is not shared, so each collector maps the connection list again.
     */
    private val connectedPedals: Flow<PersistentList<Pedal>> = connectedPedalDevices.map { connections ->
        connections.map { connection -> connection.pedal }.toPersistentList()
    }

    /**
     * Each payload is split into a command and a product id that may be null before it is sent
     * over TRS.
     */
    private val pedalCommandQueue = CommandQueue<Pair<Int, Int>, Pair<PedalCommand, Int?>>(scope) { (command, productId) ->
        sendPedalCommandUsingTrs(command, productId)
    }

    private val pedalPresetsUpdateInProgress = MutableStateFlow(false)


    /**
     * These are shared by every instance. They are read-only maps, so an update must assign a
     * whole new map.
     */
    companion object {
        var lastReedBackMap: Map<String, Long> = emptyMap()
        var lastSendAll: Map<String, Long> = emptyMap()
    }
}
