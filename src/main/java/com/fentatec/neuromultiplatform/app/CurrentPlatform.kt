package com.fentatec.neuromultiplatform.app

/** The system the library runs on, read once. */
val platform: Platform by lazy { getPlatform() }
