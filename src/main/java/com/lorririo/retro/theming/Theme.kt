/*
 * Turns the packed colour values that ColorKt keeps into Compose Color values and wraps content in
 * a Material dark theme built from them and Shapes_Argon. The top-level vals are set once, when
 * this file's class is loaded, so Theme_Argon and the gradient names share the same instances. To
 * change a colour, change what ColorKt returns.
 */
package com.lorririo.retro.theming

import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The colours as Kotlin values, read from the packed values that ColorKt keeps.
val argonBlue = Color(ColorKt.getArgonBlue().toULong())
val argonBlueDarker = Color(ColorKt.getArgonBlueDarker().toULong())
val argonOrange = Color(ColorKt.getArgonOrange().toULong())
val color_ButtonBorder = Color(ColorKt.getColor_ButtonBorder().toULong())
val gray222 = Color(ColorKt.getGray222().toULong())
val gray444 = Color(ColorKt.getGray444().toULong())

/**
 * The backgrounds' gradient runs from the darker blue into the lighter one.
 */
val kColorGradientStart = argonBlueDarker
val kColorGradientEnd = argonBlue

/**
 * Material's dark colours with Argon's blues and orange, and Argon's shapes.
 */
@Composable
fun Theme_Argon(content: @Composable () -> Unit) {
    // Colours left out of this darkColors call keep Material's dark defaults. Content composed
    // inside reads these values through MaterialTheme.colors and MaterialTheme.shapes.
    MaterialTheme(
        colors = darkColors(
            primary = argonBlue,
            primaryVariant = argonBlueDarker,
            secondary = argonOrange,
            onSecondary = Color(ColorKt.getOnSecondary().toULong()),
            error = Color(ColorKt.getError().toULong()),
        ),
        shapes = Shapes_Argon,
        content = content
    )
}
