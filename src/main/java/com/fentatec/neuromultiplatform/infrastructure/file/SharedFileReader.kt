/*
 * Returns the text of a bundled moko FileResource for shared code.
 */
package com.fentatec.neuromultiplatform.infrastructure.file

import dev.icerock.moko.resources.FileResource

class SharedFileReader {
    fun readFileResourceAsText(fileResource: FileResource): String? {
        return fileResource.readText()
    }
}
