/*
 * Builds the on-screen controller parts of the emulator UI with Jetpack Compose: fire-button
 * groups, start/select/option clusters, Atari console switch panels, a keypad grid and a score
 * bar, plus the factories that turn a layout map into UIThing objects. Data flows from
 * make_UIThings, which reads the layout's named slots, through make_UIThing, which dispatches on
 * the "Type" key to a make_* factory. Each factory copies the UIThing from UIThingFromMap and
 * fills in controlFun, and sometimes a basic width and height. The controlFun lambdas and the
 * panel wrappers read LocalControlInfo.current when they are composed, so callbacks, focus
 * requesters, toggle values and text metrics come from the ControlInfo in scope where the control
 * is drawn. Inside each panel, sizes come from weighted Rows, Columns and Spacers, so every part
 * is a proportion of the space the caller's modifier gives.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.content.res.ResourcesCompat
import com.lorririo.retro.EControlCode
import com.lorririo.retro.R
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.sp
import androidx.compose.ui.tooling.preview.Preview
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import com.lorririo.retro.EControlCodeKt.EControlCodeQ
import android.content.Context

private const val TAG = "emulatorui"

@Composable
private fun ButtonCluster_START_NumPad(
    modifier: Modifier,
    info: ControlInfo,
) {
    // Both buttons use the info returned by textScaled(0.3f). The 100:10:100 weights give each
    // button 100/210 of the row. That 210 total matches the 2.1 by 1.0 basic size
    // make_ButtonCluster gives this cluster.
    val info2 = info.textScaled(0.3f)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Only START is attached to the default focus requester. It is focusable only when a
        // requester exists, so a ControlInfo without one makes neither button here focusable.
        Button_Squishy(
            modifier = Modifier.weight(100f),
            info2,
            label = "START",
            isFocusable = info2.defaultFocusRequester != null,
            focusRequester = info2.defaultFocusRequester,
            code = EControlCode.Start
        )
        Spacer(Modifier.weight(10f))
        // This button shows a drawable instead of a label and sends EControlCode.MetapadToggle.
        Button_Squishy(
            modifier = Modifier.weight(100f),
            info2,
            painter = painterResource(R.drawable.number_pad),
            code = EControlCode.MetapadToggle
        )
    }
}

@Composable
fun ControlInfo_Preview() : ControlInfo {
    val info = ControlInfo_Dummy()
    return info.copy(
        controlMetrics = info.controlMetrics.copy(
            typeface = ResourcesCompat.getFont(LocalContext.current, R.font.montserrat_bold),
            basic = 100.dp,
        )
    )
}

@Composable
private fun FireButtons_AtariLynx(
    modifier: Modifier,
    info: ControlInfo,
) {
    // Column weights 75:10:150 split the height, and their 235 total matches the 2.35 basic height
    // in make_FireButtons. The staggered pair's 100:10:100 row gives the 2.1 basic width. For
    // example, in 470 px of height the top row gets 150 px, the gap 20 px and the A/B pair 300 px.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Buttons 1 and 2 sit in a row above the staggered A/B pair.
        Row(
            modifier = Modifier.weight(75f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Each small column splits 1:2 between a spacer and a button. Button 1 therefore sits
            // in the lower two thirds and button 2 in the upper two thirds, the same stagger
            // StaggeredButtons uses.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(Modifier.weight(1f))
                // Labels and codes do not follow the same numbering. The button shown as "1" sends
                // Button3 and "2" sends Button4, while A and B below send Button1 and Button2.
                Button_Squishy(
                    modifier = Modifier.weight(2f),
                    controlInfo = info,
                    label = "1",
                    code = EControlCode.Button3
                )
            }
            // A 0.1 weight gap between two 1-weight columns gives each column 1/2.1 of the row
            // width, about 47.6%.
            Spacer(Modifier.weight(0.1f))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Button_Squishy(
                    modifier = Modifier.weight(2f),
                    controlInfo = info,
                    label = "2",
                    code = EControlCode.Button4
                )
                Spacer(Modifier.weight(1f))
            }
        }
        Spacer(Modifier.weight(10.0f))
        // B is passed as the left button and A as the right one. Because StaggeredButtons pushes
        // its left button down, B sits lower than A.
        StaggeredButtons(
            modifier = Modifier.weight(150f),
            info, "B" , EControlCode.Button2 , "A" , EControlCode.Button1
        )
    } // fire buttons block
}

@Composable
private fun FireButtons_Vectrex_Stacked(
    modifier: Modifier,
    controlInfo: ControlInfo
) {

    // Two StaggeredButtons rows of equal 150 weight each take half the height. Buttons 1 and 2 are
    // on top and 3 and 4 below, and the left button of each pair sits lower.
    Column(
        modifier            = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        StaggeredButtons(
            Modifier.weight(150f),
            controlInfo,
            "1",
            EControlCode.Button1,
            "2",
            EControlCode.Button2,
        )

        StaggeredButtons(
            Modifier.weight(150f),
            controlInfo,
            "3",
            EControlCode.Button3,
            "4",
            EControlCode.Button4,
        )
    }

}


@Composable
private fun FireButtons_Vectrex_Flat(
    modifier: Modifier,
    controlInfo: ControlInfo
) {

    // Four round buttons of weight 100 are separated by 10-weight gaps. The 430 total is 4.3 times
    // one button, the same ratio as the 4.3 by 1 basic size make_FireButtons gives this layout.
    // Example: in 860 px of width, each button gets 200 px and each gap 20 px.
    Row(
        modifier                = modifier,
        verticalAlignment       = Alignment.Top,
        horizontalArrangement   = Arrangement.Start
    ) {

        Button_Squishy(
            modifier            = Modifier.weight(100f),
            controlInfo         = controlInfo,
            isRound             = true,
            label               = "1" ,
            code                = EControlCode.Button1,
        )
        Spacer(Modifier.weight(10f))

        Button_Squishy(
            modifier            = Modifier.weight(100f),
            controlInfo         = controlInfo,
            isRound             = true,
            label               = "2" ,
            code                = EControlCode.Button2,
        )
        Spacer(Modifier.weight(10f))

        Button_Squishy(
            modifier            = Modifier.weight(100f),
            controlInfo         = controlInfo,
            isRound             = true,
            label               = "3" ,
            code                = EControlCode.Button3,
        )
        Spacer(Modifier.weight(10f))

        Button_Squishy(
            modifier            = Modifier.weight(100f),
            controlInfo         = controlInfo,
            isRound             = true,
            label               = "4" ,
            code                = EControlCode.Button4,
        )

    }

}



@Composable
private fun FireButtons_Intellivision(
    modifier: Modifier,
    controlInfo: ControlInfo
) {

    // Column weights 150:20:150 put the single red button's row on top and a Button2/Button3
    // staggered pair below.
    Column(
        modifier            = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // Spacers of 30 on both sides center the red button, which takes 150/210 of the row width,
        // about 71%.
        Row(
            modifier                = Modifier
                                        .weight(150f),
            horizontalArrangement   = Arrangement.Start,
            verticalAlignment       = Alignment.Top,

        ) {
            Spacer(Modifier.weight(30f))
            Button_Squishy(
                modifier = Modifier.weight(150f),
                controlInfo         = controlInfo,
                isRound             = true,
                isRed               = true,
                code                = EControlCode.Button1,
            )
            Spacer(Modifier.weight(30f))
        }

        Spacer(Modifier.weight(20f))

        // labelL and labelR keep their null defaults, so these two buttons carry no text.
        StaggeredButtons(
            modifier            = Modifier.weight(150f),
            info                = controlInfo,
            controlCodeL        = EControlCode.Button2,
            controlCodeR        = EControlCode.Button3,
        )

    }

}

@Composable
private fun Metapad_Atari2600(modifier: Modifier, info: ControlInfo) {
    // Column weights 100:25:175 total 300, and both rows below total 620 across. Together they
    // match the 6.2 by 3.0 basic size make_ButtonCluster gives the "Atari 2600" cluster.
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
            // Only select and reset use this scaled info. The switch elements below receive the
            // unscaled info and scale it themselves to 0.65.
            val scaledInfo = info.textScaled(0.55f)
            Spacer(modifier = Modifier.weight(100f))
            // Select takes the default focus requester when there is one. Reset is always
            // focusable but is never given the default focus.
            Button_Squishy(
                modifier = Modifier
                    .weight(170f),
                scaledInfo,
                label = "select",
                focusRequester = info.defaultFocusRequester,
                isFocusable = info.defaultFocusRequester != null,
                code = EControlCode.Select
            )
            Spacer(modifier = Modifier.weight(80f))
            Button_Squishy(
                modifier = Modifier
                    .weight(170f),
                scaledInfo,
                label = "reset",
                isFocusable = true,
                code = EControlCode.Reset
            )
            Spacer(modifier = Modifier.weight(100f))
        }

        Spacer(modifier = Modifier.weight(25f))

        Row(modifier = Modifier.weight(175f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Each toggle name is both the key read from toggleValues and the name passed to
            // doToggle, so it must match the keys the toggle map uses.
            Metapad_Element_Atari_difficulty(
                modifier = Modifier
                    .weight(110f),
                controlInfo = info,
                label = "left",
                toggleName = "Left Diff. Switch",
                toggleValues = info.toggleValues)
            Spacer(modifier = Modifier.weight(25f))
            // The tv-type element gets 350 weight, the same as the 170:10:170 total of its own
            // button row.
            Metapad_Element_Atari_tv_type(
                modifier = Modifier
                    .weight(350f),
                controlInfo = info,
                toggleValues = info.toggleValues)
            Spacer(modifier = Modifier.weight(25f))
            Metapad_Element_Atari_difficulty(
                modifier = Modifier
                    .weight(110f),
                controlInfo = info,
                label = "right",
                toggleName = "Right Diff. Switch",
                toggleValues = info.toggleValues)
        }
    }
}

@Composable
private fun Metapad_Atari7800(modifier: Modifier, info: ControlInfo) {
    // The height split is the same 300 total as the 2600 panel. The top row's 170+25+170+25+170
    // and the bottom row's 115+110+110+110+115 both total 560, which matches the 5.6 by 3.0 basic
    // size for "Atari 7800".
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,      // lay children from top to bottom (grow from top)
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(modifier = Modifier.weight(100f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            val scaledInfo = info.textScaled(0.55f)
            Button_Squishy(
                modifier = Modifier
                    .weight(170f),
                scaledInfo,
                label = "select",
                focusRequester = info.defaultFocusRequester,
                isFocusable = info.defaultFocusRequester != null,
                code = EControlCode.Select
            )
            Spacer(modifier = Modifier.weight(25f))
            // The pause button shows a drawable instead of a label and sends EControlCode.Pause.
            Button_Squishy(
                modifier = Modifier
                    .weight(170f),
                scaledInfo,
                painter = painterResource(id = R.drawable.ic_play_pause),
                isFocusable = true,
                code = EControlCode.Pause
            )
            Spacer(modifier = Modifier.weight(25f))
            Button_Squishy(
                modifier = Modifier
                    .weight(170f),
                scaledInfo,
                label = "reset",
                isFocusable = true,
                code = EControlCode.Reset
            )
        }

        Spacer(modifier = Modifier.weight(25f))

        Row(modifier = Modifier.weight(175f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Spacer(modifier = Modifier.weight(115f))
            // This panel uses "Left Difficulty Switch" and "Right Difficulty Switch" as toggle
            // keys, which are not the same strings the 2600 panel uses.
            Metapad_Element_Atari_difficulty(
                modifier = Modifier
                    .weight(110f),
                controlInfo = info,
                label = "left",
                toggleName = "Left Difficulty Switch",
                toggleValues = info.toggleValues)
            Spacer(modifier = Modifier.weight(110f))
            Metapad_Element_Atari_difficulty(
                modifier = Modifier
                    .weight(110f),
                controlInfo = info,
                label = "right",
                toggleName = "Right Difficulty Switch",
                toggleValues = info.toggleValues)
            Spacer(modifier = Modifier.weight(115f))
        }
    }
}

/**
 * Lays out twelve keypad buttons as three Rows of four: 1–4, 5–8, then 9, *, 0, #. In each row,
 * four equal-weight buttons fill the caller's width and each is padded by 8.dp. The three Rows are
 * emitted straight into the caller's layout, so how they stack depends on the layout they are
 * placed in.
 */
