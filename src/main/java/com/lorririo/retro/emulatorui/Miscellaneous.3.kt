package com.lorririo.retro.emulatorui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.sp

import com.lorririo.retro.EControlCode
import com.lorririo.retro.R

@Composable
private fun Metapad_Atari2600(modifier: Modifier, info: ControlInfo) {
    // Vertical weights are 100 / 25 / 175 out of 300: buttons get a third of the height and the
    // toggle row 175/300.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,      // lay children from top to bottom (grow from top)
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // Atari has Select and Reset, plus toggles for left/right difficulty, and color/black and white
        Row(modifier = Modifier.weight(100f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Button text in this row is drawn at 55% of the size in info.
            val scaledInfo = info.textScaled(0.55f)
            Spacer(modifier = Modifier.weight(100f))
            // Select takes focus only when a default focus requester was supplied.
            Button_Squishy(
                modifier = Modifier
                    .weight(170f),
                scaledInfo,
                text = "select",
                focusRequester = info.defaultFocusRequester,
                autofocus = info.defaultFocusRequester != null,
                keycode = EControlCode.Select
            )
            Spacer(modifier = Modifier.weight(80f))
            Button_Squishy(
                modifier = Modifier
                    .weight(170f),
                scaledInfo,
                text = "reset",
                autofocus = true,
                keycode = EControlCode.Reset
            )
            Spacer(modifier = Modifier.weight(100f))
        }

        // This gap is 25 of 300 shares of the height.
        Spacer(modifier = Modifier.weight(25f))

        // The spacer and element weights in this row sum to 620, the same as the top row
        // (100+170+80+170+100), so both rows share width in the same proportion.
        Row(modifier = Modifier.weight(175f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Metapad_Element_Atari_difficulty(
                modifier = Modifier
                    .weight(110f),
                info = info,
                side = "left",
                buttonName = "Left Diff. Switch",
                toggleValues = info.toggleValues)
            Spacer(modifier = Modifier.weight(25f))
            Metapad_Element_Atari_tv_type(
                modifier = Modifier
                    .weight(350f),
                info = info,
                toggleValues = info.toggleValues)
            Spacer(modifier = Modifier.weight(25f))
            Metapad_Element_Atari_difficulty(
                modifier = Modifier
                    .weight(110f),
                info = info,
                side = "right",
                buttonName = "Right Diff. Switch",
                toggleValues = info.toggleValues)
        }
    }
}

@Composable
private fun Metapad_Atari7800(modifier: Modifier, info: ControlInfo) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,      // lay children from top to bottom (grow from top)
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Weights 170+25+170+25+170 sum to 560, matching the bottom row (115+110+110+110+115), so
        // the rows line up proportionally.
        Row(modifier = Modifier.weight(100f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            val scaledInfo = info.textScaled(0.55f)
            Button_Squishy(
                modifier = Modifier
                    .weight(170f),
                scaledInfo,
                text = "select",
                focusRequester = info.defaultFocusRequester,
                autofocus = info.defaultFocusRequester != null,
                keycode = EControlCode.Select
            )
            Spacer(modifier = Modifier.weight(25f))
            Button_Squishy(
                modifier = Modifier
                    .weight(170f),
                scaledInfo,
                painter = painterResource(id = R.drawable.ic_play_pause),
                autofocus = true,
                keycode = EControlCode.Pause
            )
            Spacer(modifier = Modifier.weight(25f))
            Button_Squishy(
                modifier = Modifier
                    .weight(170f),
                scaledInfo,
                text = "reset",
                autofocus = true,
                keycode = EControlCode.Reset
            )
        }

        Spacer(modifier = Modifier.weight(25f))

        Row(modifier = Modifier.weight(175f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The outer 115 spacers centre the two switches, with a 110 gap matching a switch's
            // own width.
            Spacer(modifier = Modifier.weight(115f))
            Metapad_Element_Atari_difficulty(
                modifier = Modifier
                    .weight(110f),
                info = info,
                side = "left",
                buttonName = "Left Difficulty Switch",
                toggleValues = info.toggleValues)
            Spacer(modifier = Modifier.weight(110f))
            Metapad_Element_Atari_difficulty(
                modifier = Modifier
                    .weight(110f),
                info = info,
                side = "right",
                buttonName = "Right Difficulty Switch",
                toggleValues = info.toggleValues)
            Spacer(modifier = Modifier.weight(115f))
        }
    }
}

@Composable
fun Metapad_Elements_ColecoVision(modifier: Modifier, info:ControlInfo) {
    val modifier_row = modifier.fillMaxWidth()
    // The three rows have no enclosing Column here, so the caller's layout decides how they stack.
    // Each key has weight 1, so four keys each take a quarter of the row width, less 8dp padding
    // on every side.
    Row(
        modifier = modifier_row,
        horizontalArrangement = Arrangement.Center
    ) {


        // Each keypad code puts ShiftKeyPad in the high byte (shifted left 8 bits) and the key's
        // own code in the low byte, so every key shares the same prefix and differs only in the
        // low 8 bits. This holds only while each Number* code fits in 8 bits; a larger one would
        // overlap the ShiftKeyPad bits.
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            text = "1",
            autofocus = true,
            keycode = ((EControlCode.ShiftKeyPad.num shl 8) or EControlCode.Number1.num),
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            text = "2",
            keycode = ((EControlCode.ShiftKeyPad.num shl 8) or EControlCode.Number2.num),
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            text = "3",
            keycode = ((EControlCode.ShiftKeyPad.num shl 8) or EControlCode.Number3.num),
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            text = "4",
            keycode = ((EControlCode.ShiftKeyPad.num shl 8) or EControlCode.Number4.num),
        )
    }
    Row(
        modifier = modifier_row,
        horizontalArrangement = Arrangement.Center
    ) {

        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            text = "5",
            keycode = ((EControlCode.ShiftKeyPad.num shl 8) or EControlCode.Number5.num),
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            text = "6",
            keycode = ((EControlCode.ShiftKeyPad.num shl 8) or EControlCode.Number6.num),
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            text = "7",
            keycode = ((EControlCode.ShiftKeyPad.num shl 8) or EControlCode.Number7.num),
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            text = "8",
            keycode = ((EControlCode.ShiftKeyPad.num shl 8) or EControlCode.Number8.num),
        )

    }
    Row(
        modifier = modifier_row,
        horizontalArrangement = Arrangement.Center
    ) {
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            text = "9",
            keycode = ((EControlCode.ShiftKeyPad.num shl 8) or EControlCode.Number9.num),
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            text = "*",
            keycode = ((EControlCode.ShiftKeyPad.num shl 8) or EControlCode.NumberStar.num),
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            text = "0",
            keycode = ((EControlCode.ShiftKeyPad.num shl 8) or EControlCode.Number0.num),
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            text = "#",
            keycode = ((EControlCode.ShiftKeyPad.num shl 8) or EControlCode.NumberHash.num),
        )
    }

}

