// Plays the library's caller: takes `relation function attribute...`, prints the parsed tuple.
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.DFARawTuple
import com.jetbrains.cidr.lang.dfa.parseDFATuples

fun main(args: Array<String>) {
  val (tuples, locations) = parseDFATuples(listOf(DFARawTuple(args[0], args[1], args.drop(2))), null)
  val tuple = tuples.single()
  println("${tuple.relation} ${tuple.function?.prettyName}")
  tuple.attributes.forEach { println("${it.name}: ${it.prettyName} ${locations[it] ?: ""}") }
}