@Composable
fun Metapad_Elements_ColecoVision(modifier: Modifier, info:ControlInfo) {
    // The same widened modifier is applied to all three rows. Any size or padding in the caller's
    // modifier is therefore repeated on each row.
    val modifier_row = modifier.fillMaxWidth()
    Row(
        modifier = modifier_row,
        horizontalArrangement = Arrangement.Center
    ) {


        // Only the "1" button sets isFocusable. The other eleven leave it at Button_Squishy's
        // default.
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            controlInfo = info,
            label = "1",
            isFocusable = true,
            code = EControlCode.Pad1,
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            controlInfo = info,
            label = "2",
            code = EControlCode.Pad2,
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            controlInfo = info,
            label = "3",
            code = EControlCode.Pad3,
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            controlInfo = info,
            label = "4",
            code = EControlCode.Pad4,
        )
    }
    Row(
        modifier = modifier_row,
        horizontalArrangement = Arrangement.Center
    ) {

        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            controlInfo = info,
            label = "5",
            code = EControlCode.Pad5,
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            controlInfo = info,
            label = "6",
            code = EControlCode.Pad6,
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            controlInfo = info,
            label = "7",
            code = EControlCode.Pad7,
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            controlInfo = info,
            label = "8",
            code = EControlCode.Pad8,
        )

    }
    Row(
        modifier = modifier_row,
        horizontalArrangement = Arrangement.Center
    ) {
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            controlInfo = info,
            label = "9",
            code = EControlCode.Pad9,
        )
        // Star and hash send PadStar and PadHash, and 0 sits between them in the bottom row.
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            controlInfo = info,
            label = "*",
            code = EControlCode.PadStar,
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            controlInfo = info,
            label = "0",
            code = EControlCode.Pad0,
        )
        Button_Squishy(
            modifier = Modifier.weight(1f).padding(8.dp),
            controlInfo = info,
            label = "#",
            code = EControlCode.PadHash,
        )
    }

}

