/*
 * Defines a fixed catalogue of analytics event names for screens, popups, modals, menus and a few
 * taps, each carried as the string that the AnalyticsEventBase contract exposes through eventName.
 * Callers pick a constant and read its eventName to report it. The companion check goes the other
 * way: it takes a raw name string and reports whether any constant in this catalogue carries it.
 * No state is held beyond the constants themselves.
 */
package com.fentatec.neuromultiplatform.infrastructure.events

/**
 * The constructor parameter directly satisfies the eventName property of AnalyticsEventBase, so
 * each constant's string is what gets reported, not the constant's own name.
 */
public enum class ScreenAnalyticsEvent(override val eventName: String) : AnalyticsEventBase {
    LOGIN_POP("LoginPop"),
    CREATE_ACCOUNT_POP("CreateAccountPop"),
    RESET_PASSWORD_SCREEN("ResetPasswordScreen"),
    COMMUNITY_FEED_SCREEN("CommunityFeedScreen"),
    COMMUNITY_TOP_PRESETS_SCREEN("CommunityTopPresetsScreen"),
    COMMUNITY_FEATURED_CREATORS_SCREEN("CommunityFeaturedCreatorsScreen"),
    COMMUNITY_ALL_CREATORS_SCREEN("CommunityAllCreatorsScreen"),
    COMMUNITY_PRESET_CARD_MORE_POP("CommunityPresetCardMorePop"),
    PRESETS_LIBRARY_SCREEN("PresetsLibraryScreen"),
    PRESETS_PUBLISHED_SCREEN("PresetsPublishedScreen"),
    PRESETS_LIKED_SCREEN("PresetsLikedScreen"),
    PRESETS_FACTORY_SCREEN("PresetsFactoryScreen"),
    PRESETS_MORE_POP("PresetsMorePop"),
    PRESETS_INFO_SCREEN("PresetsInfoScreen"),
    PRESETS_INFO_EDIT_SCREEN("PresetsInfoEditScreen"),
    PRESETS_CREATE_FOLDER_POPUP("PresetsCreateFolderPopup"),
    PRESETS_FOLDER_MORE_POP("PresetsFolderMorePop"),
    PRESETS_RENAME_FOLDER_POPUP("PresetsRenameFolderPopup"),
    PRESETS_DELETE_FOLDER_POPUP("PresetsDeleteFolderPopup"),
    PRESETS_MOVE_TO_MODAL("PresetsMoveToModal"),
    PEDALS_SCREEN("PedalsScreen"),
    SELECT_PEDALS_SCREEN("SelectPedalsScreen"),
    PEDAL_DELETE_POPUP("PedalDeletePopup"),
    PEDAL_RENAME_POPUP("PedalRenamePopup"),
    PEDAL_ABOUT_SCREEN("PedalAboutScreen"),
    PEDAL_CONNECT_SCREEN("PedalConnectScreen"),
    PEDAL_TROUBLESHOOTING_MODAL("PedalTroubleshootingModal"),
    EDITOR_SCREEN("EditorScreen"),
    EDITOR_DETAIL_CONTROL_MODAL("EditorDetailControlModal"),
    EDITOR_SAVED_SCREEN("EditorSavedScreen"),
    EDITOR_FOLDER_SCREEN("EditorFolderScreen"),
    EDITOR_PEDAL_MEMORY_SCREEN("EditorPedalMemoryScreen"),
    EDITOR_SETTINGS_MODAL("EditorSettingsModal"),
    ACCOUNT_SCREEN("AccountScreen"),
    ACCOUNT_EDIT_SCREEN("AccountEditScreen"),
    ACCOUNT_DELETING_SCREEN("AccountDeletingScreen"),
    ACCOUNT_LOG_OUT_POPUP("AccountLogOutPopup"),
    ACCOUNT_CHANGE_PASSWORD_MODAL("AccountChangePasswordModal"),
    CREATOR_SCREEN("CreatorScreen"),
    CREATOR_ABOUT_SCREEN("CreatorAboutScreen"),
    /**
     * The five onboarding steps differ only by their numeric suffix.
     */
    SC_ONBOARDING_SCREEN1("SCOnboardingScreen1"),
    SC_ONBOARDING_SCREEN2("SCOnboardingScreen2"),
    SC_ONBOARDING_SCREEN3("SCOnboardingScreen3"),
    SC_ONBOARDING_SCREEN4("SCOnboardingScreen4"),
    SC_ONBOARDING_SCREEN5("SCOnboardingScreen5"),
    SC_PLAYLIST_SCREEN("SCPlaylistScreen"),
    SC_VIEWED_STORIES_SCREEN("SCViewedStoriesScreen"),
    /**
     * The reported string drops the constant's leading OPEN_, so it reads
     * "PresetPublishingScreen".
     */
    OPEN_PRESET_PUBLISHING_SCREEN("PresetPublishingScreen"),
    SOUNDCHECK_PLAYER_POP("SoundCheckPlayerPop"),
    /**
     * Reported as "MidiMappingTapEdited", which shares nothing with the constant name.
     */
    MIDI_MAP("MidiMappingTapEdited"),
    /**
     * These two banner entries use short lowercase strings rather than the CamelCase form used by
     * the others.
     */
    COMMUNITY_FEED_SCREEN_ENCOUNTER_BANNER_TAP("bannerfeed"),
    SELECT_PEDALS_SCREEN_ENCOUNTER_BANNER_TAP("banneraddpedal"),
    APP_UPDATE_SOFT_NOTIFICATION("AppUpdateSoftNotification"),
    APP_UPDATE_HARD_NOTIFICATION("AppUpdateHardNotification"),
    APP_UPDATE_POPUP("AppUpdatePopup"),
    /**
     * Tap and context-menu entries like this one sit in the same enum, so isScreenEvent also
     * returns true for their names.
     */
    APP_UPDATE_BUTTON_TAP("AppUpdateButtonTap"),
    PEDAL_PRESETS_CONTEXT_MENU("PedalPresetsContextMenu"),
    PEDAL_PRESETS_CONTEXT_RENAME("PedalPresetsContextMenuRename"),
    PEDAL_PRESETS_CONTEXT_COPY("PedalPresetsContextMenuCopy"),
    PEDAL_PRESETS_CONTEXT_PASTE("PedalPresetsContextMenuPaste"),
    PEDAL_PRESETS_CONTEXT_ADD_LIBRARY("PedalPresetsContextMenuAddLibrary"),
    PEDAL_PRESETS_CONTEXT_EXPORT("PedalPresetsContextMenuExport"),
    PEDAL_PRESETS_CONTEXT_ERASE("PedalPresetsContextMenuErase"),
    SAVE_CONTEXT_MENU("SaveContextMenu"),
    SAVE_BUTTON_TAP("SaveButtonTap"),

    PACKS_SCREEN("PacksScreen"),
    PACK_SCREEN("PackScreen"),
    PACK_NOTIFY_ME_POPUP("PackNotifyMePopup"),

    STORE_SCREEN("StoreScreen"),
    PRODUCT_PAGE_SCREEN("ProductPageScreen"),
    CHECKOUT_SCREEN("CheckoutScreen"),

    FEEDBACK_POPUP("FeedbackPopup"),
    FEEDBACK_FORM_POPUP("FeedbackFormPopup"),
    UPDATE_APP_POPUP("UpdateAppPopup"),
    RELEASE_NOTES_POPUP("ReleaseNotesPopup"),

    SETTINGS_SCREEN("SettingsScreen"),

    /**
     * The semicolon closes the entry list so that the companion object can follow.
     */
    PRECISE_INPUT_POPUP("PreciseInputPopup");

    public companion object {
        /**
         * Scans every entry in declaration order with an exact, case-sensitive comparison against
         * eventName. For example, "PedalsScreen" returns true, while "pedalsscreen" and
         * "PEDALS_SCREEN" both return false.
         */
        public fun isScreenEvent(eventName: String): Boolean = entries.any { it.eventName == eventName }
    }
}
