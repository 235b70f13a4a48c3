/*
 * Holds composable lambdas, created once in an object, that supply the fixed Spanish text and
 * Google icon for the login screen's buttons and field labels. Callers pass these values into
 * content or label slots. The RowScope-receiver values fit button content slots, and the plain
 * ones fit text field label slots. Because they are object-level values, the same lambda instance
 * is reused on every recomposition.
 */
package org.seltelin.consultorio.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.seltelin.consultorio.R

// Static button and field label contents shared by the login screen.
internal object LoginScreenSingletons {
    /**
     * The icon has a null content description, so screen readers read only the text. The two
     * leading spaces separate the text from the 20dp icon.
     */
    val googleButtonContent: @Composable (RowScope.() -> Unit) = {
        Image(painterResource(R.drawable.ic_google), contentDescription = null, modifier = Modifier.size(20.dp))
        Text(text = "  Continuar con Google", color = MaterialTheme.colorScheme.onSurface)
    }

    /**
     * Has no RowScope receiver, so it fits label slots that take a plain composable.
     */
    val emailLabel: @Composable (() -> Unit) = {
        Text("Correo electrónico")
    }

    val passwordLabel: @Composable (() -> Unit) = {
        Text("Contraseña")
    }

    val forgotPasswordLabel: @Composable (RowScope.() -> Unit) = {
        Text("¿Olvidaste tu contraseña?")
    }

    /**
     * Same text as otherCheckAgainLabel, but kept as a separate value.
     */
    val checkAgainLabel: @Composable (RowScope.() -> Unit) = {
        Text("Volver a revisar")
    }

    val fixOnWebLabel: @Composable (RowScope.() -> Unit) = {
        Text("Corregir en la web")
    }

    val writeUsLabel: @Composable (RowScope.() -> Unit) = {
        Text("Escribirnos")
    }

    val registerPracticeLabel: @Composable (RowScope.() -> Unit) = {
        Text("Registrar mi consulta")
    }

    val otherCheckAgainLabel: @Composable (RowScope.() -> Unit) = {
        Text("Volver a revisar")
    }

    val signOutLabel: @Composable (RowScope.() -> Unit) = {
        Text("Cerrar sesión")
    }
}