// Zero-padded to [digits] digits: 42.toFixed(5) is "00042"
private fun Int.toFixed(digits: Int): String = toString().padStart(digits, '0')

// The on/off state of a keyboard's toggle keys (such as Shift or Ctrl), by name
class KeyboardState(val toggles: Map<String, Boolean>)

// How much room a metapad element is given
enum class MetapadSize { Partial }

// Names the keyboard's toggle keys that are on
@Composable
fun KeyboardToggles(keyboard_state: KeyboardState, at_size: MetapadSize, modifier: Modifier) {
    // Keeps only the entries whose value is true and joins their names with single spaces, in the
    // map's iteration order. For example, {Shift=true, Ctrl=false} shows "Shift", and a map with
    // nothing on shows an empty text.
    Text(modifier = modifier, text = keyboard_state.toggles.filterValues { it }.keys.joinToString(" "), color = Color.LightGray)
}

@Composable
fun Metapad_Element_Leftright(modifier: Modifier, info:ControlInfo) { }


/**
 * Shows the score zero-padded to nine digits. When a KeyboardState is given, the active toggles
 * and a bullet are shown in front of it. The caller's modifier goes onto the Text elements, each
 * with its own padding added, while the enclosing Row always gets a fresh Modifier with 5.dp
 * padding.
 */
@Composable
fun ScoreBar(modifier: Modifier, score:Int, keyboard_state: KeyboardState?) {

    // padStart never truncates, so a score longer than nine digits is shown in full. For example,
    // 1234 becomes "SCORE: 000001234".
    val text_string = "SCORE: ${score.toFixed(9)}"

    val configuration = LocalConfiguration.current
    // The font size is the smaller of 3.5% of the screen width and 5% of the screen height, in dp,
    // then reused as an sp value. On an 800 by 400 dp screen this is min(28, 20) = 20, so the text
    // is 20.sp.
    val textsize = min(
        configuration.screenWidthDp.dp * 0.035f,
        configuration.screenHeightDp.dp * 0.05f
    )

    // With no keyboard state, only the score text is shown, with 8.dp padding on the caller's
    // modifier.
    if (keyboard_state == null)
        Row(modifier = Modifier.padding(5.dp)) {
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
            // at_size is fixed to MetapadSize.Partial here, and the toggles get a fresh
            // 5.dp-padded modifier rather than the caller's.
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
            // The score text gets 5.dp of padding in this branch but 8.dp when shown alone.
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

/**
 * Draws an a/b button pair for one difficulty switch, with the label and the word "difficulty"
 * below. The current value is read from toggleValues under toggleName; a missing map or key counts
 * as false, which highlights "b". Pressing a sends (toggleName, true) and pressing b sends
 * (toggleName, false) through the ControlInfo's doToggle, which does nothing when no callback is
 * set. Column weights 100:35:35 give the buttons the top 100/170 of the height.
 */
@Composable
private fun Metapad_Element_Atari_difficulty(
    modifier: Modifier,
    controlInfo: ControlInfo,
    label: String,
    toggleName: String,
    toggleValues: Map<String, Boolean>? = null
) =
    with(controlInfo) {
        // Forwards to the control's toggle callback, if one is set
        fun doToggle(name: String, value: Boolean) {
            controlInfo.doToggle?.invoke(name, value)
        }

        // Both buttons take their highlight from this one value, so exactly one of a and b is
        // highlighted at any time.
        val difficultyA = toggleValues?.get(toggleName) ?: false
        // The 0.65 scaled info and its metrics are used for both buttons and both text lines.
        val difficultyInfo = textScaled(0.65f)
        val controlMetrics = difficultyInfo.controlMetrics
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.weight(100f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Button_Squishy(
                    modifier = Modifier.weight(50f),
                    controlInfo = difficultyInfo,
                    label = "a",
                    explicitHilite = difficultyA,
                    isFocusable = true,
                    onDown = { doToggle(toggleName, true) }
                )
                Spacer(modifier = Modifier.weight(10f))
                Button_Squishy(
                    modifier = Modifier.weight(50f),
                    controlInfo = difficultyInfo,
                    label = "b",
                    explicitHilite = !difficultyA,
                    onDown = { doToggle(toggleName, false) },
                    isFocusable = true
                )
            }
            Text_FitHeight(
                modifier = Modifier.weight(35f),
                controlMetrics = difficultyInfo.controlMetrics,
                color = emulatorColors.controlLighter,
                text = label
            )
            Text_FitHeight(
                modifier = Modifier.weight(35f),
                controlMetrics = controlMetrics,
                color = emulatorColors.controlLighter,
                text = "difficulty"
            )
        }
    }

/**
 * Draws the color / b-w switch, stored under the fixed toggle key "TV Type". True highlights
 * color, while false or a missing map or key highlights b-w. Each button sends its own value
 * through doToggle when pressed.
 */
@Composable
private fun Metapad_Element_Atari_tv_type(
    modifier: Modifier,
    controlInfo: ControlInfo,
    toggleValues: Map<String, Boolean>? = null
) =
    with(controlInfo) {
        // Forwards to the control's toggle callback, if one is set
        fun doToggle(name: String, value: Boolean) {
            controlInfo.doToggle?.invoke(name, value)
        }

        val tvType = toggleValues?.get("TV Type") ?: false
        val smallInfo = textScaled(0.65f)
        val controlMetrics = smallInfo.controlMetrics
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.weight(100f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The buttons are weighted 170:10:170, so the row totals 350, which is the weight
                // the 2600 panel gives this element.
                Button_Squishy(
                    modifier = Modifier.weight(170f),
                    controlInfo = smallInfo,
                    label = "color",
                    explicitHilite = tvType,
                    isFocusable = true,
                    onDown = { doToggle("TV Type", true) }
                )
                Spacer(modifier = Modifier.weight(10f))
                Button_Squishy(
                    modifier = Modifier.weight(170f),
                    controlInfo = smallInfo,
                    label = "b-w",
                    explicitHilite = !tvType,
                    isFocusable = true,
                    onDown = { doToggle("TV Type", false) }
                )
            }
            Text_FitHeight(
                modifier = Modifier.weight(35f),
                controlMetrics = controlMetrics,
                color = emulatorColors.controlLighter,
                text = "tv-type"
            )
            // This empty 35-weight slot keeps the column at 100:35:35, the same split as the
            // difficulty elements. Placed side by side in one row, their button rows then have the
            // same height.
            Spacer(modifier = Modifier.weight(35f))
        }
    }

