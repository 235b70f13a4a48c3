package org.seltelin.consultorio.ui

/** Default content type for agenda list items: every item has none. */
object AgendaScreenNullContentType : (Any?) -> Any? {
	/**
	 * Returning null for every item puts all rows under one content type.
	 */
	override fun invoke(item: Any?): Any? = null
}
