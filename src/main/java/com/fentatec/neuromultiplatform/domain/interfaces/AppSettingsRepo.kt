/*
 * Declares the app settings contract, in which values are written through set or remove calls and
 * read back mostly as Flows, so callers observe changes instead of polling. Some writers suspend
 * and others do not, so callers need a coroutine only for the suspend ones. Only appSettingsValue
 * and getDesktopEditorVisible read a value synchronously.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.data.repo.DSPLibraryState
import com.fentatec.neuromultiplatform.data.repo.EditorTrsMode
import com.fentatec.neuromultiplatform.domain.entities.AppSettings
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsSettings
import com.fentatec.neuromultiplatform.domain.entities.app_config.AppConfig
import com.fentatec.neuromultiplatform.domain.entities.app_config.EditorPlayerSettings
import kotlinx.coroutines.flow.Flow

interface AppSettingsRepo {

    /**
     * May emit null, so collectors must handle a missing settings object.
     */
    val appSettings: Flow<AppSettings?>
    /**
     * Synchronous read of the same nullable type that appSettings emits.
     */
    val appSettingsValue: AppSettings?

    val currentEditorTrsMode: Flow<EditorTrsMode>
    /**
     * Not suspend; the new mode is observed through currentEditorTrsMode.
     */
    fun switchCurrentEditorTrsMode(state: EditorTrsMode)

    fun setDSPLibraryState(state: DSPLibraryState)
    fun getDSPLibraryState(): Flow<DSPLibraryState>

    fun setShowPublishScreenState(show: Boolean)

    fun setDesktopEditorVisible(visible: Boolean)
    fun getDesktopEditorVisible(): Boolean

    /**
     * Accepts null as well as an id.
     */
    suspend fun setCurrentUser(userId: String?)
    /**
     * Accepts null as well as a token.
     */
    suspend fun setSessionToken(token: String?)

    /**
     * Takes no argument, so the implementation supplies the id itself, and the result is read
     * through deviceId.
     */
    suspend fun setDeviceId()

    fun setSoundCheckVisible(isVisible: Boolean)

    suspend fun setNewsLetterSubscriptionInfoOnProfile(hide: Boolean)
    suspend fun setNewsLetterSubscriptionInfoOnPedal(hide: Boolean)
    suspend fun removeOnboarding()
    suspend fun removeShortOnboarding()
    suspend fun removeSoundCheckOnboarding()

    /**
     * The stored value is read back through trsCalibrationSettings.
     */
    suspend fun setTrsCalibrationSettings(trsSettings: PedalTrsSettings)
    suspend fun setAppConfig(config: AppConfig)

    suspend fun setIsGuest(isGuest: Boolean)

    suspend fun setNotificationPermissionAsked(isAsked: Boolean)


    val isGuest: Flow<Boolean>
    fun getIsNotificationPermissionAsked(): Flow<Boolean>

    val showPublishScreenFlow: Flow<Boolean>
    val deviceId: Flow<String>
    fun getIsBannerShowed(): Flow<Boolean>
    val soundCheckVisible: Flow<Boolean>
    val trsCalibrationSettings: Flow<PedalTrsSettings>

    val editorPlayerSettings: Flow<EditorPlayerSettings?>
    /**
     * Takes only the shown flag, not a whole EditorPlayerSettings, while editorPlayerSettings may
     * still emit null.
     */
    fun updateEditorPlayerSettings(isPlayerShowed: Boolean)

    suspend fun clear()
}
