// Stand-in for the IntelliJ Platform's virtual file system: files of the local disk.
package com.intellij.openapi.vfs

import java.io.File

data class VirtualFile(val path: String)

object LocalFileSystem {
    fun getInstance() = this
    fun findFileByPath(path: String) = if (File(path).exists()) VirtualFile(path) else null
}
