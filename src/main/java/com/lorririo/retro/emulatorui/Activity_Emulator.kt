/*
 * The view model keeps the engine alive across re-creation, so this screen holds only Compose
 * state drawn from it: the engine's UI layout, the metapad's toggle values and whether the metapad
 * is open. Input reaches the engine three ways: hardware keys through kKeyCodes and pControl,
 * joystick motion through onGenericMotionEvent, and on-screen controls through the callbacks given
 * to DrawDisplayInfo. A game must run before pShowGame reads its layout and toggles. Resume,
 * pause, keys and joystick motion reach the view model only while an engine exists.
 */
package com.lorririo.retro.emulatorui

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.ViewModelProvider
import com.lorririo.common.LifecycleLoggingActivity
import com.lorririo.common.booleanLiveData
import com.lorririo.common.stringLiveData
import com.lorririo.retro.Activity_YesNo
import com.lorririo.retro.App
import com.lorririo.retro.CloudSaver
import com.lorririo.retro.EControlCode
import com.lorririo.retro.Utils
import com.lorririo.retro.ViewModel_EmuInst
import com.lorririo.retro.argonui.ArgonWrapper

/**
 * The emulator screen (started by Utils.sRunGame): runs the game of GAME_ID, from GAME_SAVE_DATA_PATH when
 * given, shows its frames with the platform's on-screen controls, and passes controls, keys and gamepad
 * sticks on to the engine. The engine runs while the screen is resumed; leaving the screen saves the game.
 */
