package org.seltelin.consultorio.ui

import org.seltelin.consultorio.data.Appt

/** Resolves the content type of the agenda item at a list index. */
class AgendaScreenItemContentType(private val contentType: (Appt) -> Any?,
                                  private val items: List<Appt>) : (Int) -> Any? {
	override fun invoke(index: Int): Any? {
		// An index outside items throws; unlike a key, the result may be null.
		return contentType.invoke(items[index])
	}
}
