package com.lorririo.retro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.lorririo.retro.argonui.ArgonWrapper
import com.lorririo.retro.argonui.Button_Stadium
import com.lorririo.retro.argonui.LocalLayoutInfo
import com.lorririo.retro.argonui.withArgonGradientRounded
import com.lorririo.retro.theming.color_ButtonBorder

private const val theWidthInt = 610
private const val theHeightInt = 957

@Preview(
    widthDp = theWidthInt,
    heightDp = theHeightInt,
)
@Composable
private fun Preview_YesNo() {
    ArgonWrapper {
        Show_YesNo(
            "Are you sure you want to delete this thing?",
            "This is some extra text about why you should be sure you want to delete this thing.",
            "Yes",
            "No",
            {},
            {},
            false,
            null
        )
    }
}

@Composable
private fun Show_YesNo(
    question: String?,
    description: String?,
    labelYes: String?,
    labelNo: String?,
    doYes: () -> Unit,
    doNo: () -> Unit,
    defaultYes: Boolean,
    focusRequester: FocusRequester?
) {
    val buttonHeight = 36.dp
    val padding = 12.dp
    val buttonWidth = 120.dp

    val winBorder = LocalLayoutInfo.current.windowBorderThickness();
    val winRadius = LocalLayoutInfo.current.windowRoundedRadius();

    // Modifier order draws the border colour first, insets by the border thickness, then paints
    // the gradient inside. The inner radius is reduced by that thickness so both curves stay
    // concentric; a radius of 16 with a border of 2 gives 14.
    Box(
        modifier = Modifier
            .requiredWidthIn(min = buttonWidth * 2)
            .background(color_ButtonBorder, RoundedCornerShape(winRadius))
            .padding(winBorder)
            .withArgonGradientRounded(radius = winRadius - winBorder)
            .padding(horizontal = padding * 3, vertical = padding),

        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (question != null) {
                Text(question, style = MaterialTheme.typography.h6.copy(textAlign = TextAlign.Center))
            }
            if (description != null) {
                Text(
                    description,
                    style = MaterialTheme.typography.subtitle1.copy(textAlign = TextAlign.Center)
                )
            }
            // The 24dp gap before the buttons is only added when some text is shown above them, so
            // a button-only dialog has no empty space at its top.
            if (question != null || description != null) {
                Spacer(Modifier.size(padding))
                Spacer(Modifier.size(padding))
            }
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                val mod = Modifier.size(width = buttonWidth, height = buttonHeight)
                // Only the default button (or the single one shown) gets the focus requester
                if (labelNo != null)
                    // No sits on the left and takes the requester unless Yes is the default and is
                    // also shown.
                    Button_Stadium(
                        mod,
                        label = labelNo,
                        maxLines = 2,
                        onClick = doNo,
                        initiallyFocused = if (defaultYes && labelYes != null) null else focusRequester,
                    )
                if (labelYes != null) {
                    // The gap is only needed when two buttons sit side by side.
                    if (labelNo != null) {
                        Spacer(Modifier.size(padding))
                    }
                    // Yes takes the requester when it is the default or when No is absent. With
                    // both labels null, no button gets it.
                    Button_Stadium(
                        mod,
                        label = labelYes,
                        maxLines = 2,
                        onClick = doYes,
                        initiallyFocused = if (!defaultYes && labelNo != null) null else focusRequester,
                    )
                }
            }
        }
    }
}
