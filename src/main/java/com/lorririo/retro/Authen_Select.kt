/*
 * Shows the screen where the user picks a sign-in route. The activity builds a list of
 * ButtonDescription entries for the routes the current build and device allow, then hands it to
 * DrawLogin, which arranges a logo, a joystick-and-tagline panel and a stack of stadium buttons
 * according to the screen posture. Each button click starts another activity; only the anonymous
 * route is started for a result, and a successful result leads to
 * Activity_FrontDoor.sPopToFrontDoor. The first button receives a remembered FocusRequester that a
 * launched effect focuses when the leanback UI is in use. Sizes come from layout weights and an
 * aspect ratio derived from the button count, and the previews render the same layout with sample
 * buttons.
 */
package com.lorririo.retro

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.painterResource
import com.lorririo.common.CommonUtils
import com.lorririo.common.LifecycleLoggingActivity
import com.lorririo.retro.argonui.ArgonWrapper
import com.lorririo.retro.argonui.ButtonDescription
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.lorririo.common.AutoSizeText
import com.lorririo.common.DisplayDuration
import com.lorririo.common.FormFactor
import com.lorririo.common.LocalScreenConfiguration
import com.lorririo.common.TextSegment
import com.lorririo.common.aspectRatioWithBounds
import com.lorririo.retro.argonui.Button_Stadium
import com.lorririo.retro.argonui.LayoutInfo
import com.lorririo.retro.argonui.LocalLayoutInfo
import com.lorririo.retro.argonui.kTextStyle
import com.lorririo.retro.argonui.kThin
import com.lorririo.retro.argonui.withArgonGradient
import com.lorririo.retro.argonui.withArgonGradientBottom
import com.lorririo.retro.argonui.withArgonGradientRight
import com.lorririo.retro.theming.color_ButtonBorder
import kotlin.math.max

/**
 * Activity that owns the click handlers, builds the button list on each composition and reacts to
 * the result of the anonymous sign-in flow.
 */
class Authen_Select : LifecycleLoggingActivity() {

    /**
     * Request code matched in onActivityResult to recognise the anonymous sign-in result; it only
     * has to differ from any other request code this activity uses.
     */
    private val kRequestCode_SignInAnonymously = 500

