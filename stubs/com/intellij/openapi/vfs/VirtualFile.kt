// Stand-in for the IDE platform's virtual file system and documents: files on the local disk.
package com.intellij.openapi.vfs

import java.io.File

class VirtualFile(val path: String)

class Document(val text: String)

class LocalFileSystem {
  fun findFileByPath(path: String) = VirtualFile(path).takeIf { File(path).isFile }

  companion object {
    fun getInstance() = LocalFileSystem()
  }
}

fun VirtualFile.findDocument() = File(path).takeIf { it.isFile }?.readText()?.let(::Document)
