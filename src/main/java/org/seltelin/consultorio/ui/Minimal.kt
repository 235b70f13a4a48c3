package org.seltelin.consultorio.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/*
 * Minimal UI primitives: two-tone split typography and navigation.
 */

/** Fraunces display text split in two tones: the strong part in ink, the soft part muted. */
@Composable
fun TwoToneTitle(strong: String, soft: String, size: Int = 30, modifier: Modifier = Modifier) {
    // `size` is in sp, so headers grow with the user's font scale.
    Text(
        buildAnnotatedString {
            withStyle(SpanStyle(color = Mini.ink)) { append(strong) }
            // The separating space is always added, so an empty `soft` leaves a trailing space.
            append(" ")
            withStyle(SpanStyle(color = Mini.muted)) { append(soft) }
        },
        modifier = modifier,
        fontFamily = fraunces, fontWeight = FontWeight.SemiBold,
        fontSize = size.sp, letterSpacing = (-0.6).sp,
        lineHeight = (size * 1.08f).sp,
    )
}

/**
 * Framework-agnostic Minimal bottom bar built on Material's NavigationBar,
 * with badges and always-visible labels.
 */
@Composable
fun MiniNavBar(
    tabs: List<MiniTab>,
    selected: Any,
    onSelect: (Any) -> Unit,
    modifier: Modifier = Modifier
) {
    // With more than 5 destinations, use smaller, single-line labels.
    val compact = tabs.size > 5
    NavigationBar(modifier = modifier.fillMaxWidth()) {
        // An item is highlighted only when its key equals `selected`. If no key matches, no tab
        // appears selected.
        tabs.forEach { tab ->
            NavigationBarItem(
                selected = tab.key == selected,
                onClick = { onSelect(tab.key) },
                icon = {
                    BadgedBox(badge = {
                        if (tab.badge > 0) Badge {
                            // Counts above 99 show as "99+", so 150 becomes "99+" while 99 stays
                            // "99". A count of zero or less shows no badge at all.
                            Text(if (tab.badge > 99) "99+" else tab.badge.toString())
                        }
                    }) { Icon(tab.icon, contentDescription = null) }
                },
                label = { Text(tab.label, fontSize = if (compact) 11.sp else 12.sp, maxLines = 1) },
                alwaysShowLabel = true
            )
        }
    }
}

/**
 * True when the screen is wide enough for a side rail instead of a bottom bar:
 * at least 840dp wide, or at least 600dp wide in landscape.
 */
@Composable
fun useRail(): Boolean {
    // Reading the configuration here recomposes callers when screen size or orientation changes.
    val config = LocalConfiguration.current
    // Width greater than height stands in for landscape. A 700x400dp screen gets the rail, a
    // 700x1000dp screen gets the bottom bar, and any screen 840dp wide or more always gets the
    // rail.
    return config.screenWidthDp >= 840 ||
        (config.screenWidthDp >= 600 && config.screenWidthDp > config.screenHeightDp)
}

/** Framework-agnostic Minimal side rail (wide layouts). */
@Composable
fun MiniNavRail(
    tabs: List<MiniTab>,
    selected: Any,
    onSelect: (Any) -> Unit,
    modifier: Modifier = Modifier
) {
    // Vertically center the items instead of pinning them to the top.
    NavigationRail(modifier = modifier.fillMaxHeight()) {
        // Both weighted spacers are needed: they split the spare height equally, so removing one
        // pins the items to the other end. `weight` is usable here because the rail's content is a
        // column scope.
        Spacer(Modifier.weight(1f))
        tabs.forEach { tab ->
            NavigationRailItem(
                selected = tab.key == selected,
                onClick = { onSelect(tab.key) },
                icon = {
                    BadgedBox(badge = {
                        if (tab.badge > 0) Badge {
                            // Same badge cap as the bottom bar.
                            Text(if (tab.badge > 99) "99+" else tab.badge.toString())
                        }
                    }) { Icon(tab.icon, contentDescription = null) }
                },
                label = { Text(tab.label, maxLines = 1) },
                modifier = Modifier.padding(vertical = 4.dp),
                alwaysShowLabel = true
            )
        }
        Spacer(Modifier.weight(1f))
    }
}