    /**
     * Only a RESULT_OK result for the anonymous request leaves this screen; a cancelled or failed
     * result, or any other request code, keeps the user here to choose again.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == kRequestCode_SignInAnonymously) {
            if(resultCode == Activity.RESULT_OK) {
                Activity_FrontDoor.sPopToFrontDoor(this)
                return
            }
        }
    }

    /**
     * The three launch lambdas are created once here, outside setContent, so recompositions reuse
     * them and each click only builds and starts an Intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val doGoogle: () -> Unit = {
            val i = Intent(this, Authen_Google::class.java)
            startActivity(i)
        }

        // Both "Sign Up Free" and "Log In" use this lambda, so both open Authen_Email_Check.
        val doEmail: () -> Unit = {
            val i = Intent(this, Authen_Email_Check::class.java)
            startActivity(i)
        }

        // Started for a result, unlike the other routes, so that onActivityResult can react when
        // anonymous sign-in succeeds.
        val doAnon: () -> Unit = {
            val i = Intent(this, Authen_Anon_Signin_Running::class.java)
            startActivityForResult(i, kRequestCode_SignInAnonymously)
        }

        setContent {

            // remember keeps the same FocusRequester across recompositions, so the instance the
            // LaunchedEffect focuses is the one attached to the first button.
            val defaultFocusRequester = remember { FocusRequester() }
            // Handed to the first button only; cleared once it has been used
            var availableFocusRequester : FocusRequester? = defaultFocusRequester

            // Buttons are added in a fixed order: Guest (internal builds only), Google (only when
            // Play services are available), Sign Up Free, Log In. The focus requester goes to
            // whichever of the first three is added first and is cleared after each add. For
            // example, a non-internal build with Play services gives it to Google, and a
            // non-internal build without them gives it to Sign Up Free.
            val buttonDescriptions = mutableListOf<ButtonDescription>()
            if(Utils.sIsInternalBuild()) {
                buttonDescriptions.add(
                    ButtonDescription(
                        "Guest",
                        painterResource(R.drawable.ic_person_outline_white_24dp),
                        onClick = doAnon,
                        focusRequester = availableFocusRequester))
                availableFocusRequester = null
            }
            if(CommonUtils.sIsGooglePlayServicesAvailable()) {
                buttonDescriptions.add(
                    ButtonDescription(
                        "Continue With Google",
                        painterResource(R.drawable.authen_select_google),
                        onClick = doGoogle,
                        focusRequester = availableFocusRequester)
                )
                availableFocusRequester = null
            }
            buttonDescriptions.add(
                ButtonDescription(
                    "Sign Up Free",
                    painterResource(R.drawable.authen_select_email),
                    onClick = doEmail,
                    focusRequester = availableFocusRequester)
            )
            // From here on the requester is always null, so "Log In" never takes focus by default.
            availableFocusRequester = null
            buttonDescriptions.add(
                ButtonDescription(
                    "Log In",
                    painterResource(R.drawable.empty_vector),
                    ignorePainter = true,
                    onClick = doEmail)
            )

            // Internal builds only: clears the walk-through suppression and returns to the front door
            val onClickWhatIsArgon : (() -> Unit)? = if(Utils.sIsInternalBuild()) { remember(this) {
                {
                    // apply updates the in-memory preferences at once and writes to disk
                    // asynchronously, so the new value is visible to code reading the preferences
                    // after the pop.
                    App.sGetPrefs().edit().putBoolean("WalkThrough_Suppress", false).apply()
                    Activity_FrontDoor.sPopToFrontDoor(this)
                }
              }
            } else {
                null
            }

            ArgonWrapper {
                DrawLogin(
                    Modifier,
                    buttonDescriptions,
                    onClickWhatIsArgon
                )
            }

            // Keyed on Unit, the effect runs once when this composition first enters, after the
            // buttons have been composed and the requester attached to the first one.
            LaunchedEffect(key1 = Unit) {
                if(Utils.sUseLeanbackUI()) {
                    // The requester has been handed to a button once availableFocusRequester is
                    // null, which is the case by the time the effect runs.
                    if(availableFocusRequester == null) {
                        try {
                            // requestFocus throws when the requester is not attached to any
                            // composed node; the catch logs the stack trace and leaves focus where
                            // it is.
                            defaultFocusRequester.requestFocus()
                        } catch (e : Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }
}

private const val TAG = "authen"

/**
 * Used as the text color of both tagline segments.
 */
private val kColorEdge = color_ButtonBorder
private val colorARGON = Color(0)
private val colorButtons = Color(0)
private val colorStickGetFreeAccess = Color(0)
private val colorStick = Color(0)
private val colorGetFreeAccess = Color(0)

/**
 * Picks a layout from the screen posture. Book and BookSquat place two panes at the top start and
 * top end; Laptop and LaptopSkinny place them at the top centre and bottom centre. Portrait and
 * Landscape split a single gradient column by weights. Any other posture draws nothing inside the
 * outer box.
 */
@Composable
fun DrawLogin(
    modifier: Modifier = Modifier,
    buttonDescriptions: List<ButtonDescription> = emptyList(),
    onClickArgon: (() -> Unit)? = null
) {
    Box(modifier = modifier) {
        val screenConfig = LocalScreenConfiguration.current

        when (screenConfig.devicePosture) {
            FormFactor.Book, FormFactor.BookSquat -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // requiredSize imposes the configured width and height even against the
                    // parent's constraints, so the align call decides which side of the full-size
                    // box each pane occupies.
                    Box(
                        modifier = Modifier
                            .requiredSize(width = screenConfig.width, height = screenConfig.height)
                            .withArgonGradient()
                            .padding(kThin())
                            .align(Alignment.TopStart),
                        contentAlignment = Alignment.Center
                    ) {
                        Draw_ArgonSpaced(
                            onClickArgon = onClickArgon
                        )
                    }

                    Box(
                        modifier = Modifier
                            .requiredSize(width = screenConfig.width, height = screenConfig.height)
                            .withArgonGradientRight()
                            .padding(kThin())
                            .align(Alignment.TopEnd),
                        contentAlignment = Alignment.Center,
                    ) {

                        // BookSquat puts the joystick panel beside the buttons; Book stacks them.
                        if (screenConfig.devicePosture == FormFactor.BookSquat) {
                            Draw_Landscape_StickGetFreeAccessButtons(
                                buttonDescriptions = buttonDescriptions
                            )
                        } else {
                            Draw_Portrait_StickGetFreeAccessButtons(
                                buttonDescriptions = buttonDescriptions
                            )
                        }
                    }
                }
            }
            FormFactor.Laptop, FormFactor.LaptopSkinny -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    Box(
                        modifier = Modifier
                            .requiredSize(width = screenConfig.width, height = screenConfig.height)
                            .withArgonGradient()
                            .padding(kThin())
                            .align(Alignment.TopCenter),
                        contentAlignment = Alignment.Center
                    ) {
                        Draw_ArgonSpaced(
                            onClickArgon = onClickArgon
                        )
                    }

                    Box(
                        modifier = Modifier
                            .requiredSize(width = screenConfig.width, height = screenConfig.height)
                            .withArgonGradientBottom()
                            .padding(kThin())
                            .align(Alignment.BottomCenter),
                        contentAlignment = Alignment.Center,
                    ) {

                        // Laptop puts the joystick panel beside the buttons; LaptopSkinny stacks
                        // them.
                        if (screenConfig.devicePosture == FormFactor.Laptop) {
                            Draw_Landscape_StickGetFreeAccessButtons(
                                buttonDescriptions = buttonDescriptions
                            )
                        } else {
                            Draw_Portrait_StickGetFreeAccessButtons(
                                buttonDescriptions = buttonDescriptions
                            )
                        }
                    }
                }
            }
            FormFactor.Portrait -> {
                Column(
                    Modifier
                        .fillMaxSize()
                        .withArgonGradient()
                        .padding(kThin()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Weights 3, 8 and 4 out of 15 split the height. On a 750 dp column this gives
                    // the logo 150 dp, the joystick panel 400 dp and the buttons 200 dp.
                    Draw_ArgonSpaced(
                        modifier = Modifier.weight(3f),
                        onClickArgon = onClickArgon
                    )

                    Draw_StickGetFreeAccess(
                        modifier = Modifier.weight(8f)
                    )

                    Draw_Buttons(
                        modifier = Modifier.weight(4f),
                        buttonDescriptions = buttonDescriptions
                    )
                }
            }
            FormFactor.Landscape -> {
                Column(
                    Modifier
                        .fillMaxSize()
                        .withArgonGradient()
                        .padding(kThin()),
                    verticalArrangement = Arrangement.SpaceAround,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Logo, spacer and row take 1.1, 0.2 and 4 out of 5.3, so the side-by-side row
                    // gets about 75% of the height.
                    Draw_ArgonSpaced(
                        modifier = Modifier.weight(1.1f),
                        onClickArgon = onClickArgon
                    )

                    Spacer(modifier = Modifier.weight(.2f))

                    Row(
                        modifier = Modifier.weight(4f),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Draw_StickGetFreeAccess(
                            modifier = Modifier.weight(1f)
                        )

                        Draw_Buttons(
                            modifier = Modifier.weight(1f),
                            buttonDescriptions = buttonDescriptions
                        )
                    }
                }
            }
            else -> {
                // NOP
            }
        }
    }
}

