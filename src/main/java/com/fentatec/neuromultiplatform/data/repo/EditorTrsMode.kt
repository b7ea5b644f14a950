package com.fentatec.neuromultiplatform.data.repo

/** Where the editor plays: through headphones, or to the pedal over the TRS cable. */
enum class EditorTrsMode { HEADPHONES, TRS }
