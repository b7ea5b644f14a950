package com.fentatec.neuromultiplatform.data.store.synchronized_storage

/**
 * This builder allows you to construct a [Converter] implementation without defining a new class.
 */
class ConverterFromFunctions<Remote, Output, Local>(
    private val networkToOutput: suspend (Remote) -> Output,
    private val outputToLocal: suspend (Output) -> Local,
    private val localToOutput: suspend (Local) -> Output,
) : Converter<Remote, Output, Local> {

    /**
     * Each override forwards straight to the matching constructor function, with no caching or
     * extra checks.
     */
    override suspend fun fromNetworkToOutput(network: Remote) = networkToOutput(network)
    override suspend fun fromOutputToLocal(output: Output) = outputToLocal(output)
    override suspend fun fromLocalToOutput(local: Local) = localToOutput(local)
}