// ARGON Row (with Icon)

@Composable
private fun Draw_ARGON(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // The image is drawn with a null content description; Role.Button describes it to
    // accessibility services only while it is clickable.
    Image(
        imageVector = ImageVector.vectorResource(id = R.drawable.logo_argon_gradient),
        contentDescription = null,
        modifier = modifier
            .clickable(
                enabled = onClick != null,
                role = Role.Button,
                onClick = onClick ?: {}
            )
    )
}

/**
 * Centres the logo horizontally with 1:18:1 weights, so the logo gets 90% of the row width; a 400
 * dp row gives 20 dp on each side and 360 dp for the logo.
 */
@Composable
private fun Draw_ArgonSpaced(
    modifier: Modifier = Modifier,
    onClickArgon: (() -> Unit)? = null
) {
    Row(
        modifier = modifier
            .background(color = colorARGON),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Spacer(modifier = Modifier.weight(1f))

        Draw_ARGON(
            modifier = Modifier.weight(18f),
            onClick = onClickArgon
        )

        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * Draws the buttons in a column whose shape is 85 units wide and 10 units tall per button plus 2
 * units per gap, with the button and spacer weights using the same units so each button keeps that
 * share of the height.
 */
@Composable
fun Draw_Buttons(
    modifier: Modifier = Modifier,
    buttonDescriptions: List<ButtonDescription> = emptyList()
) {
    val buttonBorderThickness = LocalLayoutInfo.current.buttonBorderThickness()

    fun kButtonHeight() = 10f
    fun kSpacingHeight() = 2f

    Column(
        modifier = modifier
            .aspectRatioWithBounds(
                (85f) / (buttonDescriptions.size * kButtonHeight() + max(0, buttonDescriptions.size - 1) * kSpacingHeight()),
                false
            )
            .background(color = colorButtons),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Modifier chains are immutable values, so this single chain can be passed to every
        // button.
        val buttonModifier = Modifier
            .fillMaxWidth()
            .weight(kButtonHeight())
        val spacerModifier = Modifier.weight(kSpacingHeight())
        // Puts a spacer only between buttons, giving n buttons n-1 gaps, which matches the gap
        // count used in the aspect ratio.
        var beforeFirst = true

        for(bd in buttonDescriptions) {
            if (!beforeFirst) {
                Spacer(modifier = spacerModifier)
            }

            Button_Stadium(
                modifier = buttonModifier,
                text = bd.text,
                maxLines = 1,
                onClick = bd.onClick,
                borderThickness = buttonBorderThickness,
                painter = bd.painter,
                ignorePainter = bd.ignorePainter,
                drawBorder = bd.drawBorder,
                focusRequester = bd.focusRequester

            )

            beforeFirst = false
        }
    }
}

// StickGetFreeAccessButtons

@Composable
private fun Draw_Landscape_StickGetFreeAccessButtons(
    modifier: Modifier = Modifier,
    buttonDescriptions: List<ButtonDescription> = emptyList()
) {
    // Splits the pane's width equally between the joystick panel and the buttons.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Draw_StickGetFreeAccess(
            modifier = Modifier.weight(1f)
        )

        Draw_Buttons(
            modifier = Modifier.weight(1f),
            buttonDescriptions = buttonDescriptions
        )
    }
}

