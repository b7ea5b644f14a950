package com.fentatec.neuromultiplatform.domain.usecases.auth

/**
 * What the backend's EMAIL_USERNAME_CHECK answers; the message is the constant's name.
 */
enum class RegistrationStatus {
    REGISTERED_BY_EMAIL_AND_USERNAME,
    REGISTERED_BY_USERNAME,
    REGISTERED_BY_EMAIL,
    NOT_REGISTERED;

    companion object {
        fun fromMessage(message: String): RegistrationStatus =
            entries.firstOrNull { it.name == message } ?: NOT_REGISTERED
    }
}
