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
internal object ComposableSingletonsLoginScreenKt {
    /**
     * The icon has no content description because the Text beside it already names the action. The
     * two leading spaces in the label make the gap after the 20 dp icon.
     */
    val lambda2006017515: @Composable (RowScope.() -> Unit) = {
        Image(painterResource(R.drawable.ic_google), contentDescription = null, modifier = Modifier.size(20.dp))
        Text(text = "  Continuar con Google", color = MaterialTheme.colorScheme.onSurface)
    }

    /**
     * Field labels take no receiver, unlike the RowScope lambdas, which fill a row-shaped content
     * slot such as a button's.
     */
    val lambda502275987: @Composable (() -> Unit) = {
        Text("Correo electrónico")
    }

    val lambda145250154: @Composable (() -> Unit) = {
        Text("Contraseña")
    }

    val lambda602943062: @Composable (RowScope.() -> Unit) = {
        Text("¿Olvidaste tu contraseña?")
    }

    /**
     * Same text as lambda681212204, but kept as a separate value.
     */
    val lambda346484372: @Composable (RowScope.() -> Unit) = {
        Text("Volver a revisar")
    }

    val lambda208602667: @Composable (RowScope.() -> Unit) = {
        Text("Corregir en la web")
    }

    val lambda39458892: @Composable (RowScope.() -> Unit) = {
        Text("Escribirnos")
    }

    val lambda1117432587: @Composable (RowScope.() -> Unit) = {
        Text("Registrar mi consulta")
    }

    val lambda681212204: @Composable (RowScope.() -> Unit) = {
        Text("Volver a revisar")
    }

    val lambda1490135359: @Composable (RowScope.() -> Unit) = {
        Text("Cerrar sesión")
    }
}
