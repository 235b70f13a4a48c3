package org.seltelin.consultorio.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.launch
import org.seltelin.consultorio.data.Msg
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo
import org.seltelin.consultorio.work.Alerts
import org.seltelin.consultorio.work.Push

// Dirección de la web, para abrirla en el navegador.
const val WEB = "https://consultorio.example"

/** Abre un enlace en el navegador; si no se puede abrir, no hace nada. */
fun openUrl(ctx: Context, url: String) {
    // runCatching swallows the failure when no app can open the link. NEW_TASK lets this start
    // from a context that is not an Activity.
    runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

/**
 * [openAppt]: id de cita recibido desde una notificación; [openChat] abre su chat en vez del detalle.
 * Se aplica por efecto al volver a componerse, así que funciona igual con la app recién abierta o ya en memoria.
 */
@Composable
fun AppRoot(openAppt: String?, openChat: Boolean = false, onOpened: () -> Unit) {
    // Estado de sesión reactivo: se observa a FirebaseAuth, así que al iniciar/cerrar sesión se
    // conmuta LoginScreen↔HomeScreen al instante.
    var authUser by remember { mutableStateOf(Repo.auth.currentUser) }
    DisposableEffect(Unit) {
        val listener = FirebaseAuth.AuthStateListener { authUser = it.currentUser }
        Repo.auth.addAuthStateListener(listener)
        onDispose { Repo.auth.removeAuthStateListener(listener) }
    }
    // Cada cambio de sesión (iniciar/cerrar) reinicia este bloque, así que al volver a entrar se
    // re-registra el dispositivo.
    LaunchedEffect(authUser?.uid) { if (authUser != null) Push.register() }
    // run is inline, so this return leaves AppRoot. The listener and push effects above stay
    // registered while signed out.
    val u = authUser ?: run { LoginScreen(); return }  // sin sesión: pantalla de acceso

    val ctx = LocalContext.current
    // Perfil de la cuenta; todas las pantallas cuelgan de él.
    val profile = remember(u.uid) { mutableStateOf<Profile?>(null) }
    val loading = remember(u.uid) { mutableStateOf(true) }
    val retry = remember { mutableStateOf(0) }
    LaunchedEffect(u.uid, retry.value) {
        loading.value = true
        // A failed lookup is treated the same as a missing profile, which leads to
        // NoProfileScreen.
        profile.value = runCatching { Repo.findProfile(u.uid) }.getOrNull()
        // Se guarda el id del perfil de esta cuenta.
        profile.value?.let { ctx.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("profileId_${u.uid}", it.id).apply() }
        loading.value = false
    }
    if (loading.value) { Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }; return }
    val p = profile.value
    // Each retry increment is a new key for the loading effect, so the lookup runs again and the
    // spinner shows meanwhile.
    if (p == null) { NoProfileScreen { retry.value++ }; return }
    val profileId = p.id

    // Citas en tiempo real: alimentan la agenda y disparan las alertas locales.
    val appts by remember(profileId) { Repo.appointments(profileId) }.collectAsState(initial = null)
    LaunchedEffect(appts) { appts?.let { Alerts.process(ctx, it) } }

    // Chats no leídos: se calculan aquí para sumarlos al badge de la pestaña, con el último
    // mensaje de cada chat.
    ChatSeen.load(ctx)
    val lastMsg = remember(profileId) { mutableStateMapOf<String, Msg?>() }
    val chatIds = chatAppts(appts).map { it.id }
    // The key is the list of ids. When it changes, the previous collectors are cancelled and one
    // is started per id. Entries for ids that disappeared stay in lastMsg.
    LaunchedEffect(chatIds) { chatIds.forEach { id -> launch { Repo.lastMessage(id).collect { lastMsg[id] = it } } } }
    // This counts threads, not chats: a thread counts once if any of its appointments has an
    // unread last message.
    val unreadCount = chatThreads(appts).count { th -> th.any { ChatSeen.isUnread(it.id, lastMsg[it.id]) } }
    // Avisos de mensajes: cruza el último mensaje de cada chat con su cita.
    LaunchedEffect(lastMsg.toMap()) {
        val list = appts ?: emptyList()
        Alerts.processMessages(ctx, lastMsg.entries.mapNotNull { (id, msg) ->
            val a = list.firstOrNull { it.id == id }
            // Chats with no message yet, or whose appointment is not in the current list, are
            // skipped.
            if (a != null && msg != null) a to msg else null
        })
    }

    // Pila de navegación: las pestañas SUSTITUYEN la raíz; los accesos a detalle/chat se APILAN.
    // Adelante = push, atrás = pop.
    val stack = remember { mutableStateListOf<Screen>(Screen.Home) }
    // The stack is never empty: it starts with Home, switchTab clears and then adds, and every pop
    // requires more than one entry. That makes last() safe here.
    val current = stack.last()
    // With only the root left this is disabled, so system back falls through to the default
    // handling.
    BackHandler(enabled = stack.size > 1) { stack.removeAt(stack.lastIndex) }
    // Aterrizaje desde notificación. Por efecto (y no solo en `remember`) para cubrir también una
    // app que YA estaba abierta. Tras abrirlo se avisa con onOpened.
    LaunchedEffect(openAppt) {
        if (openAppt != null) {
            // Switching the tab first leaves the stack as [tab, target], so back returns to the
            // matching tab and not to whatever was open before.
            if (openChat) { switchTab(stack, Screen.Chats); push(stack, Screen.Chat(openAppt)) }
            else          { switchTab(stack, Screen.Home);   push(stack, Screen.Detail(openAppt)) }
            // The effect is keyed on openAppt, so it runs again only when that value changes.
            onOpened()
        }
    }
    // Barra visible solo en las pestañas raíz; el back actúa solo si hay ventana apilada.
    val showBar = current is Screen.Home || current is Screen.Agenda || current is Screen.Chats || current is Screen.Settings
    // This does nothing at a root, so it cannot empty the stack.
    val back: () -> Unit = { if (stack.size > 1) stack.removeAt(stack.lastIndex) }
    // Citas próximas pendientes de confirmar, para el badge de la agenda.
    val pendingCount = (appts ?: emptyList()).count { it.status == "pending" && it.isUpcoming() }

    Box(Modifier.fillMaxSize().background(Mini.bg), contentAlignment = Alignment.TopStart) {
        val rail = useRail()
        // From 600dp wide the content is capped at 880dp and centred.
        val expanded = LocalConfiguration.current.screenWidthDp >= 600
        // Área de contenido: deja hueco a la BARRA INFERIOR (compacto) o al RAÍL lateral (expandido).
        Box(Modifier.fillMaxSize()
                .then(if (showBar && !rail) Modifier.navigationBarsPadding().padding(bottom = 80.dp) else Modifier)
                .padding(start = if (showBar && rail) 80.dp else 0.dp),
            contentAlignment = Alignment.TopCenter) {
            AnimatedContent(
                targetState = current,
                modifier = (if (expanded) Modifier.widthIn(max = 880.dp) else Modifier).fillMaxSize(),
                transitionSpec = {
                    if (targetState is Screen.Home || targetState is Screen.Agenda || targetState is Screen.Chats || targetState is Screen.Settings)
                        fadeIn() togetherWith fadeOut()
                    else (slideInHorizontally { it / 3 } + fadeIn()) togetherWith fadeOut()
                },
                label = "pantallas"
            ) { target -> when (target) {
            // appts is null until the first emission. Lookups by id below can also yield null when
            // the appointment is not in the list.
            Screen.Home -> HomeScreen(profile = p, appts = appts, unread = unreadCount,
                onOpenAppt = { push(stack, Screen.Detail(it)) },
                onAgenda = { switchTab(stack, Screen.Agenda) },
                onChats = { switchTab(stack, Screen.Chats) },
                onProfile = { push(stack, it) })
            Screen.Agenda -> AgendaScreen(profile = p, appts = appts, onOpenAppt = { push(stack, Screen.Detail(it)) })
            Screen.Chats -> ChatsScreen(appts = appts, lastMsg = lastMsg, onOpenChat = { push(stack, Screen.Chat(it)) })
            // The edited profile replaces the local state directly, without fetching it again.
            Screen.Settings -> SettingsScreen(p = p, onProfileChanged = { updated -> profile.value = updated }, onOpen = { push(stack, it) })
            is Screen.Detail -> DetailScreen(profile = p, appt = appts?.firstOrNull { it.id == target.id },
                onBack = back,
                onOpenChat = { push(stack, Screen.Chat(target.id)) },
                onOpenTreatment = { push(stack, Screen.Treatment(target.id)) },
                onReferral = { push(stack, Screen.Referral(target.id)) })
            is Screen.Chat -> ChatScreen(appt = appts?.firstOrNull { it.id == target.id }, onBack = back,
                pair = chatPair(appts, appts?.firstOrNull { it.id == target.id }))
            Screen.EditProfile -> EditProfileScreen(profile = p, onBack = back, onSaved = { updated -> profile.value = updated })
            Screen.EditSchedule -> EditScheduleScreen(profile = p, onBack = back, onSaved = { updated -> profile.value = updated })
            Screen.EditContact -> EditContactScreen(profile = p, onBack = back, onSaved = { updated -> profile.value = updated })
            Screen.CalendarSettings -> CalendarSettingsScreen(profile = p, onBack = back)
            Screen.BusyHours -> BusyHoursScreen(profile = p, onBack = back)
            is Screen.Treatment -> TreatmentScreen(profile = p, appt = appts?.firstOrNull { it.id == target.id }, onBack = back)
            is Screen.Referral -> ReferralScreen(profile = p, appt = appts?.firstOrNull { it.id == target.id }, onBack = back)
        } }
        }
        // Navegación persistente (compacto: barra inferior; expandido: raíl lateral), con entrada/salida animada.
        val items = listOf(
            MiniTab(Screen.Home, AnxIcons.resumen, "Inicio"),
            MiniTab(Screen.Agenda, AnxIcons.agenda, "Agenda", pendingCount),
            MiniTab(Screen.Chats, AnxIcons.chat, "Chats", unreadCount),
            MiniTab(Screen.Settings, AnxIcons.ajustes, "Ajustes"))
        AnimatedVisibility(visible = showBar && !rail, modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically { it } + fadeIn(), exit = slideOutVertically { it } + fadeOut()) {
            MiniNavBar(items, current, { switchTab(stack, it as Screen) })
        }
        AnimatedVisibility(visible = showBar && rail, modifier = Modifier.align(Alignment.CenterStart),
            enter = slideInHorizontally { -it } + fadeIn(), exit = slideOutHorizontally { -it } + fadeOut()) {
            MiniNavRail(items, current, { switchTab(stack, it as Screen) })
        }
    }
}

// Navegación: add = push (adelante), clear+add = sustituir (pestañas/raíz).
private fun push(stack: SnapshotStateList<Screen>, s: Screen) { stack.add(s) }
/**
 * Clear and add run together, so the stack always holds exactly one tab root afterwards and any
 * stacked detail or chat is discarded.
 */
private fun switchTab(stack: SnapshotStateList<Screen>, s: Screen) { stack.clear(); stack.add(s) }
