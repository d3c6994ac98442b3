// Stand-in for the IDE platform's application: only its read lock, a ReentrantReadWriteLock.
package com.intellij.openapi.application

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read

private val lock = ReentrantReadWriteLock()

class Application {
  val isReadAccessAllowed get() = lock.readHoldCount > 0
}

object ApplicationManager {
  private val application = Application()
  fun getApplication() = application
}

object ReadAction {
  fun <T, E : Throwable> computeCancellable(action: () -> T): T = lock.read(action)
}
