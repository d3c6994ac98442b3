/*
 * Tests parseDFATuples on a small C++ file in a temp directory: each case passes one tuple and
 * checks pretty names, attribute types and which attributes get source locations.
 */
package com.jetbrains.cidr.lang.dfa

import com.intellij.openapi.application.ReadAction
import com.intellij.rml.dfa.attributes.IntAttribute
import com.intellij.rml.dfa.ir.IrLocation
import com.jetbrains.cidr.lang.daemon.clang.clangd.Location
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.DFARawTuple
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class DFATuplesParserTest {
  private val dir = Files.createTempDirectory("dfa").toFile()
  private val a = "$dir/a.cpp"

  init {
    // In the second text line "counter" starts at offset 19, the fifth line holds 120 x's, and the
    // file ends right after "last" with no newline.
    File(a).writeText("int main() {\n  int counter = 0;\n  auto f = [&]() { return counter; };\n}\nint ${"x".repeat(120)};\nint last")
    // A real file whose name looks like a lambda marker.
    File(dir, "(lambda at x)").writeText("x")
  }

  private fun parse(vararg attrs: String, converter: ClangUrlConverter? = null) =
    parseDFATuples(listOf(DFARawTuple("flows", "$a:1:5", attrs.asList())), converter)

  /**
   * Pairs each attribute's pretty name with whether it got a location.
   */
  private fun named(vararg attrs: String) =
    parse(*attrs).let { (tuples, locations) -> tuples.single().attributes.map { it.prettyName to (it in locations) } }

  @Test fun parsesTuples() {
    val (tuples, locations) = parse("$a:2:7")
    val tuple = tuples.single()
    assertEquals(listOf("flows", "main", "counter"), listOf(tuple.relation, tuple.function!!.prettyName, tuple.attributes[0].prettyName))
    assertEquals(IrLocation(a, 19, 26, 2, 7), locations[tuple.attributes[0]])
  }

  @Test fun convertsLocationBack() {
    val (tuples, locations) = parse("$a:2:7")
    // convert turns the exclusive end 26 back into the inclusive 25 and gives an empty mode.
    assertEquals(Location(a, 19, 25, 2, 7, ""), locations.getValue(tuples[0].attributes[0]).convert())
  }

  @Test fun namesUnlocatedAndModeAttributes() {
    assertIs<IntAttribute>(parse("42").first[0].attributes[0])
    assertEquals(listOf("42" to false, "a.cpp" to false, "counter (address of)" to true, "$dir/none.cpp:1:1" to false),
                 named("42", "\$GlobalScope@$a", "\$AddressOf@$a:2:7", "$dir/none.cpp:1:1"))
  }

  /**
   * Marker text yields the token at its inner location, which is '[' for the lambda at column 12.
   */
  @Test fun takesLocationsInsideMarkersAndNoneForMacros() {
    assertEquals(listOf("[" to true, "counter" to true, "main" to true, "$dir/(lambda at x):1:1" to false, "\$macro@$a:2:7" to false),
                 named("(lambda at $a:3:12)", "(anonymous at $a:2:7)", "(unnamed at $a:1:5)", "$dir/(lambda at x):1:1", "\$macro@$a:2:7"))
  }

  /**
   * The expected text stops at 100 characters, and for "last" at the end of the file.
   */
  @Test fun clampsTextToLimitAndDocumentEnd() {
    assertEquals(listOf("x".repeat(100) to true, "last" to true), named("$a:5:5", "$a:6:5"))
  }

  /**
   * Paths pass through the converter, and parsing still works when read access is already held.
   */
  @Test fun usesConverterPathUnderHeldReadAccess() {
    val (tuples, locations) = ReadAction.computeCancellable<_, RuntimeException> {
      parse("/remote/a.cpp:2:7") { it.replace("/remote", "$dir") }
    }
    assertEquals(IrLocation(a, 19, 26, 2, 7), locations[tuples[0].attributes[0]])
  }
}
