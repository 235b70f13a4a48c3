/*
 * Turns a per-item key function into a lookup by index over items.
 */
package org.seltelin.consultorio.ui

class DateItemsKeyAt(val key: (Any?) -> Any?, val items: List<Any?>)
    : (Int) -> Any? {
    override fun invoke(it: Int) = key(items[it])
}
