/*
 * Turns clang location text of the form `[$Mode@]path:line:col` into a file position, mapping the
 * path through an optional converter and looking the file up. getLocation then reads that file's
 * text and turns the 1-based line and column into a character offset and an inclusive span.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findDocument
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter

/** [offset2] is inclusive. */
data class Location(val filePath: String, val offset1: Int, val offset2: Int, val line: Int, val col: Int, val mode: String?)

class FileInfo(val path: String, val file: VirtualFile?)

/** [line] and [col] count from 1, as clang prints them. */
class ParsedLocation(val fileInfo: FileInfo, val line: Int, val col: Int, val mode: String?)

/**
 * The greedy path group keeps any colons inside the path, so only the last two numbers become line
 * and column.
 */
private val locationRegex by lazy { Regex("""(?:\$(\w+)@)?(.+):(\d+):(\d+)""") }

/** Parses `[$Mode@]path:line:col`; reads no document. */
class ClangdLocationParser(private val urlConverter: ClangUrlConverter?) {
  fun retrieveLocation(location: String): ParsedLocation? {
    val (mode, path, line, col) = locationRegex.matchEntire(location)?.destructured ?: return null
    val localPath = urlConverter?.toLocalPath(path) ?: path
    return ParsedLocation(FileInfo(localPath, LocalFileSystem.getInstance().findFileByPath(localPath)),
                          line.toInt(), col.toInt(), mode.ifEmpty { null })
  }
}

/** Needs read access; spans the identifier at line:col, or the one character there. */
fun ParsedLocation.getLocation(): Location? {
  val text = fileInfo.file?.findDocument()?.text ?: return null
  // Each earlier line counts its length plus one for its newline; for example, earlier lines of
  // length 4 and 6 with column 5 give 5 + 7 + 4 = 16.
  val offset1 = text.splitToSequence('\n').take(maxOf(line - 1, 0)).sumOf { it.length + 1 } + col - 1
  if (offset1 !in text.indices) return null
  // If the character at offset1 is not a letter, digit or underscore, the span is that one
  // character.
  val offset2 = (offset1 until text.length).takeWhile { text[it].isLetterOrDigit() || text[it] == '_' }.lastOrNull() ?: offset1
  return Location(fileInfo.path, offset1, offset2, line, col, mode)
}
