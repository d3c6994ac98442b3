package com.jetbrains.cidr.lang.daemon.clang.clangd.annotator

/**
 * One tuple as clangd reports it; [function] is "" when the tuple has none.
 */
data class DFARawTuple(val relation: String, val function: String, val attributes: List<String>)
