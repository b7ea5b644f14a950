package com.fentatec.neuromultiplatform.infrastructure.communication.command.hub

/** value is the option byte of the scene end frame. */
enum class HubSceneOptions(val value: Int) {
    SET_AND_SAVE(0),
    SAVE_ONLY(1),
}
