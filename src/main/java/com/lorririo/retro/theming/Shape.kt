package com.lorririo.retro.theming

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

/**
 * Built once at class load; the large shape gets 8 dp rounded corners and is shared by all callers.
 * The small and medium shapes stay at their defaults. (Kotlin, as Java cannot call Kotlin's names
 * for the dp overload of RoundedCornerShape and for the defaults constructor of Shapes.)
 */
val Shapes_Argon = Shapes(large = RoundedCornerShape(8.dp))
