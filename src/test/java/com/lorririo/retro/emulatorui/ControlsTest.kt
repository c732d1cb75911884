/*
 * Tests the emulator screen's on-screen controls and controller input by drawing with native
 * graphics and reading pixels, node bounds and engine memory. The EmulatorScreen helpers start a
 * game, draw an activity to a bitmap, count pixels in a rect that pass a test, and send touches,
 * taps and keys. As the tests use them, memory 0 and 1 give the player's pixel position and memory
 * 2 a frame counter. Each test ends by leaving all screens.
 */
package com.lorririo.retro.emulatorui

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.hardware.input.InputManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toAndroidRect
import androidx.compose.ui.unit.dp
import com.lorririo.retro.App
import com.lorririo.retro.BuildConfig
import com.lorririo.retro.Screens
import com.lorririo.retro.argonui.Button_Stadium
import com.lorririo.retro.emulatorui.EmulatorScreen.count
import com.lorririo.retro.emulatorui.EmulatorScreen.draw
import com.lorririo.retro.emulatorui.EmulatorScreen.engine
import com.lorririo.retro.emulatorui.EmulatorScreen.frame
import com.lorririo.retro.emulatorui.EmulatorScreen.hold
import com.lorririo.retro.emulatorui.EmulatorScreen.memory
import com.lorririo.retro.emulatorui.EmulatorScreen.nodes
import com.lorririo.retro.emulatorui.EmulatorScreen.play
import com.lorririo.retro.emulatorui.EmulatorScreen.tap
import com.lorririo.retro.emulatorui.EmulatorScreen.touch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.InputDeviceBuilder