@Composable
private fun Draw_Portrait_StickGetFreeAccessButtons(
    modifier: Modifier = Modifier,
    buttonDescriptions: List<ButtonDescription> = emptyList()
) {
    // Stacks the joystick panel over the buttons, each taking half of the column height.
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Draw_StickGetFreeAccess(
            modifier = Modifier.weight(1f)
        )

        Draw_Buttons(
            modifier = Modifier.weight(1f),
            buttonDescriptions = buttonDescriptions
        )
    }
}

// Single Stick

@Composable private fun Draw_Stick(
    modifier: Modifier
) {
    // Draws the joystick artwork over the colorStick background; the caller sets its size through
    // the modifier.
    Image(
        imageVector = ImageVector.vectorResource(id = R.drawable.argon_joystick_in_circle),
        contentDescription = null,
        modifier = modifier
            .background(color = colorStick)
    )
}

/**
 * Uses 1:8:1 horizontal weights, so the panel gets 80% of the width. Its column gives equal halves
 * to the joystick row and to the text.
 */
@Composable
private fun Draw_StickGetFreeAccess(
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        Spacer(modifier = Modifier.weight(1f))

        Column(
            modifier = Modifier
                .weight(8f)
                .background(color = colorStickGetFreeAccess),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            // Bottom alignment sets the joystick against the text below it, and 1:3:1 weights give
            // it 60% of the row width.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.Start,
            ) {
                Spacer(modifier = Modifier.weight(1f))

                Draw_Stick(
                    modifier = Modifier.weight(3f)
                )

                Spacer(modifier = Modifier.weight(1f))

            }

            Box(
                modifier = Modifier
                    .weight(1f),
                contentAlignment = Alignment.TopCenter
            ) {
                val textStyle = kTextStyle().copy(textAlign = TextAlign.Center)

                // Both segments are limited to two lines; the second passes a weight of .6f, while
                // the first keeps the default.
                AutoSizeText(
                    modifier = Modifier
                        .background(color = colorStick),
                    entries = listOf(
                        TextSegment(
                            text = "Get Free Access to\nHundreds of Games!",
                            style = textStyle,
                            maxLines = 2,
                            color = kColorEdge
                        ),
                        TextSegment(
                            text = "We don't sell your personal data\nand are 100% ad-free.",
                            style = textStyle,
                            weight = .6f,
                            maxLines = 2,
                            color = kColorEdge
                        )
                    )
                )
            }
        }

        Spacer(modifier = Modifier.weight(1f))
    }
}