/**
 * Places option, select and start in one row with weights 170:85:170:85:170. The 680 total matches
 * the 6.8 by 1.0 basic size of the "Option Select Start, Row" cluster. All three buttons are
 * focusable only when the ControlInfo has a default focus requester, and only start is attached to
 * it.
 */
@Composable
private fun Mid_Atari_8_Bit_BottomRow(
   modifier: Modifier,
   controlInfo: ControlInfo
){
   val textScale = 0.55F
   val info : ControlInfo = controlInfo.textScaled(
      scale = textScale
   )
   Row(
      modifier = modifier,
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
   ){
      // weight(170f, true) sets fill explicitly; true is also the default fill value for Compose's
      // weight.
      Button_Squishy(
         modifier = Modifier.weight( 170f, true ),
         controlInfo = info,
         label = "option",
         code = EControlCode.Option,
         isFocusable = info.defaultFocusRequester != null
      )
      Spacer(
         modifier = Modifier.weight(85f)
      )
      Button_Squishy(
         modifier = Modifier.weight( 170f, true ),
         controlInfo = info,
         label = "select",
         code = EControlCode.Select,
         isFocusable = info.defaultFocusRequester != null
      )
      Spacer(
         modifier = Modifier.weight(85f)
      )
      Button_Squishy(
         modifier = Modifier.weight( 170f, true ),
         controlInfo = info,
         focusRequester = info.defaultFocusRequester,
         label = "start",
         code = EControlCode.Start,
         isFocusable = info.defaultFocusRequester != null
      )
   }
}

/**
 * The column form of option, select and start, with text scaled to 0.5 rather than the row's 0.55.
 * Weights 100:50:100:50:100 total 400, which matches the 1.7 by 4.0 basic size of the "Option
 * Select Start, Column" cluster. Only start is attached to the default focus requester.
 */
@Composable
private fun Mid_Atari_8_Bit_RightColumn(
   modifier: Modifier,
   controlInfo: ControlInfo
){
   /* layout:
      ------
      option
      select
      start
    */
   val textScale = 0.50F
   val buttonInfo = controlInfo.textScaled(
      scale = textScale
   )

   Column(
      modifier = modifier,
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
   ){
      Button_Squishy(
         modifier = Modifier.weight( 100f , true ),
         controlInfo = buttonInfo,
         label = "option",
         code = EControlCode.Option,
         isFocusable = buttonInfo.defaultFocusRequester != null
      )
      Spacer(
         modifier = Modifier.weight(50f)
      )
      Button_Squishy(
         modifier = Modifier.weight( 100f , true ),
         controlInfo = buttonInfo,
         label = "select",
         code = EControlCode.Select,
         isFocusable = buttonInfo.defaultFocusRequester != null
      )
      Spacer(
         modifier = Modifier.weight(50f)
      )
      Button_Squishy(
         modifier = Modifier.weight( 100f , true ),
         controlInfo = buttonInfo,
         focusRequester = buttonInfo.defaultFocusRequester,
         label = "start",
         code = EControlCode.Start,
         isFocusable = buttonInfo.defaultFocusRequester != null
      )
   }
}

/**
 * Places select and start in a row weighted 170:85:170. The 425 total matches the 4.25 by 1.0
 * basic size of "Select Start, Row", and only start takes the default focus requester.
 */
@Composable
private fun Mid_NES_BottomRow(
   modifier: Modifier,
   controlInfo: ControlInfo
){
   val textScale = 0.55F
   val ui : ControlInfo = controlInfo.textScaled(
      scale = textScale
   )
   Row(
      modifier = modifier,
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
   ){
      Button_Squishy(
         modifier = Modifier.weight( 170f, true ),
         controlInfo = ui,
         label = "select",
         code = EControlCode.Select,
         isFocusable = controlInfo.defaultFocusRequester != null
      )
      Spacer(
         modifier = Modifier.weight(85f)
      )
      Button_Squishy(
         modifier = Modifier.weight( 170f, true ),
         controlInfo = ui,
         focusRequester = ui.defaultFocusRequester,
         label = "start",
         code = EControlCode.Start,
         isFocusable = ui.defaultFocusRequester != null
      )
   }
}

