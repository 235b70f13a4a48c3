package org.seltelin.consultorio.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Held as single shared instances, so callers pass the same lambda on every recomposition. None
 * captures state, which is what lets them be shared.
 */
internal object ProToolsSingletons {
  val shareReceiptLabel: @Composable RowScope.() -> Unit = { Text("Compartir recibo") }

  val changeLabel: @Composable RowScope.() -> Unit = { Text("Cambiar") }

  val markPaidLabel: @Composable RowScope.() -> Unit = { Text("Marcar como pagada") }

  val remindPaymentLabel: @Composable RowScope.() -> Unit = { Text("Recordar pago") }

  val savePaymentLabel: @Composable RowScope.() -> Unit = { Text("Guardar") }

  val removePaymentLabel: @Composable RowScope.() -> Unit = { Text("Quitar pago") }

  val cancelPaymentLabel: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  val registerPaymentTitle: @Composable () -> Unit = { Text("Registrar pago") }

  val amountLabel: @Composable () -> Unit = { Text("Monto") }

  val newNoteLabel: @Composable RowScope.() -> Unit = { Text("Nueva") }

  /**
   * The error colour is read from the theme when composed, so it follows theme changes.
   */
  val deleteNoteLabel: @Composable RowScope.() -> Unit = { Text("Borrar", color =
      MaterialTheme.colorScheme.error) }

  val saveNoteLabel: @Composable RowScope.() -> Unit = { Text("Guardar") }

  val cancelNoteLabel: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  val sessionNoteLabel: @Composable () -> Unit = { Text("Nota de la sesión") }
}
