// Stand-in for the DFA engine's attributes and tuples, as DFATuplesParser.kt builds them.
package com.intellij.rml.dfa.attributes

import java.math.BigInteger

open class Attribute(val name: String, val prettyName: String)

class IntAttribute(val value: BigInteger) : Attribute(value.toString(), value.toString())

class DfaTuple(val relation: String, val function: Attribute?, val attributes: List<Attribute>)