/**
 * Stacks select over start with weights 100:50:100. The 250 total matches the 1.7 by 2.5 basic
 * size of "Select Start, Column".
 */
@Composable
internal fun Mid_NES_RightColumn(modifier : Modifier, controlInfo: ControlInfo)
{
    val infoFixed = controlInfo.textScaled(0.55f)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Button_Squishy(Modifier.weight(100f, true), controlInfo = infoFixed, label = "select",
            isFocusable = infoFixed.defaultFocusRequester != null, code = EControlCode.Select)
        Spacer(Modifier.weight(50f))
        // Only the start button takes the default focus requester.
        Button_Squishy(Modifier.weight(100f, true), controlInfo = infoFixed, label = "start",
            focusRequester = infoFixed.defaultFocusRequester,
            isFocusable = infoFixed.defaultFocusRequester != null, code = EControlCode.Start)
    }
}

@Composable
@Preview("ButtonCluster_START : NumPad", showSystemUi = true)
private fun Preview_ButtonCluster_START_NumPad() = ButtonCluster_START_NumPad(Modifier.fillMaxSize(), info = ControlInfo_Preview())

@Composable
@Preview("FireButtons (Lynx)", showSystemUi = true)
private fun Preview_FireButtons_AtariLynx() = FireButtons_AtariLynx(Modifier.fillMaxSize(), info = ControlInfo_Preview())

@Composable
@Preview("FireButtons (Intellivision)", showSystemUi = true)
private fun Preview_FireButtons_Intellivision() = FireButtons_Intellivision(Modifier.fillMaxSize(), controlInfo = ControlInfo_Preview())

@Composable
@Preview("FireButtons (Vectrex Flat)", showSystemUi = true)
private fun Preview_FireButtons_Vectrex_Flat() = FireButtons_Vectrex_Flat(Modifier.fillMaxSize(), controlInfo = ControlInfo_Preview())

@Composable
@Preview("FireButtons (Vectrex Stacked)", showSystemUi = true)
private fun Preview_FireButtons_Vectrex_Stacked() = FireButtons_Vectrex_Stacked(Modifier.fillMaxSize(), controlInfo = ControlInfo_Preview())

@Composable
@Preview("Metapad (Atari 2600)", showSystemUi = true)
private fun Preview_Metapad_Atari2600() = Metapad_Atari2600(Modifier.fillMaxSize(), info = ControlInfo_Preview())

@Composable
@Preview("Metapad (Atari 7800)", showSystemUi = true)
private fun Preview_Metapad_Atari7800() = Metapad_Atari7800(Modifier.fillMaxSize(), info = ControlInfo_Preview())

/**
 * Passes "dummy" as the toggle name and no toggle map. The value therefore reads as false and "b"
 * is shown highlighted.
 */
@Composable
@Preview("Metapad Element (Atari Difficulty)", showSystemUi = true)
private fun Preview_Metapad_Element_Atari_difficulty() = Metapad_Element_Atari_difficulty(Modifier.fillMaxSize(), controlInfo = ControlInfo_Preview(), "left", "dummy")

@Composable
@Preview("Metapad Element (Atari Tv Type)", showSystemUi = true)
private fun Preview_Metapad_Element_Atari_tv_type() = Metapad_Element_Atari_tv_type(Modifier.fillMaxSize(), controlInfo = ControlInfo_Preview())

/**
 * These previews pass a bare Modifier, so each panel takes whatever size the preview surface gives
 * it.
 */
@Preview(showBackground = true)
@Composable
private fun Preview_Mids_Atari_8_Bit_bottomRow() {
    Mid_Atari_8_Bit_BottomRow(
        Modifier,
        ControlInfo_Preview()
    )
}

@Preview(showBackground = true)
@Composable
private fun Preview_Mids_Atari_8_Bit_rightColumn() {
    Mid_Atari_8_Bit_RightColumn(
        Modifier,
        ControlInfo_Preview()
    )
}


@Preview(showBackground = true)
@Composable
private fun Preview_Mids_NES_bottomRow() {
    Mid_NES_BottomRow(
        Modifier,
        ControlInfo_Preview()
    )
}

@Preview(showBackground = true)
@Composable
private fun Preview_Mids_NES_rightColumn() {
    Mid_NES_RightColumn(
        Modifier,
        ControlInfo_Preview()
    )
}


// Two buttons side by side, the left one pushed down and the right one pushed up.
@Composable
internal fun StaggeredButtons(
    modifier: Modifier,
    info: ControlInfo,
    labelL: String? = null,
    controlCodeL: EControlCode,
    labelR: String? = null,
    controlCodeR: EControlCode
) {
    // Two 100-weight columns and a 10-weight gap give a 210 total width. In each column, a
    // 50-weight spacer and a 100-weight button split the height, so the left button fills the
    // lower two thirds and the right button the upper two thirds; they overlap in the middle
    // third. Example: in 300 px of height the left button spans 100–300 px and the right button
    // 0–200 px.
    Row(
        modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            Modifier.weight(100f, true),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.weight(50f))
            Button_Squishy(
                Modifier.weight(100f, true),
                info,
                true,
                label = labelL,
                code = controlCodeL
            )
        }

        Spacer(Modifier.weight(10f))

        Column(
            Modifier.weight(100f, true),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Button_Squishy(
                Modifier.weight(100f, true),
                info,
                true,
                label = labelR,
                code = controlCodeR
            )
            Spacer(Modifier.weight(50f))
        }
    }
}

/**
 * Builds a single button from a layout map with the keys ControlCode, IsRound, IsRed, TextScale,
 * Text, DrawableRes, Etched, DefaultFocus and HiliteVar. Each key falls back to a default when it
 * is missing or has the wrong type. The map is read once, when make_Button is composed.
 */