class Activity_Emulator : LifecycleLoggingActivity() {
    /**
     * Set first in onCreate; every other method relies on it.
     */
    private lateinit var fViewModel: ViewModel_EmuInst
    /**
     * The id the pause save is filed under; only pShowGame sets it.
     */
    private var fGameId: String? = null
    private var fUiLayout by mutableStateOf<Map<String, Any>>(emptyMap())
    private var fToggleValues by mutableStateOf<Map<String, Boolean>>(emptyMap())
    /**
     * Decides where hardware keys go and which requester gets default focus, and travels to the
     * display as the MetapadActive toggle.
     */
    private var fMetapadActive by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fViewModel = ViewModelProvider(this)[ViewModel_EmuInst::class.java]
        // The view model outlives a re-created screen, and its game with it.
        if (fViewModel.hasEmuInst()) pShowGame(intent) else pRunGame(intent)
        val prefs = App.sGetPrefs()
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        setContent {
            ArgonWrapper {
                val frame by fViewModel.getDisplayData_LD().observeAsState()
                // These two prefs are observed, so changing them redraws the controls at once; the
                // others are read only when used.
                val onscreenControls by remember { prefs.stringLiveData("PrefsKey_OnscreenControls", "Auto") }.observeAsState()
                val southpaw by remember { prefs.booleanLiveData("PrefsKey_Southpaw", false) }.observeAsState()
                val metapadFocusRequester = remember { FocusRequester() }
                val topFocusRequester = remember { FocusRequester() }
                DrawDisplayInfo(
                    modifier = Modifier.fillMaxSize(),
                    uiLayout = fUiLayout,
                    displayInfo = frame?.let {
                        // Read each time a frame arrives, so a change to these prefs shows at the
                        // next frame without being observed.
                        DisplayInfo(it, prefs.getBoolean("PrefsKey_VectrexColorization", true), prefs.getBoolean("PrefsKey_VectrexBloom", true))
                    },
                    toggleValues = fToggleValues + ("MetapadActive" to fMetapadActive),
                    emulatorColors = EmulatorColors(),
                    controlMetrics = ControlMetrics(),
                    doHaptic = {
                        if (prefs.getBoolean("PrefsKey_Haptic", true))
                            window.decorView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    },
                    doClickSound = { spPlaySoundEffect(audioManager, AudioManager.FX_KEY_CLICK) },
                    doStick = { stick, x, y -> fViewModel.getEmuInst().stickChangeXY(stick, x, y) },
                    doUIEvent = null,
                    doControlCode = ::pControl,
                    doToggle = ::pToggle,
                    // The metapad takes focus while it is open.
                    defaultFocusRequester = if (fMetapadActive) metapadFocusRequester else null,
                    topFocusRequester = topFocusRequester,
                    southpaw = southpaw == true,
                    isLeanback = Utils.sUseLeanbackUI(this),
                    onscreenControls = onscreenControls ?: "Auto",
                    startedByTouch = intent.getBooleanExtra("STARTED_BY_TOUCH", false),
                    hasExternalController = spHasExternalController()
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored first, so code that reads intent later, such as STARTED_BY_TOUCH at the next
        // composition, sees the new extras. The new game runs even when an engine is already
        // present.
        setIntent(intent)
        pRunGame(intent)
    }

    override fun onResume() {
        super.onResume()
        Utils.sHideSystemUI(this)
        if (fViewModel.hasEmuInst()) fViewModel.doResume()
    }

    /**
     * Leaving the game pauses it and saves it, with a screenshot of its last frame.
     */
    override fun onPause() {
        if (fViewModel.hasEmuInst()) {
            // Paused before the save data and screenshot are read, so the engine stands still
            // while they are taken.
            fViewModel.doPause()
            CloudSaver.sGet().saveGame(fGameId, fViewModel.getEmuInst().getSaveData(fViewModel.getScreenshotPNG()))
        }
        super.onPause()
    }

    /**
     * A gamepad's or keyboard's keys play as the on-screen controls do, except while the metapad is open:
     * then they move the focus over it.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val code = kKeyCodes[event.keyCode]
        // Four cases go to the platform: an unmapped key, any key but the metapad toggle while the
        // metapad is open, no engine, and synthesized key events.
        if (code == null || (fMetapadActive && code != EControlCode.MetapadToggle) || !fViewModel.hasEmuInst()
            || Utils.sIsSynthesizedKeyEvent(event))
            return super.dispatchKeyEvent(event)
        // Only the first event of a press counts and repeats are swallowed, so the engine sees one
        // down and one up; every action but ACTION_DOWN sends up.
        if (event.repeatCount == 0) pControl(code, event.action == KeyEvent.ACTION_DOWN)
        return true
    }

    /**
     * A gamepad's stick, or its hat, moves player 1's stick.
     */
    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        if (!event.isFromSource(InputDevice.SOURCE_JOYSTICK) || !fViewModel.hasEmuInst())
            return super.onGenericMotionEvent(event)
        // Stick and hat are added before clamping: a stick at 0.8 with the hat at 1 gives 1.8,
        // which is held at 1.
        val x = spGetCenteredAxisValue(event, MotionEvent.AXIS_X) + event.getAxisValue(MotionEvent.AXIS_HAT_X)
        val y = spGetCenteredAxisValue(event, MotionEvent.AXIS_Y) + event.getAxisValue(MotionEvent.AXIS_HAT_Y)
        fViewModel.getEmuInst().stickChangeXY(0, x.coerceIn(-1f, 1f), y.coerceIn(-1f, 1f))
        return true
    }

    /**
     * Runs the intent's game; an error text from the engine is shown to the player instead.
     */
    private fun pRunGame(intent: Intent) {
        val error = fViewModel.runGameId(intent.getStringExtra("GAME_ID"), intent.getStringExtra("GAME_SAVE_DATA_PATH"))
        if (error != null) {
            startActivity(Activity_YesNo.sMakeIntent(this, error, "OK"))
            // The message screen replaces this one, and pShowGame is skipped, so fGameId and the
            // layout keep their earlier values.
            finish()
            return
        }
        pShowGame(intent)
    }

    private fun pShowGame(intent: Intent) {
        fGameId = intent.getStringExtra("GAME_ID")
        fUiLayout = fViewModel.getEmuInst().getUiLayout()
        fMetapadActive = false
        // The layout's Metapad map names a SubType, whose listed switches are then read from the
        // engine; the second entry of kMetapadSwitches reads two. A missing or unknown SubType
        // gives an empty set, and no toggles are read.
        pReadToggles(kMetapadSwitches[(fUiLayout["Metapad"] as? Map<*, *>)?.get("SubType")].orEmpty())
    }

    /**
     * The screen's own controls (back, metapad, reset) act here; every other control goes to the engine.
     */
    private fun pControl(code: EControlCode, isDown: Boolean) {
        when (code) {
            // Back acts only on release and the metapad toggle only on press, so one press acts
            // once.
            EControlCode.AndroidBack -> if (!isDown) onBackPressedDispatcher.onBackPressed()
            EControlCode.MetapadToggle -> if (isDown) fMetapadActive = !fMetapadActive
            EControlCode.Reset -> if (isDown) {
                // A soft reset when the engine offers one, else a hard one. The shown toggles are
                // read back afterwards, since the reset may change them.
                if (fViewModel.getEmuInst().hasSoftReset()) fViewModel.softReset() else fViewModel.hardReset()
                pReadToggles(fToggleValues.keys)
            }
            else -> fViewModel.getEmuInst().controlChange(0, code, isDown)
        }
    }

    private fun pToggle(name: String, value: Boolean) {
        fViewModel.getEmuInst().setToggle(name, value)
        // Re-reads the shown toggles plus the one just set, so the metapad shows what the engine
        // holds after the change.
        pReadToggles(fToggleValues.keys + name)
    }

    /**
     * The engine's values of the named toggles, for the metapad to show.
     */
    private fun pReadToggles(names: Set<String>) {
        val emuInst = fViewModel.getEmuInst()
        fToggleValues = names.mapNotNull { name -> emuInst.getToggle(name)?.let { name to it } }.toMap()
    }

    companion object {
        /** The switches that each metapad shows (Miscellaneous.kt), by the layout's metapad SubType. */
        private val kMetapadSwitches = mapOf(
            "Atari 2600" to setOf("Left Diff. Switch", "TV Type", "Right Diff. Switch"),
            "Atari 7800" to setOf("Left Difficulty Switch", "Right Difficulty Switch"),
        )

        /**
         * The d-pad gives the fake analog directions, A, B, X and Y give buttons 1 to 4, and both
         * the mode and menu keys open or close the metapad.
         */
        private val kKeyCodes = mapOf(
            KeyEvent.KEYCODE_DPAD_LEFT to EControlCode.FakeAnalogLeft,
            KeyEvent.KEYCODE_DPAD_UP to EControlCode.FakeAnalogUp,
            KeyEvent.KEYCODE_DPAD_RIGHT to EControlCode.FakeAnalogRight,
            KeyEvent.KEYCODE_DPAD_DOWN to EControlCode.FakeAnalogDown,
            KeyEvent.KEYCODE_BUTTON_A to EControlCode.Button1,
            KeyEvent.KEYCODE_BUTTON_B to EControlCode.Button2,
            KeyEvent.KEYCODE_BUTTON_X to EControlCode.Button3,
            KeyEvent.KEYCODE_BUTTON_Y to EControlCode.Button4,
            KeyEvent.KEYCODE_BUTTON_SELECT to EControlCode.Select,
            KeyEvent.KEYCODE_BUTTON_START to EControlCode.Start,
            KeyEvent.KEYCODE_BUTTON_MODE to EControlCode.MetapadToggle,
            KeyEvent.KEYCODE_MENU to EControlCode.MetapadToggle,
        )
    }
}
