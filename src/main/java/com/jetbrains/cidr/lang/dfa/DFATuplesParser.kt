/*
 * Turns raw DFA tuples from clangd into DfaTuple objects whose attributes carry readable names and
 * source locations. parseDFATuples first resolves a location for every function and attribute
 * string. Then it builds each attribute with parseAttribute, which fills a shared map from
 * attribute to IrLocation. Strings that embed a lambda, anonymous or unnamed marker have their
 * location extracted by regex first, and macro strings get no location.
 */
package com.jetbrains.cidr.lang.dfa

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.vfs.findDocument
import com.intellij.rml.dfa.attributes.Attribute
import com.intellij.rml.dfa.attributes.DfaTuple
import com.intellij.rml.dfa.attributes.IntAttribute
import com.intellij.rml.dfa.ir.IrLocation
import com.jetbrains.cidr.CidrLogService
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangdLocationParser
import com.jetbrains.cidr.lang.daemon.clang.clangd.Location
import com.jetbrains.cidr.lang.daemon.clang.clangd.ParsedLocation
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.DFARawTuple
import com.jetbrains.cidr.lang.daemon.clang.clangd.getLocation
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter
import java.io.File

private val uppercaseRegex by lazy { Regex("[A-Z]") }
private const val maxPrettyNameLength = 100

/**
 * Splits camel-case words with spaces and lowercases them
 */
private fun String.convertCamelHumps() = replace(uppercaseRegex, " $0").lowercase().trim()

/**
 * Location's offset2 is inclusive but IrLocation's end is exclusive, so offsets 4..7 become 4..8;
 * the public IrLocation.convert reverses this.
 */
private fun Location.convert() = IrLocation(filePath, offset1, offset2 + 1, line, col)
fun IrLocation.convert() = Location(filePath, offset1, offset2 - 1, line, col, "")

private fun parseAttribute(attr: String, parsedLocation: ParsedLocation?, locations: MutableMap<Attribute, IrLocation>): Attribute {
  val location = parsedLocation?.getLocation()
  // With a location, the pretty name is the source text it covers, capped at 100 characters, plus
  // the converted mode in parentheses. For example, offsets 10..200 in a 500-character file give
  // text 10 until 111 capped to 110. With no document, the name is "<empty>".
  val prettyName = if (location != null) {
    parsedLocation.fileInfo.file?.findDocument()?.text?.let { src ->
      val extra = location.mode?.let { " (${it.convertCamelHumps()})" }.orEmpty()
      val maxOffset = src.length - 1
      src.substring(
        Math.min(location.offset1, maxOffset),
        Math.min(location.offset2 + 1, Math.min(location.offset1 + maxPrettyNameLength, src.length))
      ) + extra
    } ?: "<empty>"
  }
  else {
    // Global scope attributes are shown by their last path segment
    if (attr.startsWith("\$GlobalScope@")) {
      File(attr).name
    }
    else attr
  }

  // Strings that parse as integers, such as "42", become IntAttribute. Either way, a resolved
  // location is recorded under the resulting attribute.
  return (attr.toBigIntegerOrNull()?.let {
    IntAttribute(it)
  } ?: Attribute(attr, prettyName)).also {
    if (location != null) locations[it] = location.convert()
  }
}


private val lambdaAtRegex by lazy {  Regex("""\(lambda at (.*?:\d+:\d+)\)""") }
private val anonymousAtRegex by lazy { Regex("""\(anonymous at (.*?:\d+:\d+)\)""") }
private val unnamedAtRegex by lazy { Regex("""\(unnamed at (.*?:\d+:\d+)\)""") }

private val markerToRegex by lazy {
  setOf(
    "(lambda at" to lambdaAtRegex,
    "(anonymous at" to anonymousAtRegex,
    "(unnamed at" to unnamedAtRegex,
  )
}

fun parseDFATuples(tuples: List<DFARawTuple>, urlConverter: ClangUrlConverter?): Pair<List<DfaTuple>, Map<Attribute, IrLocation>> {
  val parser = ClangdLocationParser(urlConverter)

  // Keyed by the raw string, so a repeated function or attribute is resolved again and its entry
  // overwritten. This resolution runs before any read action is taken.
  val locationMap = mutableMapOf<String, ParsedLocation?>()
  tuples.forEach {
    ProgressManager.checkCanceled()
    if (it.function.isNotEmpty()) locationMap[it.function] = retrieveLocation(parser, it.function)
    it.attributes.forEach { attr ->
      locationMap[attr] = retrieveLocation(parser, attr)
    }
  }

  // The locations map is created inside comp, so each run starts with an empty map.
  val comp = {
    val locations = mutableMapOf<Attribute, IrLocation>()
    tuples.map { tp ->
      ProgressManager.checkCanceled()
      DfaTuple(tp.relation,
               tp.function.takeIf { it.isNotEmpty() }?.let { parseAttribute(it, locationMap[it], locations) },
               tp.attributes.map { parseAttribute(it, locationMap[it], locations) })
    } to locations.toMap()
  }
  // parseAttribute looks up documents, so this runs in place when read access is already held and
  // otherwise inside a cancellable read action.
  return if (ApplicationManager.getApplication().isReadAccessAllowed) comp()
  else ReadAction.computeCancellable<Pair<List<DfaTuple>, Map<Attribute, IrLocation>>, RuntimeException> { comp() }
}

private fun retrieveLocation(parser: ClangdLocationParser, attribute: String): ParsedLocation? {
  // Macro strings get no location, so parseAttribute keeps their raw text as the name.
  if (attribute.contains("\$macro")) return null
  markerToRegex.forEach { (marker, regex) ->
    if (attribute.contains(marker)) {
      // The first marker found decides. For example, "(lambda at foo.cpp:3:7)" yields
      // "foo.cpp:3:7". A marker whose regex does not match is logged and gives null.
      val location = regex.find(attribute)?.groupValues?.get(1)
      if (location != null) {
        return parser.retrieveLocation(location)
      }
      else {
        CidrLogService.LOG.warn("TODO: unhandled '$marker' location: $attribute")
        return null
      }
    }
  }
  return parser.retrieveLocation(attribute)
}
