/*
 * Shared Compose pieces for settings screens. SettingsScaffolded wraps a screen in Theme_Argon, a
 * full-size background Surface and a Scaffold topped by TopAppBar_Argon. The screen content is
 * then built from SettingsSectionTitle headers and SettingsEntry rows, which share the margin
 * constants below. Entries dim their text when disabled and show a Switch only when both the state
 * and the change handler are given.
 */
package com.lorririo.retro

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ContentAlpha
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lorririo.retro.theming.Theme_Argon
import java.util.Locale

// MARK: UI constants
private val kMarginLeftTitle = 64.dp
/**
 * Entry text starts 8dp further right than section titles (72 vs 64), so rows sit indented under
 * their header.
 */
private val kMarginLeft = 72.dp
private val kMarginTop = 12.dp
private val kMarginRight = 4.dp
private val kMarginBottom = 12.dp
// MARK: UI components

@Composable
fun Button_Text(modifier: Modifier = Modifier, onClick: (() -> Unit)? = null, text: String) {
    Button(
        onClick = onClick ?: {},
        modifier = modifier
    ) {
        // Locale.ROOT keeps the uppercasing the same on every device locale. For example, under a
        // Turkish locale "i" would otherwise become a dotted capital.
        Text(text = text.uppercase(Locale.ROOT), style = MaterialTheme.typography.button)
    }
}

@Composable
fun SettingsEntry(
    title: String? = null,
    description: String? = null,
    enabled: Boolean = true,
    onPressed: (() -> Unit)? = null,
    onChecked: ((Boolean) -> Unit)? = null,
    checked: Boolean? = null
) {
    var theModifier: Modifier = Modifier
    // The click modifier is added only when onPressed is given, so rows without a handler get no
    // ripple or click semantics. It is chained before the padding, so the whole padded row is the
    // touch target. remember(it) reuses the same lambda until a different handler instance
    // arrives.
    onPressed?.let { theModifier = theModifier.clickable(onClick = remember(it) { { it() } }) }
    Column(
        modifier = theModifier.padding(
            start = kMarginLeft, top = kMarginTop, end = kMarginRight, bottom = kMarginBottom
        )
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f lets the text take all the width the Switch leaves, pushing the Switch to
            // the end.
            Column(modifier = Modifier.weight(weight = 1f)) {
                // When enabled is false, title and description drop to medium alpha. The Switch
                // sits outside this provider and greys itself through its own enabled flag.
                CompositionLocalProvider(
                    values = arrayOf(LocalContentAlpha provides (if (enabled) ContentAlpha.high else ContentAlpha.medium))
                ) {
                    title?.let {
                        Text(
                            text = title,
                            style = MaterialTheme.typography.subtitle1
                        )
                    }
                    description?.let {
                        Text(
                            text = description,
                            style = MaterialTheme.typography.body2
                        )
                    }
                }
            }
            // Passing only one of checked or onChecked shows no Switch. Tapping the row does not
            // toggle the Switch unless onPressed does so.
            if (onChecked != null && checked != null) {
                Switch(checked = checked, onCheckedChange = onChecked, enabled = enabled)
            }
        }
    }
}

@Composable
fun SettingsScaffolded(
    topAppBarText: String,
    content: @Composable (PaddingValues) -> Unit, onBackPressed: (() -> Unit)? = null
) {
    Theme_Argon {
        // Resets content alpha to high for the whole screen before any entry lowers it.
        CompositionLocalProvider(values = arrayOf(LocalContentAlpha provides ContentAlpha.high)) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colors.background
            ) {
                // The Scaffold hands its inner padding to content, which must apply it to stay
                // clear of the top bar.
                Scaffold(
                    topBar = { TopAppBar_Argon(topAppBarText, onBackPressed) }, content = content
                )
            }
        }
    }
}

@Composable
fun SettingsSectionTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(
            start = kMarginLeftTitle, top = kMarginTop, end = kMarginRight, bottom = kMarginBottom
        ),
        color = MaterialTheme.colors.primary,
        style = MaterialTheme.typography.subtitle1
    )
}

@Composable
fun Text_Body(text: String) {
    Text(text, style = MaterialTheme.typography.body2)
}

@Composable
fun TopAppBar_Argon(topAppBarText: String, onBackPressed: (() -> Unit)? = null) {
    // The bar uses the surface colour with zero elevation, so it blends into the screen rather
    // than casting a shadow.
    TopAppBar(
        title = {
            Text(
                topAppBarText,
                style = MaterialTheme.typography.h5,
                textAlign = TextAlign.Center
            )
        },
        navigationIcon = {
            onBackPressed?.let {
                // The back button appears only when onBackPressed is given, and tapping it calls
                // that handler directly.
                IconButton(onClick = it) {
                }
            }
        },
        backgroundColor = MaterialTheme.colors.surface,
        elevation = 0.dp
    )
}
