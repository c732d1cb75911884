/*
 * Shows four 220 dp CirclePad_Stick pads in a two-by-two grid. All four read one remembered
 * Offset, and each updates it through a different callback that takes start and end offsets. The
 * top-row callbacks set the value from start, clamped to [-1, 1] per axis. The bottom-row
 * callbacks add end to the current value, one clamping and one wrapping. Since every pad is given
 * and writes the same state, moving any pad changes the value all of them receive.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign

@Composable
fun CirclePadsPreviewLambda () {
    // Shared by all four pads; starts at the centre (0, 0).
    var outputValue  by remember { mutableStateOf(Offset(0f,0f)) }

    // Absolute mode: each axis of start is clamped to [-1, 1], so (1.4, -0.3) becomes (1, -0.3). A
    // null start keeps the last value, and end is not read.
    val doValue = { start : Offset? , end : Offset? ->
        if ( start != null ) {
            outputValue = Offset(max(-1f,min(1f,start.x)),
                                 max(-1f,min(1f,start.y)))
        }
    }

    // Works like doValue, but a null start resets the value to (0, 0).
    val doValueAutoCenter = { start : Offset? , end : Offset? ->
        if ( start != null ) {
            outputValue = Offset(max(-1f,min(1f,start.x)),
                max(-1f,min(1f,start.y)))
        } else {
            outputValue = Offset(0f, 0f)
        }
    }

    // Relative mode: end is a delta added to the current value and then clamped, so x 0.8 plus 0.5
    // gives 1. A null end changes nothing.
    val doValueRelative   = { start : Offset? , end : Offset? ->
        if ( end != null ) {
            outputValue = Offset(
                max(-1f, min(1f, outputValue.x + end.x)),
                max(-1f, min(1f, outputValue.y + end.y))
            )
        }
    }

    val doValueRelativeWraps = { start : Offset? , end : Offset? ->
        if ( end != null ) {
            fun compute(oldValue:Float,delta:Float) : Float {
                var newValue = (oldValue + delta)

                //  normalize into [-1, 1) with a mod that keeps the sign of the divisor
                fun mod(a: Float, b: Float): Float {
                    var r = a % b
                    // Shifts a nonzero remainder whose sign differs from b, so mod(-0.5, 2) gives
                    // 1.5.
                    if (r != 0f && sign(r) != sign(b))
                        r += b
                    return r
                }
                // Shifting by 1 before and after maps the sum into [-1, 1): 0.8 + 0.5 = 1.3 gives
                // mod(2.3, 2) - 1 = -0.7.
                newValue = mod(newValue + 1f, 2f) - 1f
                return newValue
            }

            // result is not used; the wrapped value comes from wrapit below
            Offset(
                compute(outputValue.x,end.x),
                compute(outputValue.y,end.y)
            )

            // Each axis sum is passed through wrapit instead of being clamped.
            outputValue = Offset(
                wrapit(outputValue.x + end.x),
                wrapit(outputValue.y + end.y)
            )
        }
    }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            CirclePad_Stick(
                Modifier.requiredSize(220.dp, 220.dp),
                CirclePadAttributes_Preview(),
                outputValue,
                doValueAutoCenter
            )
            CirclePad_Stick(
                Modifier.requiredSize(220.dp, 220.dp),
                CirclePadAttributes_Preview(),
                outputValue,
                doValue
            )
        }

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            CirclePad_Stick(
                Modifier.requiredSize(220.dp, 220.dp),
                CirclePadAttributes_Preview(),
                outputValue,
                doValueRelative
            )
            // Only this pad wraps, to match the wrapping handler it is given.
            CirclePad_Stick(
                Modifier.requiredSize(220.dp, 220.dp),
                CirclePadAttributes_Preview().copy(wraps = true),
                outputValue,
                doValueRelativeWraps
            )
        }
    }
}