@Composable
fun make_Button(info : Map<String,Any?>) : UIThing {
    val uiThing = UIThingFromMap(info)

    // A missing or non-string ControlCode is passed to EControlCodeQ as null. A null result later
    // leaves both press handlers null.
    val controlCode  = EControlCodeQ(info["ControlCode"] as? String)

    val isRound = info["IsRound"] as? Boolean ?: false

    val isRed = info["IsRed"] as? Boolean ?: false

    // floatFromAny converts the raw value; when it returns null, the text scale is 0.3.
    val textScale = floatFromAny(info["TextScale"]) ?: 0.3F

    val txt = info["Text"] as? String

    // A drawable is looked up only when there is no Text. If DrawableRes is missing or names no
    // drawable in this package, the painter stays null. Because painterResource and LocalContext
    // are used here, make_Button must run inside composition.
    val image = when (txt) {
        null -> {
            val context = LocalContext.current
            context.resIdByName(info["DrawableRes"] as? String, "drawable")
                ?.let { painterResource(it) }
        }
        else -> { null }
    }

    // Etched defaults to true, unlike IsRound, IsRed and DefaultFocus, which default to false.
    val etched = info["Etched"] as? Boolean ?: true

    // Read from the map but not used
    val focusable = info["Focusable"] as? Boolean ?: false

    val defaultFocus = info["DefaultFocus"] as? Boolean ?: false

    val hiliteVar = info["HiliteVar"] as? String

    // controlFun reads LocalControlInfo.current each time it is composed. Callbacks, toggle values
    // and the focus requester therefore come from the ControlInfo where the button is drawn, not
    // from where make_Button ran. onDown and onUp send the code through doControlCode with true on
    // press and false on release.
    return uiThing.copy(
            controlFun = { modifier ->

                val currentControlInfo = LocalControlInfo.current

                val hiliteVarValue = if (hiliteVar != null) {
                    // With no HiliteVar, no toggle map or a missing key, explicitHilite is null,
                    // which is passed on as a value separate from false.
                    currentControlInfo.toggleValues?.get(hiliteVar)
                } else {
                    null
                }

                val onDown = controlCode?.let { code -> { currentControlInfo.doControlCode(code, true) } }
                val onUp = controlCode?.let { code -> { currentControlInfo.doControlCode(code, false) } }

                val hasDefaultFocusRequester = currentControlInfo.defaultFocusRequester != null

                val buttonFocusRequester = if (defaultFocus) {
                    // Only a button whose map sets DefaultFocus gets the default focus requester.
                    // Every other button passes null, even when a requester exists.
                    currentControlInfo.defaultFocusRequester
                } else {
                    null
                }

                Button_Squishy(
                    modifier,
                    currentControlInfo,
                    isRound = isRound,
                    isRed = isRed,
                    textScale = textScale,
                    label = txt,
                    painter = image,
                    etched = etched,
                    explicitHilite = hiliteVarValue,
                    focusRequester = buttonFocusRequester,
                    hasDefaultFocusRequester,
                    onDown = onDown,
                    onUp = onUp
                )
            }
    )
}


/**
 * Picks one of the fixed button-cluster panels by the "SubType" string and sets its basic width
 * and height. For the panels drawn in this file, these equal the panel's weight totals divided by
 * 100. "None" gives null silently. Any other unmatched or missing subtype is logged at verbose
 * level and also gives null.
 */
@Composable
private fun make_ButtonCluster(info : Map<String,Any?>) : UIThing? {

    val uiThing = UIThingFromMap(info);

    val u : UIThing
    // A SubType that is not a string becomes null and falls to the else branch.
    val subType = info["SubType"] as? String

    when (subType) {
        "START MetapadToggle_NumPad" -> {
            // 2.1 by 1.0 matches the 210 total of the 100:10:100 row in
            // ButtonCluster_START_NumPad.
            u = uiThing.copy(
                controlFun = { modifier ->
                    MetapadToggle_NumPad(modifier = modifier)
                },
                    rawBasicWidth = 2.1F,
                    rawBasicHeight = 1.0F
            )
        }
        "Option Select Start, Column" -> {
            u = uiThing.copy(
                controlFun = { modifier ->
                    OSSCPanel(modifier = modifier)
                },
                rawBasicWidth = 1.7F,
                rawBasicHeight = 4.0F
            )
        }
        "Select Start, Column" -> {
            u = uiThing.copy(
                controlFun = { modifier ->
                    SCSubPanel(modifier = modifier)
                },
                rawBasicWidth = 1.7F,
                rawBasicHeight = 2.5F
            )
        }
        "Select Start, Row" -> {
            u = uiThing.copy(
                controlFun = { modifier ->
                    SSRPanel(modifier = modifier)
                },
                rawBasicWidth = 4.25F,
                rawBasicHeight = 1.0F
            )
        }
        "Option Select Start, Row" -> {
            u = uiThing.copy(
                controlFun = { modifier ->
                    OSSRPanel(modifier = modifier)
                },
                rawBasicWidth = 6.8F,
                rawBasicHeight = 1.0F
            )
        }
        "Atari 2600" -> {
            u = uiThing.copy(
                controlFun = { modifier ->
                    AtariCXXXPanel(modifier = modifier)
                },
                rawBasicWidth = 6.2F,
                rawBasicHeight = 3.0F
            )
        }
        "Atari 5200" -> {
            u = uiThing.copy(
                controlFun = { modifier ->
                    Atari5200Panel(modifier = modifier)
                },
                rawBasicWidth = 3.2F,
                rawBasicHeight = 4.9F
            )
        }
        "Atari 7800" -> {
            u = uiThing.copy(
                controlFun = { modifier ->
                    Atari7800Panel(modifier = modifier)
                },
                rawBasicWidth = 5.6F,
                rawBasicHeight = 3.0F
            )
        }
        "ColecoVision" -> {
            u = uiThing.copy(
                controlFun = { modifier ->
                    ColecoVisionPanel(modifier = modifier)
                },
                rawBasicWidth = 3.2F,
                rawBasicHeight = 4.3F
            )
        }
        "Intellivision" -> {
            u = uiThing.copy(
                controlFun = { modifier ->
                    IntellivisionPanel(modifier = modifier)
                },
                rawBasicWidth = 3.2F,
                rawBasicHeight = 4.3F
            )
        }
        "None" -> { return null }
        else -> {
            // Logs the raw map value, so a missing key shows as "Unknown: null".
            Log.v("make_ButtonCluster", "Unknown: ${info["SubType"]}")
            return null
        }
    }
    return u
}

