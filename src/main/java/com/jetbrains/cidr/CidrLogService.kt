/*
 * Provides one shared platform logger under the "#com.jetbrains.cidr" category.
 */
package com.jetbrains.cidr

import com.intellij.openapi.diagnostic.Logger

object CidrLogService {
  val LOG = Logger.getInstance("#com.jetbrains.cidr")
}
