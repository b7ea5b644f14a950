/*
 * Carries whether a scene exists, together with its name.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.response

class SceneExistenceResponse (val exists: Boolean, val name : String)
