/*
 * Shows a yes/no question as its own activity and reports the answer through the activity result
 * code. Callers build the launch intent with sMakeIntent, which stores the question, description,
 * button labels and default choice as extras. onCreate reads them back and renders Show_YesNo
 * inside ArgonWrapper. A button click sets kReturnCode_Yes or kReturnCode_No and finishes the
 * activity. One remembered FocusRequester is given to the default button, and focus is requested
 * on it once after the first composition.
 */
package com.lorririo.retro

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.lorririo.common.LifecycleLoggingActivity
import com.lorririo.retro.argonui.ArgonWrapper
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.lorririo.retro.argonui.Button_Stadium
import com.lorririo.retro.argonui.LocalLayoutInfo
import com.lorririo.retro.argonui.withArgonGradientRounded
import com.lorririo.retro.theming.color_ButtonBorder

class Activity_YesNo : LifecycleLoggingActivity() {

    companion object {
        @JvmStatic
        fun sMakeIntent(parent: Activity, question: String): Intent = sMakeIntent(parent, question, null, null as String?, null as String?)
        /**
         * Leaves the description and labelNo null, so only a yes button is drawn.
         */
        @JvmStatic
        fun sMakeIntent(parent: Activity, question: String, labelYes: String): Intent = sMakeIntent(parent, question, null, labelYes, null as String?)

        @JvmStatic
        @JvmOverloads
        fun sMakeIntent(
            parent: Activity, question: String?, description: String?, labelYes: String?, labelNo: String?, defaultYes: Boolean = true
        ): Intent = Intent(parent, Activity_YesNo::class.java).apply {
            putExtra("Description", description)
            putExtra("Question", question)
            putExtra("Yes", labelYes)
            putExtra("No", labelNo)
            putExtra("DefaultYes", defaultYes)
        }

        /**
         * Callers compare resultCode against these values, not RESULT_OK. Leaving with back,
         * without setResult, gives RESULT_CANCELED instead.
         */
        const val kReturnCode_No = 100
        const val kReturnCode_Yes = 101
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the window from filling the area around the rounded dialog box with its own
        // background.
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
        // setResult runs before finish so the code is set when the activity ends and is handed
        // back to the caller.
        fun doYes() { setResult(kReturnCode_Yes); finish() }
        fun doNo() { setResult(kReturnCode_No); finish() }
        setContent {
            // remember keeps the same FocusRequester across recompositions, so the one attached to
            // a button is the one that is asked for focus.
            val focusRequester = remember { FocusRequester() }
            intent.apply {
                val labelYes = getStringExtra("Yes")
                val labelNo = getStringExtra("No")

                // A button is only offered when its label was supplied
                ArgonWrapper {
                    Show_YesNo(
                        getStringExtra("Question"),
                        getStringExtra("Description"),
                        labelYes,
                        labelNo,
                        if (labelYes != null) { { doYes() } } else null,
                        if (labelNo != null) { { doNo() } } else null,
                        getBooleanExtra("DefaultYes", true),
                        focusRequester,
                    )
                }
                // LaunchedEffect(Unit) runs once, after the buttons have attached the requester.
                // requestFocus throws if no node carries it, for example when both labels are
                // null; the catch keeps that from crashing the dialog.
                LaunchedEffect(Unit) { try { focusRequester.requestFocus() } catch (e: Exception) { e.printStackTrace() } }
            }
        }
    }
}

/**
 * Preview canvas size, in dp.
 */
private const val theWidthInt = 610
private const val theHeightInt = 957

@Preview(
    widthDp = theWidthInt,
    heightDp = theHeightInt,
)
@Composable
private fun Preview_YesNo() {
    ArgonWrapper {
        // Passes a null focus requester, so neither button in the preview is tied to focus
        // handling.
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

/**
 * Draws the question and description centred above a row of up to two fixed-size buttons. A button
 * appears only when its label is non-null, and its click runs the matching callback.
 */
@Composable
fun Show_YesNo(
    question: String?,
    description: String?,
    labelYes: String?,
    labelNo: String?,
    doYes: (() -> Unit)?,
    doNo: (() -> Unit)?,
    defaultYes: Boolean,
    focusRequester: FocusRequester?
) {
    val buttonHeight = 36.dp
    val padding = 12.dp
    val buttonWidth = 120.dp

    val winBorder = LocalLayoutInfo.current.windowBorderThickness();
    val winRadius = LocalLayoutInfo.current.windowRoundedRadius();

    // The order of modifiers matters. The border colour is painted with the full radius, then
    // padded inward by the border thickness so a ring of it shows. The gradient then uses radius
    // minus thickness so the inner corners follow the outer ones; with a 16dp radius and 2dp
    // border it would use 14dp. The minimum width of 240dp fits both buttons.
    Box(
        modifier = Modifier
            .requiredWidthIn(min = buttonWidth * 2)
            .background(color_ButtonBorder, RoundedCornerShape(winRadius))
            .padding(winBorder)
            .withArgonGradientRounded(roundedRadius = winRadius - winBorder)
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
            // Two 12dp spacers give a 24dp gap, added only when some text sits above the buttons.
            if (question != null || description != null) {
                Spacer(Modifier.size(padding))
                Spacer(Modifier.size(padding))
            }
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Each button is 120 by 36dp, and a label may wrap to two lines.
                val mod = Modifier.size(width = buttonWidth, height = buttonHeight)
                // Only the default button (or the single one shown) gets the focus requester
                if (labelNo != null)
                    // The no button sits left of yes. It gets the requester unless yes is the
                    // default and is shown; if only no is shown, it gets focus even when
                    // defaultYes is true.
                    Button_Stadium(
                        mod,
                        text = labelNo,
                        maxLines = 2,
                        onClick = doNo,
                        focusRequester = if (defaultYes && labelYes != null) null else focusRequester,
                    )
                if (labelYes != null) {
                    if (labelNo != null) {
                        // The 12dp gap is added only when both buttons are shown.
                        Spacer(Modifier.size(padding))
                    }
                    Button_Stadium(
                        mod,
                        text = labelYes,
                        maxLines = 2,
                        onClick = doYes,
                        focusRequester = if (!defaultYes && labelNo != null) null else focusRequester,
                    )
                }
            }
        }
    }
}