@Composable
fun Metapad_Element_Leftright(modifier: Modifier, info:ControlInfo) { }


@Composable
fun ScoreBar(modifier: Modifier, score:Int, keyboard_state: KeyboardState?) {

    val text_string = "SCORE: ${score.toFixed(9)}"

    val configuration = LocalConfiguration.current
    // Font size is the smaller of 3.5% of screen width and 5% of screen height. For example, an
    // 800x400 dp screen gives min(28dp, 20dp) = 20.
    val textsize = min(
        configuration.screenWidthDp.dp * 0.035f,
        configuration.screenHeightDp.dp * 0.05f
    )

    if (keyboard_state == null)
        Row(modifier = Modifier.padding(5.dp)) {
        // The caller's modifier goes on the Text, not on the Row, which always gets its own 5dp
        // padding.
        Text(
            modifier = modifier.padding(8.dp),
            text = text_string,
            color = Color.LightGray,
            fontSize = textsize.value.sp,
            textAlign = TextAlign.Center
        )
    }
    else {
        // keyboard_state is non-null, so we must display a keyboard state and a middle dot.
        Row(modifier = Modifier.padding(5.dp), verticalAlignment = Alignment.CenterVertically) {
            KeyboardToggles(
                keyboard_state = keyboard_state,
                at_size = MetapadSize.Partial,
                modifier = Modifier.padding(5.dp)
            )
            // Stick in a small dot to equalize the spacing
            Text(
                modifier = modifier.padding(8.dp),
                text = "\u2022",
                color = Color.LightGray,
                fontSize = textsize.value.sp,

                )
            // The same caller modifier is applied to both the dot and this text.
            Text(
                modifier = modifier.padding(5.dp) ,
                text = text_string,
                color = Color.LightGray,
                fontSize = textsize.value.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

@Composable
private fun Metapad_Element_Atari_difficulty(modifier: Modifier, info:ControlInfo, side:String, buttonName:String, toggleValues:Map<String, Boolean>) {
    // This composable will contain:
    // * Diff -- a column of text that says "Diff"
    // * A toggle switch with a label of B or A
    // The modifier will set the proper proportions
    val diffToggleValue : Boolean = toggleValues?.get("${side} Diff.") ?: false


    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            modifier = Modifier.weight(0.35f).wrapContentSize(),
            text = "Diff.", fontSize = info.text_s2.sp
        )

        // show the toggle switch
        ControlToggleCode(
            modifier = Modifier.weight(0.30f).fillMaxSize(),
            packedcodes = ThreeByteCodeStates(
                EControlCode.ButtonSetStart.num,
                EControlCode.ButtonTypeToggleNormal.num,
                EControlCode.ButtonTypeToggleNormal.num,
            ),
            buttonName = "${side}_Diff",
            verticalOrientation = true,
            info = info.toggle(false)
        )

        Text(
            modifier = Modifier.weight(0.35f).wrapContentSize(),
            text = diffToggleValue.then_string("A", "B"), fontSize = info.text_s2.sp    // The actual switch says B, A...
        )
    }
}



@Composable
private fun Metapad_Element_Atari_tv_type(modifier: Modifier, info:ControlInfo, toggleValues:Map<String, Boolean>) {
    // This composable will contain:
    // * TV TYPE -- a column of text that says "TV TYPE"
    // * A toggle switch with a label of B or W
    // The modifier will set the proper proportions
    val cbToggleValue : Boolean = toggleValues?.get("TV Type") ?: false


    Row(
        modifier = modifier, // Use this for our Modifier. It has all the weight and fill applied
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            modifier = Modifier.weight(2f).wrapContentSize(),
            text = "B/W", fontSize = info.text_s2.sp,
            textAlign = TextAlign.End
        )

        // With the 2 : 1 : 2 weights, the switch box gets 1 of 5 shares, i.e. a fifth of the row
        // width, and the two labels get two fifths each.
        Box(modifier = Modifier.weight(1f))        // Shrink the switch, make it smaller. 1/3 the width seems about right. And 1/3 the height.
        {
            ControlToggleCode(
                modifier = Modifier.fillMaxSize(),
                packedcodes = ThreeByteCodeStates(
                    EControlCode.ButtonSetStart.num,
                    EControlCode.ButtonTypeToggleNormal.num,
                    EControlCode.ButtonTypeToggleNormal.num,
                ),
                buttonName = "TV_Type",
                verticalOrientation = false,
                info = info.toggle(false)
            )
        }
        Text(
            modifier = Modifier.weight(2f).wrapContentSize(),
            text = cbToggleValue.then_string("COL", "BRW"), fontSize = info.text_s2.sp,
            textAlign = TextAlign.Start
        )

    }
}
