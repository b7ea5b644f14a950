/*
 * Marks whether the DSP library is loading, loaded or failed.
 */
package com.fentatec.neuromultiplatform.data.repo

sealed class DSPLibraryState() {
    data object Loading: DSPLibraryState()
    data object LoadedSuccessfully: DSPLibraryState()
    data object Failed: DSPLibraryState()
}
