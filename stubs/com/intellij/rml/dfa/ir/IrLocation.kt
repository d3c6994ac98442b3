// Stand-in for the DFA engine's source location.
package com.intellij.rml.dfa.ir

/** [offset2] is exclusive. */
data class IrLocation(val filePath: String, val offset1: Int, val offset2: Int, val line: Int, val col: Int)
