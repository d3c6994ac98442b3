package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp

/**
 * Maps a path as clangd reports it to the path of that file on this machine.
 */
fun interface ClangUrlConverter {
  fun toLocalPath(path: String): String
}
