/*
 * Closed hierarchy of error kinds that can be thrown, because the root extends Exception, and
 * matched exhaustively in a when. Each leaf is a singleton object with no message or cause, so
 * errors are told apart only by their type. Nested sealed groups sort them into network, login,
 * account creation, password reset and file upload cases, and two further cases sit directly under
 * the root.
 */
package com.fentatec.neuromultiplatform.domain.entities

sealed class ErrorEntity : Exception() {

    sealed class Network : ErrorEntity() {
        /**
         * The fully qualified supertype points at the enclosing Network class, not at this object,
         * which has the same name.
         */
        object Network : com.fentatec.neuromultiplatform.domain.entities.ErrorEntity.Network()
        object NotFound : com.fentatec.neuromultiplatform.domain.entities.ErrorEntity.Network()
        object AccessDenied : com.fentatec.neuromultiplatform.domain.entities.ErrorEntity.Network()
        object ServiceUnavailable : com.fentatec.neuromultiplatform.domain.entities.ErrorEntity.Network()
        object Unknown : com.fentatec.neuromultiplatform.domain.entities.ErrorEntity.Network()
        object Unauthorized : com.fentatec.neuromultiplatform.domain.entities.ErrorEntity.Network()
        object FirstSynchronization: com.fentatec.neuromultiplatform.domain.entities.ErrorEntity.Network()
    }

    sealed class Login : ErrorEntity() {
        object InvalidCredentials : com.fentatec.neuromultiplatform.domain.entities.ErrorEntity.Login()
    }

    sealed class CreateAccount : ErrorEntity() {
        object EmailIsAlreadyUsed : com.fentatec.neuromultiplatform.domain.entities.ErrorEntity.CreateAccount()
        object UserNameIsAlreadyUsed : com.fentatec.neuromultiplatform.domain.entities.ErrorEntity.CreateAccount()
        object AllDataIsAlreadyUsed : com.fentatec.neuromultiplatform.domain.entities.ErrorEntity.CreateAccount()
    }

    sealed class ForgotYourPassword : ErrorEntity() {
        object UserWithEmailNotFound : com.fentatec.neuromultiplatform.domain.entities.ErrorEntity.ForgotYourPassword()
    }

    sealed class FileUpload : ErrorEntity() {
        object InvalidFileName : com.fentatec.neuromultiplatform.domain.entities.ErrorEntity.FileUpload()
        object FileSaveError : com.fentatec.neuromultiplatform.domain.entities.ErrorEntity.FileUpload()
    }

    /**
     * These two extend the root directly, so a when over one nested group never matches them.
     */
    object InGuestModeError : ErrorEntity()
    object Unknown : ErrorEntity()
}
