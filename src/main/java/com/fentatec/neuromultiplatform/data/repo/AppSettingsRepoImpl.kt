/*
 * Persists app-wide settings in one Realm row of AppSettingsDBTO and keeps session-only UI state
 * in MutableStateFlows that reset on every launch. Every persisted setter goes through update,
 * which opens a write transaction and creates the row on the first write, so setters need no
 * earlier setup. The read flows all derive from appSettings and fall back to a default AppSettings
 * while no row exists. clear replaces the row with a fresh one but carries over the device id.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.AppConfigDBTO
import com.fentatec.neuromultiplatform.data.db.models.AppSettingsDBTO
import com.fentatec.neuromultiplatform.data.db.models.TrsSettingsDBTO
import com.fentatec.neuromultiplatform.data.db.models.toDBTO
import com.fentatec.neuromultiplatform.data.db.models.toEntity
import com.fentatec.neuromultiplatform.domain.entities.AppSettings
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsSettings
import com.fentatec.neuromultiplatform.domain.entities.app_config.AppConfig
import com.fentatec.neuromultiplatform.domain.entities.app_config.EditorPlayerSettings
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.infrastructure.analytics.generateUniqueID
import com.fentatec.neuromultiplatform.infrastructure.realm.createRealmConfiguration
import com.fentatec.neuromultiplatform.infrastructure.realm.openRealmSafely
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.update

/**
 * One stored AppSettingsDBTO holds the persisted settings; editor and screen states live in memory.
 */
internal class AppSettingsRepoImpl : AppSettingsRepo {
    /**
     * The schema must list every class stored here, including the nested TRS and config models
     * reached from AppSettingsDBTO.
     */
    private val realm = openRealmSafely(
        createRealmConfiguration(
            name = "AppSettings",
            schema = setOf(AppSettingsDBTO::class, TrsSettingsDBTO::class, AppConfigDBTO::class),
        )
    )

    /**
     * Emits null while no row exists and emits again after every committed write to the first row.
     */
    override val appSettings: Flow<AppSettings?> =
        realm.query(AppSettingsDBTO::class).first().asFlow().map { it.obj?.toEntity() }
    /**
     * Reads the stored row once at call time; unlike appSettings, it does not follow later
     * changes.
     */
    override val appSettingsValue: AppSettings?
        get() = realm.query(AppSettingsDBTO::class).first().find()?.toEntity()

    /**
     * Held only in memory, so it starts at HEADPHONES after every launch.
     */
    override val currentEditorTrsMode = MutableStateFlow(EditorTrsMode.HEADPHONES)
    override fun switchCurrentEditorTrsMode(state: EditorTrsMode) = currentEditorTrsMode.update { state }

    private val dspLibraryState = MutableStateFlow<DSPLibraryState>(DSPLibraryState.Loading)
    override fun setDSPLibraryState(state: DSPLibraryState) = dspLibraryState.update { state }
    override fun getDSPLibraryState(): Flow<DSPLibraryState> = dspLibraryState

    override val showPublishScreenFlow = MutableStateFlow(false)
    override fun setShowPublishScreenState(show: Boolean) = showPublishScreenFlow.update { show }

    private val desktopEditorVisible = MutableStateFlow(false)
    override fun setDesktopEditorVisible(visible: Boolean) = desktopEditorVisible.update { visible }
    override fun getDesktopEditorVisible(): Boolean = desktopEditorVisible.value

    override val soundCheckVisible = MutableStateFlow(false)
    override fun setSoundCheckVisible(isVisible: Boolean) = soundCheckVisible.update { isVisible }

    /**
     * The value may be null; updateEditorPlayerSettings treats null as a default
     * EditorPlayerSettings.
     */
    override val editorPlayerSettings = MutableStateFlow<EditorPlayerSettings?>(EditorPlayerSettings())
    /**
     * The counter rises on every call, so collectors get a new value even when isPlayerShowed does
     * not change. For example, count 3 with shown=true becomes count 4 with shown=true.
     */
    override fun updateEditorPlayerSettings(isPlayerShowed: Boolean) = editorPlayerSettings.update {
        val current = it ?: EditorPlayerSettings()
        current.copy(editorPlayerUpdateCount = current.editorPlayerUpdateCount + 1, isEditorPlayerShowed = isPlayerShowed)
    }

    override suspend fun setCurrentUser(userId: String?) = update { currentUserId = userId }
    override suspend fun setSessionToken(token: String?) = update { sessionToken = token }
    // Keeps an id once stored, so the device keeps one id across launches.
    override suspend fun setDeviceId() = update { if (deviceId == null) deviceId = generateUniqueID() }

    override suspend fun setNewsLetterSubscriptionInfoOnProfile(hide: Boolean) = update { hideOptinOnProfileScreen = hide }
    override suspend fun setNewsLetterSubscriptionInfoOnPedal(hide: Boolean) = update { hideOptinOnPedalScreen = hide }
    override suspend fun removeOnboarding() = update { showOnboarding = false }
    override suspend fun removeShortOnboarding() = update { showShortOnboarding = false }
    override suspend fun removeSoundCheckOnboarding() = update { showSoundCheckOnboarding = false }

    /**
     * Both setters reuse the domain-to-DB mapper by wrapping the value in an otherwise default
     * AppSettings and keeping only the converted field.
     */
    override suspend fun setTrsCalibrationSettings(trsSettings: PedalTrsSettings) =
        update { this.trsSettings = AppSettings(trsSettings = trsSettings).toDBTO().trsSettings }
    override suspend fun setAppConfig(config: AppConfig) =
        update { appConfig = AppSettings(appConfig = config).toDBTO().appConfig }
    override suspend fun setIsGuest(isGuest: Boolean) = update { this.isGuest = isGuest }
    override suspend fun setNotificationPermissionAsked(isAsked: Boolean) = update { isNotificationPermissionAsked = isAsked }

    /**
     * These flows use the domain defaults when no row is stored yet.
     */
    override val isGuest: Flow<Boolean> = appSettings.map { it?.isGuest ?: AppSettings().isGuest }
    override fun getIsNotificationPermissionAsked(): Flow<Boolean> =
        appSettings.map { it?.isNotificationPermissionAsked ?: AppSettings().isNotificationPermissionAsked }
    /**
     * Nothing is emitted until a device id has been stored, so collectors wait for setDeviceId.
     */
    override val deviceId: Flow<String> = appSettings.mapNotNull { it?.deviceId }
    override fun getIsBannerShowed(): Flow<Boolean> = appSettings.map { (it ?: AppSettings()).appConfig.isEncounterBannerShowed }
    override val trsCalibrationSettings: Flow<PedalTrsSettings> = appSettings.map { (it ?: AppSettings()).trsSettings }

    // Back to the defaults of a fresh install; the device id stays.
    override suspend fun clear() = realm.write {
        val keptDeviceId = query(AppSettingsDBTO::class).first().find()?.deviceId
        delete(query(AppSettingsDBTO::class))
        // Inside apply, deviceId is the new object's own default, which is used when no earlier
        // row held an id.
        copyToRealm(AppSettingsDBTO().apply { deviceId = keptDeviceId ?: deviceId })
        // Returns Unit so that clear does not return the managed object created by copyToRealm.
        Unit
    }

    /**
     * Only the first stored row is read or changed. The block runs on the managed object inside
     * the write, so its field assignments are saved when the transaction commits.
     */
    private suspend fun update(block: AppSettingsDBTO.() -> Unit) {
        realm.write {
            val settings = query(AppSettingsDBTO::class).first().find() ?: copyToRealm(AppSettingsDBTO())
            settings.block()
        }
    }
}
