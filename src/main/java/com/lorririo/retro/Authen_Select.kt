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

class Authen_Select : LifecycleLoggingActivity() {

    /**
     * Lets onActivityResult tell the anonymous sign-in result apart from any other.
     */
    private val kRequestCode_SignInAnonymously = 500

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful anonymous sign-in leaves this screen; a cancel, a failure or any other
        // request code keeps the choices shown.
        if(requestCode == kRequestCode_SignInAnonymously) {
            if(resultCode == Activity.RESULT_OK) {
                Activity_FrontDoor.sPopToFrontDoor(this)
                return
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val doGoogle: () -> Unit = {
            val i = Intent(this, Authen_Google::class.java)
            startActivity(i)
        }

        val doEmail: () -> Unit = {
            val i = Intent(this, Authen_Email_Check::class.java)
            startActivity(i)
        }

        val doAnon: () -> Unit = {
            val i = Intent(this, Authen_Anon_Signin_Running::class.java)
            startActivityForResult(i, kRequestCode_SignInAnonymously)
        }

        setContent {

            val defaultFocusRequester = remember { FocusRequester() }
            // Handed to the first button only; cleared once it has been used
            var availableFocusRequester : FocusRequester? = defaultFocusRequester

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
            availableFocusRequester = null
            // Uses the same email flow as "Sign Up Free"; it never takes the focus requester, and
            // its placeholder icon is hidden.
            buttonDescriptions.add(
                ButtonDescription(
                    "Log In",
                    painterResource(R.drawable.empty_vector),
                    showIcon = false,
                    onClick = doEmail)
            )

            // Internal builds only: clears the walk-through suppression and returns to the front door
            val onClickWhatIsArgon : (() -> Unit)? = if(Utils.sIsInternalBuild()) { remember(this) {
                {
                    // apply() is called before leaving so the cleared flag is already in the
                    // shared preferences when the front door reads them.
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

            // Keyed on Unit, so this runs once per composition entry, not on every recomposition.
            LaunchedEffect(key1 = Unit) {
                if(Utils.sUseLeanbackUI()) {
                    // Always true by this point, because "Sign Up Free" is always added and clears
                    // it, so on leanback the first button always gets focus.
                    if(availableFocusRequester == null) {
                        try {
                            // This can throw if the requester is not yet attached to a laid-out
                            // button, so the failure is logged and focus is left alone.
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
