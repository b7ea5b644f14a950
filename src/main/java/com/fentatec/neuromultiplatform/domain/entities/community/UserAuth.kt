package com.fentatec.neuromultiplatform.domain.entities.community

/**
 * Class to represent the authorization details for a user.
 **/
data class UserAuth(
    val id:String,
    val authToken:String
)
