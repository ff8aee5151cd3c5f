/*
 * Content-type function that returns null for every argument it receives.
 */
package com.garleza.superapp.ui.screens

object OrgUnitSwitcherDefaultContentType : (Any?) -> Nothing? {
  public override operator fun invoke(it: Any?): Nothing? = null
}
