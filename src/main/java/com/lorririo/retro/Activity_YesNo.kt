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

class Activity_YesNo : LifecycleLoggingActivity() {

    companion object {
        @JvmStatic
        fun sMakeIntent(parent: Activity, question: String): Intent = sMakeIntent(parent, question, null, null as String?, null as String?)
        @JvmStatic
        fun sMakeIntent(parent: Activity, question: String, labelYes: String): Intent = sMakeIntent(parent, question, null, labelYes, null as String?)

        @JvmStatic
        @JvmOverloads
        fun sMakeIntent(
            parent: Activity, question: String?, description: String?, labelYes: String?, labelNo: String?, aDefaultYes: Boolean = true
        ): Intent = Intent(parent, Activity_YesNo::class.java).apply {
            putExtra("Description", description)
            putExtra("Question", question)
            putExtra("Yes", labelYes)
            putExtra("No", labelNo)
            putExtra("DefaultYes", aDefaultYes)
        }

        /**
         * Custom codes sit apart from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell
         * a back press (RESULT_CANCELED) from an answer.
         */
        const val kReturnCode_No = 100
        const val kReturnCode_Yes = 101
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A transparent window background lets the parent activity show behind the dialog content.
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
        fun doYes() { setResult(kReturnCode_Yes); finish() }
        fun doNo() { setResult(kReturnCode_No); finish() }
        setContent {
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
                // Runs once when the content first composes. requestFocus throws if the requester
                // is not yet attached, and that is caught so the dialog does not crash.
                LaunchedEffect(Unit) { try { focusRequester.requestFocus() } catch (e: Exception) { e.printStackTrace() } }
            }
        }
    }
}