// The ButtonCluster panels, each drawn with the ControlInfo in scope
@Composable private fun MetapadToggle_NumPad(modifier: Modifier) = ButtonCluster_START_NumPad(modifier, LocalControlInfo.current)
/**
 * Each wrapper reads LocalControlInfo.current when composed and passes it, with the modifier, to
 * its panel. This lets a controlFun lambda take only a Modifier.
 */
@Composable private fun OSSCPanel(modifier: Modifier) = Mid_Atari_8_Bit_RightColumn(modifier, LocalControlInfo.current)
@Composable private fun SCSubPanel(modifier: Modifier) = Mid_NES_RightColumn(modifier, LocalControlInfo.current)
@Composable private fun SSRPanel(modifier: Modifier) = Mid_NES_BottomRow(modifier, LocalControlInfo.current)
@Composable private fun OSSRPanel(modifier: Modifier) = Mid_Atari_8_Bit_BottomRow(modifier, LocalControlInfo.current)
@Composable private fun AtariCXXXPanel(modifier: Modifier) = Metapad_Atari2600(modifier, LocalControlInfo.current)
@Composable private fun Atari5200Panel(modifier: Modifier) = NumberPad_Atari_5200(modifier, LocalControlInfo.current)
@Composable private fun Atari7800Panel(modifier: Modifier) = Metapad_Atari7800(modifier, LocalControlInfo.current)
@Composable private fun ColecoVisionPanel(modifier: Modifier) = NumberPad_StarHash(modifier, LocalControlInfo.current)
@Composable private fun IntellivisionPanel(modifier: Modifier) = NumberPad_ClearEnter(modifier, LocalControlInfo.current)

/**
 * Builds an analog circle pad. The stick position is kept in two remembered float states inside
 * controlFun, so each composed pad keeps its own position across recompositions, starting at (0,
 * 0). The state holders themselves, not their values, go to CirclePadAnalogDoValue along with the
 * haptic and stick callbacks, the map and the player number. A new handler object is created on
 * each recomposition.
 */
@Composable
private fun make_CirclePad_Analog(info : Map<String,Any?>) : UIThing {

    val uiThing = UIThingFromMap(info);

    val circlePadAttributes = circlePadAttributesFromMap(info)

    // intFromAny converts the raw value; a missing or unconvertible Player gives player 0.
    val player = intFromAny(info["Player"]) ?: 0

    // Stick position is remembered across recompositions and starts centered at (0, 0).
    return uiThing.copy(
        controlFun = { modifier ->
            val stickXState = remember { mutableStateOf(0f) }
            val stickYState = remember { mutableStateOf(0f) }
            val stickX by stickXState
            val stickY by stickYState

            val currentControlInfo = LocalControlInfo.current

            val doStick = currentControlInfo.doStick

            val doHaptic = currentControlInfo.doHaptic

            CirclePad_Stick(
                modifier = modifier,
                attributes = circlePadAttributes,
                value = Offset(stickX, stickY),
                doValue = CirclePadAnalogDoValue(doHaptic, info, doStick, player, stickXState, stickYState)
            )
        }
    )
}

/**
 * Dispatches on "SubType" to a fire-button layout and its basic size. The map's values are
 * non-null, but SubType can still be missing or not a string; both cases fall to else, are logged
 * at verbose level and give null, the same result as "None". The Lynx size of 2.1 by 2.35 matches
 * its 210 by 235 weight totals.
 */
@Composable private fun make_FireButtons(map: Map<String, Any>) : UIThing? {
    val thing = UIThingFromMap( map )
    when ( map["SubType"] ) {
        "None" -> { return null }
        "Atari Single" -> {
            return thing.copy(controlFun = FireButtonsAtariSingle.lambda1, rawBasicWidth = 1f, rawBasicHeight = 1f)
        }
        "Vectrex Flat" -> {
            return thing.copy(controlFun = fireButtonsVectrexFlat, rawBasicWidth = 4.3f, rawBasicHeight = 1f)
        }
        "Vectrex Stacked" -> {
            return thing.copy(controlFun = fireButtonsVectrexStacked, rawBasicWidth = 1.6531249f, rawBasicHeight = 2.3f)
        }
        "Atari Lynx" -> {
            return thing.copy(controlFun = fireButtonsAtariLynx, rawBasicWidth = 2.1f, rawBasicHeight = 2.35f )
        }
        "B1 A2" -> {
            return thing.copy(controlFun = FireButtonsB1A2.lambda1, rawBasicWidth = 2.1f, rawBasicHeight = 1.5f)
        }
        "B2 A1" -> {
            return thing.copy(controlFun = FireButtonsB2A1.lambda1, rawBasicWidth = 2.1f, rawBasicHeight = 1.5f)
        }
        "L1 R2" -> {
            return thing.copy(controlFun = FireButtonsL1R2.lambda1, rawBasicWidth = 2.1f, rawBasicHeight = 1.5f)
        }
        "L3 R4" -> {
            return thing.copy(controlFun = FireButtonsL3R4.lambda1, rawBasicWidth = 2.1f, rawBasicHeight = 1.5f)
        }
        "Intellivision" -> {
            return thing.copy(controlFun = fireButtonsIntellivision, rawBasicWidth = 1.3124999f, rawBasicHeight = 2.0f)
        }
        else -> {
            Log.v("make_FireButtons", "Unknown: ${map["SubType"]}")
            return null
        }
    }
}

// The ButtonCluster and FireButtons contents that ComposableSingletonsMiscellaneous holds, in the
// order of make_ButtonCluster and make_FireButtons (the rest are the FireButtons* and ButtonCluster* objects)
internal val buttonClusterStartNumPad: @Composable (Modifier) -> Unit = { MetapadToggle_NumPad(it) }
/**
 * Each of these values wraps one panel in the same (Modifier) -> Unit shape that controlFun has.
 */
