/*
 * Converts values between the remote, output and local forms. build wraps three suspend lambdas,
 * and SynchronizedStorageImpl uses them to move fetched data into the local store and local data
 * to the updater.
 */
package com.fentatec.neuromultiplatform.data.store.synchronized_storage

interface Converter<Remote, Output, Local> {
    suspend fun fromNetworkToOutput(network: Remote): Output
    suspend fun fromOutputToLocal(output: Output): Local
    suspend fun fromLocalToOutput(local: Local): Output

    companion object {
        fun <Remote, Output, Local> build(
            networkToOutput: suspend (Remote) -> Output,
            outputToLocal: suspend (Output) -> Local,
            localToOutput: suspend (Local) -> Output,
        ): Converter<Remote, Output, Local> = ConverterFromFunctions(networkToOutput, outputToLocal, localToOutput)
    }
}
