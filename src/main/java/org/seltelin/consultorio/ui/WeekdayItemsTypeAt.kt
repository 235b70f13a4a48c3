/*
 * Maps an index to the content type of the item at that position.
 */
package org.seltelin.consultorio.ui

class WeekdayItemsTypeAt(val contentType: (Any?) -> Any?, val items: List<Any?>)
    : (Int) -> Any? {
    override fun invoke(it: Int) = contentType(items[it])
}