internal val buttonClusterOptionSelectStartColumn: @Composable (Modifier) -> Unit = { OSSCPanel(it) }
internal val buttonClusterSelectStartColumn: @Composable (Modifier) -> Unit = { SCSubPanel(it) }
internal val buttonClusterSelectStartRow: @Composable (Modifier) -> Unit = { SSRPanel(it) }
internal val buttonClusterOptionSelectStartRow: @Composable (Modifier) -> Unit = { OSSRPanel(it) }
internal val buttonClusterAtari2600: @Composable (Modifier) -> Unit = { AtariCXXXPanel(it) }
internal val buttonClusterAtari5200: @Composable (Modifier) -> Unit = { Atari5200Panel(it) }
internal val buttonClusterAtari7800: @Composable (Modifier) -> Unit = { Atari7800Panel(it) }
/**
 * The Vectrex, Lynx and Intellivision values are the controlFun that make_FireButtons uses for
 * those subtypes. Each one reads LocalControlInfo.current when it is invoked.
 */
internal val fireButtonsVectrexFlat: @Composable (Modifier) -> Unit = { FireButtons_Vectrex_Flat(it, LocalControlInfo.current) }
internal val fireButtonsVectrexStacked: @Composable (Modifier) -> Unit = { FireButtons_Vectrex_Stacked(it, LocalControlInfo.current) }
internal val fireButtonsAtariLynx: @Composable (Modifier) -> Unit = { FireButtons_AtariLynx(it, LocalControlInfo.current) }
internal val fireButtonsIntellivision: @Composable (Modifier) -> Unit = { FireButtons_Intellivision(it, LocalControlInfo.current) }

/**
 * Builds a directional circle pad. DirectionCount, DirectionDelta and Player default to 4, 0 and 0
 * when missing or unconvertible.
 */
@Composable private fun make_CirclePad_Digital(map: Map<String, Any>) : UIThing {
    val attributes = circlePadAttributesFromMap( map )
    val directionCount = intFromAny( map["DirectionCount"] )?: 4
    val directionDelta = floatFromAny( map["DirectionDelta"] ) ?: 0f
    val player = intFromAny( map["Player"] ) ?: 0
    // The chosen direction is a remembered Float? that starts null. Its handler is remembered with
    // the state holder, both callbacks and the player as keys, so a new CirclePadDigitalDoValue is
    // made only when one of them changes.
    return UIThingFromMap( map ).copy(
        controlFun = { modifier ->
            val variable = remember { mutableStateOf<Float?>(null) }
            val doStick = LocalControlInfo.current.doStick
            val doHaptic = LocalControlInfo.current.doHaptic
            val doValue = remember(variable, doHaptic, doStick, player) { CirclePadDigitalDoValue(doHaptic, doStick, player, variable) }
            CirclePad_Directional( modifier, attributes, directionCount, directionDelta, variable.value, doValue )
        }
    )
}

/**
 * Builds a ribbon whose value is a remembered float starting at 0.5. Unlike the digital pad, its
 * RibbonDoValue is not remembered: it is created anew on each recomposition with the map,
 * attributes, callbacks, player and state holder.
 */
@Composable private fun make_Ribbon(map: Map<String, Any>) : UIThing {
    val attributes = ribbonAttributesFromMap( map )
    val player = intFromAny( map["Player"] ) ?: 0
    return UIThingFromMap( map ).copy(
        controlFun = { modifier ->
            val variable = remember { mutableStateOf(0.5f) }
            val doStick = LocalControlInfo.current.doStick
            val doHaptic = LocalControlInfo.current.doHaptic
            val doValue = RibbonDoValue( doHaptic, map, attributes, doStick, player, variable )
            Ribbon( modifier, attributes, variable.value, doValue )
        }
    )
}

/**
 * Dispatches on the map's "Type" key. A null map, or a missing or unknown type, gives null without
 * logging, unlike the subtype checks in make_ButtonCluster and make_FireButtons.
 */
@Composable fun make_UIThing(map: Map<String, Any>?): UIThing? {
    if ( map == null ) return null
    return when ( map["Type"] ) {
        "Ribbon" -> make_Ribbon( map )
        "CirclePad_Analog" -> make_CirclePad_Analog( map )
        "CirclePad_Digital" -> make_CirclePad_Digital( map)
        "FireButtons" -> make_FireButtons( map )
        "Button" -> make_Button(map)
        "ButtonCluster" -> make_ButtonCluster(map)
        else -> null
    }
}

/**
 * Builds the eight layout slots independently, so a missing or unrecognized slot becomes null
 * without affecting the others.
 */
@Composable fun make_UIThings(uiLayout: Map<String, Any>) : UIThings {
    // Composed in this order; passed to UIThings in constructor order below
    val leftTop = make_UIThing( uiLayout["LeftTop"] as? Map<String, Any> )
    // as? checks only that the value is a Map. Its key and value types are erased at runtime and
    // are not checked.
    val rightTop = make_UIThing( uiLayout["RightTop"] as? Map<String, Any> )
    val leftBottom = make_UIThing( uiLayout["LeftBottom"] as? Map<String, Any> )
    val rightBottom = make_UIThing( uiLayout["RightBottom"] as? Map<String, Any> )
    val rightBottomSolo = make_UIThing( uiLayout["RightBottomSolo"] as? Map<String, Any> )
    val metapad = make_UIThing( uiLayout["Metapad"] as? Map<String, Any> )
    val midCol = make_UIThing( uiLayout["MidCol"] as? Map<String, Any> )
    val midRow = make_UIThing( uiLayout["MidRow"] as? Map<String, Any> )
    // The arguments are positional, so their order must follow the UIThings constructor: the
    // bottom slots come first and the top slots fourth and fifth. Swapping two arguments of the
    // same type would still compile but would put a control in the wrong slot.
    return UIThings(
        leftBottom,
        rightBottom,
        rightBottomSolo,
        leftTop,
        rightTop,
        metapad,
        midCol,
        midRow
    )
}

/**
 * Resolves a resource name of the given type to its id in this context's package. A null name
 * returns null, and getIdentifier's 0 for an unknown name is turned into null, so callers only
 * need a null check. For example, an unknown drawable name gives null, and make_Button then shows
 * no image.
 */
@Composable fun Context.resIdByName(resIdName: String?, resType: String): Int? {
    resIdName?.let {
        return resources.getIdentifier(it, resType, packageName).takeIf { id -> id != 0 }
    }
    return null
}
