/*
 * Builds on-screen numeric keypads as Compose layouts. A shared helper makes a 4x3 grid of LabelCM
 * entries, with digits 1 to 9 fixed and two caller-supplied keys around 0 on the bottom row. A
 * second helper lays that grid out as weighted rows of Button_Squishy controls with spacers
 * between them. The three public pads differ in their bottom-row keys, the text metrics of those
 * keys, whether "1" takes default focus, and an extra PAUSE/RESET row on the 5200 pad. Each button
 * gets a ControlInfo copy carrying its own ControlMetrics.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.lorririo.retro.EControlCode

//================================================================================
//  Core Composables
//--------------------------------------------------------------------------------

private const val TAG = "emulatorui"


//================================================================================
//  Data
//--------------------------------------------------------------------------------

// oneIsDefault marks the "1" key as the default-focus button.
private fun MakeLabelCMs(
    cm: ControlMetrics,
    extra0: LabelCM,
    extra1: LabelCM,
    oneIsDefault: Boolean = true,
) = listOf(
    // row 1
    listOf(
        LabelCM("1", cm, EControlCode.Pad1, oneIsDefault),
        LabelCM("2", cm, EControlCode.Pad2),
        LabelCM("3", cm, EControlCode.Pad3),
    ),
    // row 2
    listOf(
        LabelCM("4", cm, EControlCode.Pad4),
        LabelCM("5", cm, EControlCode.Pad5),
        LabelCM("6", cm, EControlCode.Pad6),
    ),
    // row 3
    listOf(
        LabelCM("7", cm, EControlCode.Pad7),
        LabelCM("8", cm, EControlCode.Pad8),
        LabelCM("9", cm, EControlCode.Pad9),
    ),
    // row 4
    listOf(
        extra0,
        LabelCM("0", cm, EControlCode.Pad0),
        extra1,
    ),
)

/**
 * Rows and buttons each take weight 1, and a spacer of weight spacingWeight sits between
 * neighbours but not before the first. Four rows therefore use 4 + 3b of the column's height: with
 * b = 0.2, each row gets 1/4.6 of it.
 */