/** The emulator screen's on-screen controls and controller input (issue 4), on Robolectric's 320x470 screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ControlsTest {
    @After
    fun leave() = Screens.leaveAll()

    // Controls are drawn faded over a dark background: a pad's drawn zone and a light button a mid grey,
    // a fire button red. The game's field is never grey.
    private val grey = { p: Int -> Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p) && Color.red(p) >= 0x50 }
    /**
     * Red means red exceeds green by more than 60 while green equals blue; for example 0xC03030
     * passes, since 0xC0 - 0x30 = 144. Grey needs equal channels of at least 0x50.
     */
    private val red = { p: Int -> Color.red(p) - Color.green(p) > 60 && Color.green(p) == Color.blue(p) }
    private val control = { p: Int -> grey(p) || red(p) }
    /**
     * The lower left and lower right halves of the 320x470 screen, from y 320 down, where the
     * layouts put pad and buttons.
     */
    private val leftBottom = Rect(0, 320, 160, 470)
    private val rightBottom = Rect(160, 320, 320, 470)

    @Test
    fun eachEnabledPlatformsLayoutDrawsItsControls() {
        for (game in listOf(BuildConfig.SoloGameId, "Atari 2600 Canyon Runner", "Atari 5200 Star Sweep", "Atari 7800 Castle Quest",
            "Atari 8-Bit Cave Diver", "Atari Lynx Comet Chase", "ColecoVision Mole Mayhem", "Intellivision Space Farmer",
            "Vectrex Vector Storm")) {   // the Game Boy is disabled outside internal builds
            val a = play(game).get()
            val screen = draw(a)
            // More than 1000 matching pixels is about 4% of a 160x150 quadrant (24,000 pixels).
            assertTrue(game, count(screen, leftBottom, grey) > 1000)
            // The right side may hold red fire buttons or grey light ones, so either colour
            // counts.
            assertTrue(game, count(screen, rightBottom, control) > 1000)
            // Leaving each game before the next keeps a single emulator screen to draw.
            Screens.leaveAll()
        }
    }

    @Test
    fun anOnScreenButtonSendsItsCodeDownAndUpToTheEngine() {
        val a = play(BuildConfig.SoloGameId).get()
        // The pixel at the player's position changes while A is held and returns to its idle
        // colour once released.
        val player = { frame(a)!!.getPixel(memory(a, 0), memory(a, 1)) }
        val idle = player()
        touch(a, MotionEvent.ACTION_DOWN, 273f, 374f)   // the NES layout's A button
        assertTrue(Screens.idleUntil { player() != idle })
        touch(a, MotionEvent.ACTION_UP, 273f, 374f)
        assertTrue(Screens.idleUntil { player() == idle })
    }

    @Test
    fun circlePadsAndARibbonMoveTheEnginesStickAsTheFingerMoves() {
        var a = play(BuildConfig.SoloGameId).get()
        // A finger goes down at [from] and moves right to [to]: the player (back in the middle) moves right.
        fun dragMovesRight(on: Activity, from: Float, to: Float, y: Float): Boolean {
            // softReset acts on the game's engine even when the drag goes to the ribbon host,
            // because both drive that engine. It puts the player back in the middle, so every drag
            // starts from the same x.
            engine(a).softReset()
            val x = memory(a, 0)
            touch(on, MotionEvent.ACTION_DOWN, from, y)
            touch(on, MotionEvent.ACTION_MOVE, (from + to) / 2, y)
            touch(on, MotionEvent.ACTION_MOVE, to, y)
            // Movement counts only as a gain of more than 5 pixels in x.
            return Screens.idleUntil { memory(a, 0) > x + 5 }
        }
        // The NES layout's digital pad; lifting the finger stops the player.
        assertTrue(dragMovesRight(a, 75f, 140f, 393f))
        touch(a, MotionEvent.ACTION_UP, 140f, 393f)
        val x = memory(a, 0)
        Screens.idleUntil(200)
        // After the finger lifts and 200 ms pass, the player's x must not have changed.
        assertEquals(x, memory(a, 0))
        Screens.leaveAll()
        // The analog pad of the 5200 game whose layout has one: the stick follows the finger, so a finger a third
        // of the way out moves the player at about a third of the pixel a frame that a digital pad gives.
        a = play("Atari 5200 Star Sweep").get()
        touch(a, MotionEvent.ACTION_DOWN, 75f, 393f)
        touch(a, MotionEvent.ACTION_MOVE, 95f, 393f)
        val (x0, frame0) = memory(a, 0) to memory(a, 2)
        Screens.idleUntil(600)
        // Speed is pixels moved over frames elapsed. The frame counter wraps at 256, so adding 256
        // before % 256 counts across a wrap; from 250 to 20 gives (20 - 250 + 256) % 256 = 26
        // frames.
        val speed = (memory(a, 0) - x0).toFloat() / ((memory(a, 2) - frame0 + 256) % 256)
        // A finger 20 px out from 75 should give between 0.2 and 0.5 pixels a frame, against about
        // 1 for the digital pad.
        assertTrue("$speed", speed in 0.2f..0.5f)
        touch(a, MotionEvent.ACTION_UP, 95f, 393f)
        // A ribbon (no layout has one), driving the same engine.
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        host.setContent {
            // The ribbon is shown alone in a plain activity. Its dummy control info sends the
            // stick to the 5200 engine's stickChangeXY.
            CompositionLocalProvider(LocalControlInfo provides ControlInfo_Dummy().copy(doStick = engine(a)::stickChangeXY)) {
                make_UIThing(mapOf("Type" to "Ribbon"))!!.controlFun!!(Modifier.size(200.dp, 50.dp))
            }
        }
        draw(host)
        assertTrue(dragMovesRight(host, 100f, 195f, 25f))
        // A ribbon that slides and wraps round: a short drag left takes the stick a little left, not round to the right.
        var stickX = 0f
        host.setContent {
            // Here the stick callback only records x, so the ribbon's output is read directly.
            CompositionLocalProvider(LocalControlInfo provides ControlInfo_Dummy().copy(doStick = { _, x, _ -> stickX = x })) {
                make_UIThing(mapOf("Type" to "Ribbon", "Behavior" to "Slides", "Wraps" to true))!!.controlFun!!(Modifier.size(200.dp, 50.dp))
            }
        }
        draw(host)
        touch(host, MotionEvent.ACTION_DOWN, 100f, 25f)
        touch(host, MotionEvent.ACTION_MOVE, 90f, 25f)
        touch(host, MotionEvent.ACTION_MOVE, 80f, 25f)
        // Two 10 px moves left must give a small negative x above -0.5. A wrap round to the right
        // would give a positive x instead.
        assertTrue("$stickX", stickX < 0f && stickX > -0.5f)
    }

    @Test
    fun aStadiumButtonDrawsNoBorderWhenAskedAndAButtonKeepsItsFigureWhenItsSpaceChangesAndChangesBack() {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        host.setContent { Button_Stadium(Modifier.size(200.dp, 50.dp), drawBorder = false, borderThickness = 4.dp, text = null) }
        val screen = draw(host)
        // y 2 lies within where the 4 dp border would be drawn; matching the centre pixel shows
        // that only the fill is there.
        assertEquals(screen.getPixel(100, 25), screen.getPixel(100, 2))   // the fill, where a border would be white
        val width = mutableStateOf(120)
        val info = ControlInfo_Dummy()
        val painter = ColorPainter(androidx.compose.ui.graphics.Color.Red)
        host.setContent {
            // The layout modifier fixes the button's space at width.value by 120 and places it at
            // the origin, so changing width.value changes only that space.
            Box(Modifier.layout { m, _ -> m.measure(Constraints.fixed(width.value, 120)).let { p -> layout(p.width, p.height) { p.place(0, 0) } } }) {
                Button_Squishy(Modifier.fillMaxSize(), info, painter = painter, onDown = null)
            }
        }
        val before = nodes(host, images = true)
        width.value = 200
        draw(host)
        width.value = 120
        // The node bounds at 120 wide must be the same before and after a pass at 200.
        assertEquals(before, nodes(host, images = true))
    }

    @Test
    fun theMetapadToggleOpensTheMetapadWhoseSwitchesSetAndShowTheEnginesToggles() {
        // The controller is kept so that the game can be paused, stopped and destroyed later.
        val controller = play("Atari 2600 Canyon Runner")
        val a = controller.get()
        val before = nodes(a)
        // select, reset, left difficulty a/b, tv type color/b-w, right difficulty a/b
        fun openMetapad(a: Activity): List<androidx.compose.ui.geometry.Rect> {
            // The metapad toggle is the image node that reaches furthest right. The metapad's
            // nodes are the ones absent before it opened, in node order.
            tap(a, nodes(a, images = true).maxBy { it.right })
            return nodes(a) - before.toSet()
        }
        // The button that each switch shows as selected: the darker one of its pair (the game's field shows through both).
        fun shown(a: Activity, metapad: List<androidx.compose.ui.geometry.Rect>): List<Int> {
            val screen = draw(a)
            val brightness = { i: Int ->
                val r = metapad[i].toAndroidRect()
                IntArray(r.width() * r.height()).also { screen.getPixels(it, 0, r.width(), r.left, r.top, r.width(), r.height()) }
                    .sumOf { Color.red(it) + Color.green(it) + Color.blue(it) }
            }
            // Nodes 2-3, 4-5 and 6-7 are the switch pairs, and the darker member of each pair is
            // the one reported.
            return listOf(2, 4, 6).map { if (brightness(it) < brightness(it + 1)) it else it + 1 }
        }
        var metapad = openMetapad(a)
        // 3, 4 and 7 by the list above are left difficulty b, colour and right difficulty b.
        assertEquals(listOf(3, 4, 7), shown(a, metapad))   // a fresh 2600: difficulties b, colour
        // Node 5 is b-w, so TV Type turns false. Node 6 is right difficulty a, so that toggle
        // turns true, and the pairs then show 3, 5 and 6.
        tap(a, metapad[5])
        assertEquals(false, engine(a).getToggle("TV Type"))
        tap(a, metapad[6])
        assertEquals(true, engine(a).getToggle("Right Diff. Switch"))
        assertEquals(listOf(3, 5, 6), shown(a, metapad))
        // Tapping the toggle again closes the metapad, leaving the nodes as they were before it
        // opened.
        tap(a, nodes(a, images = true).maxBy { it.right })
        assertEquals(before, nodes(a))
        // Continued from its save, the game shows the switches as they were saved.
        controller.pause().stop().destroy()
        val again = play("Atari 2600 Canyon Runner", fromLatestSave = true).get()
        metapad = openMetapad(again)
        assertEquals(listOf(3, 5, 6), shown(again, metapad))
    }

    @Test
    fun aGamepadsButtonsAndStickReachTheEngine() {
        val a = play(BuildConfig.SoloGameId).get()
        val player = { frame(a)!!.getPixel(memory(a, 0), memory(a, 1)) }
        val idle = player()
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A))
        assertTrue(Screens.idleUntil { player() != idle })
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A))
        assertTrue(Screens.idleUntil { player() == idle })
        fun stick(x: Float) {
            val coords = MotionEvent.PointerCoords().apply { setAxisValue(MotionEvent.AXIS_X, x) }
            val properties = MotionEvent.PointerProperties().apply { toolType = MotionEvent.TOOL_TYPE_UNKNOWN }
            val now = SystemClock.uptimeMillis()
            // One pointer from a joystick source with only AXIS_X set: 1 pushes fully right and 0
            // centres the stick.
            a.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, arrayOf(properties), arrayOf(coords),
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0))
        }
        val x = memory(a, 0)
        stick(1f)
        assertTrue(Screens.idleUntil { memory(a, 0) > x + 5 })
        stick(0f)
        val stopped = memory(a, 0)
        Screens.idleUntil(200)
        assertEquals(stopped, memory(a, 0))
    }

    @Test
    fun aGamepadsMenuKeyTogglesTheMetapadAndOnALayoutWithoutOneTheGameGoesOn() {
        val app = RuntimeEnvironment.getApplication()
        // Registers an input device with gamepad, joystick and keyboard sources under id 7, so a
        // controller is present when the menu key is held.
        shadowOf(app.getSystemService(InputManager::class.java)).addInputDevice(InputDeviceBuilder.newBuilder().setId(7)
            .setSources(InputDevice.SOURCE_GAMEPAD or InputDevice.SOURCE_JOYSTICK or InputDevice.SOURCE_KEYBOARD).build())
        var crash: Throwable? = null
        // Exceptions on the main thread are stored in crash instead of ending the run, so the end
        // of the test can assert that none happened.
        Looper.getMainLooper().thread.setUncaughtExceptionHandler { _, e -> crash = e }
        val a = play("Atari 2600 Canyon Runner").get()
        val before = nodes(a)
        hold(a, KeyEvent.KEYCODE_MENU) { true }
        // On the 2600 layout the menu key opens the metapad, which adds nodes.
        assertTrue(Screens.idleUntil { nodes(a).size > before.size })
        Screens.leaveAll()
        val vectrex = play("Vectrex Vector Storm").get()
        // The Vectrex layout has no metapad: holding menu there and drawing again must not throw.
        hold(vectrex, KeyEvent.KEYCODE_MENU) { true }
        draw(vectrex)
        assertEquals(null, crash)
    }

    @Test
    fun turningOnScreenControlsOffOrSouthpawOnChangesTheLayout() {
        val a = play(BuildConfig.SoloGameId).get()
        val prefs = App.sGetPrefs()
        // Southpaw swaps the sides: red fire buttons on the left, the grey pad on the right, and
        // fewer than 50 grey pixels left on the left.
        prefs.edit().putBoolean("PrefsKey_Southpaw", true).commit()
        var screen = draw(a)
        assertTrue(count(screen, leftBottom, red) > 1000)
        assertTrue(count(screen, rightBottom, grey) > 1000)
        assertTrue(count(screen, leftBottom, grey) < 50)
        prefs.edit().putString("PrefsKey_OnscreenControls", "Never").commit()
        screen = draw(a)
        // With on-screen controls set to Never, the whole bottom band has no grey pixel, yet some
        // image nodes are still laid out.
        assertEquals(0, count(screen, Rect(0, 320, 320, 470), grey))
        assertNotEquals(0, nodes(a, images = true).size)
    }
}
