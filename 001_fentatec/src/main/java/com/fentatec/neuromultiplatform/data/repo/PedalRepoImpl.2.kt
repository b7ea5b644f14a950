package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.data.storage.local_storage.pedal.PedalLocalStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal.PedalRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal_type.PedalTypeRemoteStorage
import com.fentatec.neuromultiplatform.data.store.pedal.PedalStore
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsCalibration
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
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
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf

/**
 * Two constructor parameters share the GetCurrentUserIdUseCase type. Wiring must pass both in the
 * order declared here.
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
        /**
         * Companion vars are shared by every instance of this repo. Each map is read-only, so
         * changes mean assigning a whole new map.
         */
        var lastReedBackMap: Map<String, Long> = emptyMap()
        var lastSendAll: Map<String, Long> = emptyMap()

        /**
         * A step of 0.05 takes 20 steps to cover a span of 1.0.
         */
        const val VOLUME_STEP_FOR_CHANNEL_PHASE_TESTS = 0.05
        const val DELAY_BETWEEN_CHANNEL_PHASE_TESTS = 100L
        const val DELAY_BETWEEN_VOLUME_TESTS = 300L
    }

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings or the scope itself. Work
     * runs on the Default dispatcher, not the main thread.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val hubScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * This is a var because a cancelled scope rejects new coroutines, so scanning can only be
     * restarted by putting a new scope in its place.
     */
    private var scanScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var pedalDevices: StateFlow<List<WiredDevice>> = MutableStateFlow(emptyList())
    private val connectedPedalDevices: MutableStateFlow<List<PedalConnection>> = MutableStateFlow(emptyList())
    private val connectedHubs: MutableStateFlow<List<HubConnection>> = MutableStateFlow(emptyList())
    private val syncedHubPresetSlots: MutableSet<String> = mutableSetOf()
    private val pedalTrsCalibration: MutableStateFlow<PedalTrsCalibration> = MutableStateFlow(PedalTrsCalibration())
    private var testSignalLoopJob: Job? = null
    private val pedalEditorMap: MutableStateFlow<Map<String, NewEditor>> = MutableStateFlow(emptyMap())
    private var activeReadback: Flow<ByteArray>? = null
    private var sceneRepo: SceneRepo? = null
    private var isScannPaused: Boolean = false
    /**
     * These are created mutable but typed as read-only StateFlow, so code outside this declaration
     * reads them and cannot set them.
     */
    private val connectedPedalApis: StateFlow<PersistentMap<String, PedalApi>> = MutableStateFlow(persistentMapOf())
    private val connectedHubApis: StateFlow<PersistentMap<String, HubApi>> = MutableStateFlow(persistentMapOf())
    /**
     * flowOf emits this one empty list and then completes. Collectors get no later updates from
     * this flow.
     */
    private val connectedPedals: Flow<PersistentList<Pedal>> = flowOf(persistentListOf())
    private var activeEditor: Flow<NewEditor>? = null
    private var stopReadbackTimerJob: Job? = null
    /**
     * The queue is built on the shared supervisor scope, so it lives and is cancelled along with
     * that scope.
     */
    internal val pedalCommandQueue: CommandQueue<Pair<Int, Int>, Pair<PedalCommand, Int>> = CommandQueue(scope)
    private var presetsStartAddress: Int = 0
    private var copiedPreset: Preset? = null
    private val pedalPresetsUpdateInProgress: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private var pedalPresetsUpdateJob: Job? = null
    internal var lastDisconnectedHubId: String? = null
    private var resetLastDisconnectedHubIdJob: Job? = null
}
