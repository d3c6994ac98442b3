// Stand-in for the IDE platform's logger, written to java.util.logging.
package com.intellij.openapi.diagnostic

class Logger(private val log: java.util.logging.Logger) {
  fun warn(message: String) = log.warning(message)

  companion object {
    fun getInstance(category: String) = Logger(java.util.logging.Logger.getLogger(category))
  }
}
