/*
 * Koin definition that constructs a CommentRemoteStorageImpl whose queryApi comes from the
 * resolving scope by type; Koin fails at injection time if that scope has no matching definition.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.storage.remote_storage.comment.CommentRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.comment.CommentRemoteStorageImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CommentRemoteStorageDefinition : Function2<Scope, ParametersHolder, CommentRemoteStorage>{
    override fun invoke(scope: Scope, parameters: ParametersHolder): CommentRemoteStorage = CommentRemoteStorageImpl(queryApi = scope.get())

}
