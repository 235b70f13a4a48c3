/*
 * Content-type function for the home list that returns null for every index.
 */
package org.seltelin.consultorio.ui

object HomeScreenContentType : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null
}
