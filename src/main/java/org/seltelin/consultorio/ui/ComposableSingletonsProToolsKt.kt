package org.seltelin.consultorio.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Held as single shared instances, so callers pass the same lambda on every recomposition. None
 * captures state, which is what lets them be shared.
 */
internal object ComposableSingletonsProToolsKt {
  val `lambda-1`: @Composable RowScope.() -> Unit = { Text("Compartir recibo") }

  val `lambda-2`: @Composable RowScope.() -> Unit = { Text("Cambiar") }

  val `lambda-3`: @Composable RowScope.() -> Unit = { Text("Marcar como pagada") }

  val `lambda-4`: @Composable RowScope.() -> Unit = { Text("Recordar pago") }

  val `lambda-5`: @Composable RowScope.() -> Unit = { Text("Guardar") }

  val `lambda-6`: @Composable RowScope.() -> Unit = { Text("Quitar pago") }

  val `lambda-7`: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  val `lambda-8`: @Composable () -> Unit = { Text("Registrar pago") }

  val `lambda-9`: @Composable () -> Unit = { Text("Monto") }

  val `lambda-10`: @Composable RowScope.() -> Unit = { Text("Nueva") }

  /**
   * The error colour is read from the theme when composed, so it follows theme changes.
   */
  val `lambda-11`: @Composable RowScope.() -> Unit = { Text("Borrar", color =
      MaterialTheme.colorScheme.error) }

  val `lambda-12`: @Composable RowScope.() -> Unit = { Text("Guardar") }

  val `lambda-13`: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  val `lambda-14`: @Composable () -> Unit = { Text("Nota de la sesión") }
}
