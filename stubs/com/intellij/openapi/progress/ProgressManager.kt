// Stand-in for the IDE platform's progress manager: a task is cancelled by interrupting its thread.
package com.intellij.openapi.progress

import java.util.concurrent.CancellationException

object ProgressManager {
  fun checkCanceled() {
    if (Thread.currentThread().isInterrupted) throw CancellationException()
  }
}