@Suppress("VisibleForTests")
@Preview(
    name = "Buttons",
    showSystemUi = false,
    showBackground = false,
    backgroundColor = 0x00000000
)
/**
 * Provides a LayoutInfo because Button_Stadium's border thickness is read from LocalLayoutInfo,
 * which would otherwise come from the app wrapper.
 */
@Composable
private fun Preview_Button() {
    CompositionLocalProvider(
        LocalLayoutInfo provides LayoutInfo(957.dp, 610.dp)
    ) {
        val buttonBorderThickness: Dp = LocalLayoutInfo.current.buttonBorderThickness()
        // The fixed 400 by 75 dp size previews one button without the column's weights or aspect
        // ratio.
        Button_Stadium(
            modifier = Modifier.requiredSize(400.dp, 75.dp),
            painter = painterResource(R.drawable.argon_joystick_in_circle),
            borderThickness = buttonBorderThickness,
            text = "Continue With Google",
            maxLines = 1
        )
    }
}

@Suppress("VisibleForTests")
@Preview(
    name = "Login",
    showSystemUi = true,
    showBackground = false,
    backgroundColor = 0xFFFFFFFF
)
@Composable
private fun Preview_Login() {
    pDrawLoginWithButtons()
}

@Preview(
    name = "LoginFolded",
    showSystemUi = true,
    showBackground = true,
    backgroundColor = 0xFFFFFFFF
)
/**
 * Differs from Preview_Login only in passing DisplayDuration.Long through to ArgonWrapper.
 */
@Composable
private fun Preview_Login_Fold() {
    pDrawLoginWithButtons(DisplayDuration.Long)
}

/**
 * Builds four sample buttons with no click handler or focus requester, so the previews exercise
 * the four-button ratio of 85/46 without launching anything.
 */
@Composable
private fun pDrawLoginWithButtons(
    eFakeFoldParallelTo: DisplayDuration = DisplayDuration.None
) {
    val buttons = listOf(
        ButtonDescription(text = "Continue With Google",
            painter = painterResource(R.drawable.authen_select_google),
            ignorePainter = true),
        ButtonDescription(text = "Continue With Amazon",
            painter = painterResource(R.drawable.authen_select_amazon),
            ignorePainter = true),
        ButtonDescription(text = "Continue With Facebook",
            painter = painterResource(R.drawable.authen_select_facebook),
            ignorePainter = true),
        ButtonDescription(text = "Log In",
            painter = painterResource(R.drawable.empty_vector),
            drawBorder = false),
    )

    ArgonWrapper(eFakeFoldParallelTo) {
        DrawLogin(
            modifier = Modifier.fillMaxSize(),
            buttonDescriptions = buttons
        )
    }
}