@Composable
private fun ColumnScope.NumberPad_AddMainButtons(
    rows: List<List<LabelCM>>,
    controlInfo: ControlInfo,
) {
    // The gap weight comes from the caller's metrics rather than each key's, so the "*" key's own
    // metrics do not change the spacing.
    val b = controlInfo.controlMetrics.spacingWeight
    rows.forEachIndexed { irow: Int, row: List<LabelCM> ->
        if (irow != 0) Spacer(modifier = Modifier.weight(b, true))
        Row(
            modifier = Modifier.weight(1.0f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            row.forEachIndexed { icol: Int, labelCM: LabelCM ->
                if (icol != 0) Spacer(modifier = Modifier.weight(b, true))
                // Only the metrics are swapped per key; every other field, including the default
                // focus requester, stays as the caller passed it.
                val ci = controlInfo.copy(controlMetrics = labelCM.controlMetrics)
                // Only a key built with isDefault gets the shared defaultFocusRequester, so at
                // most the "1" key holds it in these pads.
                Button_Squishy(
                    modifier = Modifier.weight(1.0f),
                    controlInfo = ci,
                    label = labelCM.label,
                    focusRequester = if (labelCM.isDefault) controlInfo.defaultFocusRequester else null,
                    isFocusable = true,
                    code = labelCM.controlCode,
                )
            }
        }
    }
}


//================================================================================
//  Composables
//--------------------------------------------------------------------------------

@Composable
fun NumberPad_Atari_5200(modifier: Modifier, controlInfo: ControlInfo) {
    // One spacing weight serves the system row, the gap below it and the grid, so all the gaps
    // scale together.
    val b = controlInfo.controlMetrics.spacingWeight
    // The "*" key gets its own metrics, textScaleFactor 2.2 (0.275 * 8) and baselineFudgeFactor 1.12 (0.14 *
    // 8). "#" keeps the main metrics.
    val starmetrics = controlInfo.controlMetrics.copy(textScaleFactor = 0.275f * 8, baselineFudgeFactor = 0.14f * 8)
    val main_cm = controlInfo.controlMetrics
    // oneIsDefault is false, so the "1" key is not marked as the default-focus button in this pad.
    val rows = MakeLabelCMs(
        main_cm,
        LabelCM("*", starmetrics, EControlCode.PadStar),
        LabelCM("#", main_cm, EControlCode.PadHash),
        oneIsDefault = false,
    )
    // Both system buttons share textScaleFactor 0.7 (0.0875 * 8) and baselineFudgeFactor 0.8 (0.1 * 8).
    val sysmetrics = controlInfo.controlMetrics.copy(textScaleFactor = 0.0875f * 8, baselineFudgeFactor = 0.1f * 8)
    // A row with the Pause and Reset buttons sits above the number grid.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Weight 0.5 against the grid rows' weight 1 makes this row half a key row tall. The
        // column's total height is 0.5 + b + 4 + 3b.
        Row(
            modifier = Modifier.weight(0.5f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Three 2b spacers around two weight-1 buttons give a total width of 2 + 6b. With b =
            // 0.1, each button takes 1/2.6 of the width, and the spacers center the pair.
            Spacer(modifier = Modifier.weight(2 * b))
            // Each system button gets its own ControlInfo copy holding sysmetrics.
            Button_Squishy(
                modifier = Modifier.weight(1f),
                controlInfo = controlInfo.copy(controlMetrics = sysmetrics),
                label = "PAUSE",
                isFocusable = true,
                code = EControlCode.Pause,
            )
            Spacer(modifier = Modifier.weight(2 * b))
            Button_Squishy(
                modifier = Modifier.weight(1f),
                controlInfo = controlInfo.copy(controlMetrics = sysmetrics),
                label = "RESET",
                isFocusable = true,
                code = EControlCode.Reset,
            )
            Spacer(modifier = Modifier.weight(2 * b))
        }
        // This gap matches the gap between grid rows, so the system row reads as one more row.
        Spacer(modifier = Modifier.weight(b))
        // The grid goes in as the Column's receiver scope, so its row weights share the height
        // with the system row above.
        NumberPad_AddMainButtons(rows, controlInfo)
    }
}

/**
 * Unlike the other pads, the modifier has a default here, so callers may omit it.
 */
@Composable
fun NumberPad_ClearEnter(modifier: Modifier = Modifier, controlInfo: ControlInfo) {
    // "clear" and "enter" use textScaleFactor 0.35 (0.04375 * 8) and baselineFudgeFactor 0.8 (0.1 * 8).
    val mainmetrics = controlInfo.controlMetrics.copy(textScaleFactor = 0.04375f * 8, baselineFudgeFactor = 0.1f * 8)
    // oneIsDefault keeps its default here, so the "1" key takes default focus.
    val rows = MakeLabelCMs(
        cm = controlInfo.controlMetrics,
        LabelCM("clear", mainmetrics, EControlCode.PadClear),
        LabelCM("enter", mainmetrics, EControlCode.PadEnter),
    )

    // The grid alone fills the column; there is no row above it.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        NumberPad_AddMainButtons(rows, controlInfo)
    }
}

/**
 * Uses the same keys and metrics as the 5200 pad's grid, but leaves oneIsDefault at true, so "1"
 * takes default focus, and adds no system row.
 */
@Composable
fun NumberPad_StarHash(modifier: Modifier, controlInfo: ControlInfo) {
    // These are the same "*" metrics as in the 5200 pad, with textScaleFactor 2.2 and baselineFudgeFactor
    // 1.12.
    val starmetrics: ControlMetrics = controlInfo.controlMetrics.copy(textScaleFactor = 0.275f * 8, baselineFudgeFactor = 0.14f * 8)
    val main_cm = controlInfo.controlMetrics
    // "#" uses the unmodified metrics, so only "*" renders with the larger text scale.
    val rows = MakeLabelCMs(
        main_cm,
        LabelCM("*", starmetrics, EControlCode.PadStar),
        LabelCM("#", main_cm, EControlCode.PadHash),
    )
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        NumberPad_AddMainButtons(rows, controlInfo)
    }
}

//================================================================================
//  Previews
//--------------------------------------------------------------------------------

@Preview(widthDp = 300, heightDp = 300)
@Composable
private fun Preview_NumberPad_Atari_5200() {
    // Preview fills its 300x300 dp frame using the ControlInfo_Preview values.
    NumberPad_Atari_5200(
        modifier = Modifier.fillMaxSize(),
        controlInfo = ControlInfo_Preview(),
    )
}

@Preview(widthDp = 300, heightDp = 300)
@Composable
private fun Preview_NumberPad_ClearEnter() {
    // Previews the clear/enter pad with the same frame and preview controls.
    NumberPad_ClearEnter(
        modifier = Modifier.fillMaxSize(),
        controlInfo = ControlInfo_Preview(),
    )
}

@Preview(widthDp = 300, heightDp = 300)
@Composable
private fun Preview_NumberPad_StarHash() {
    // Previews the star/hash pad the same way, for comparison with the 5200 layout.
    NumberPad_StarHash(
        modifier = Modifier.fillMaxSize(),
        controlInfo = ControlInfo_Preview(),
    )
}
