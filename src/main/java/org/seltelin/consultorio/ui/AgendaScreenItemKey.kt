package org.seltelin.consultorio.ui

import org.seltelin.consultorio.data.Appt

/** Resolves the key of the agenda item at a list index. */
class AgendaScreenItemKey(private val key: (Appt) -> Any,
                          private val items: List<Appt>) : (Int) -> Any {
	override fun invoke(index: Int): Any {
		// An index outside items throws; keys must be unique per item.
		return key.invoke(items[index])
	}
}
