/*
 * Robolectric tests that play games end to end through EmulatorScreen and Screens, with native
 * graphics so drawn pixels can be compared. They cover reaching the emulator from the launcher
 * intent and the dialog shown for a game that cannot start. They also cover pause and resume, soft
 * and hard reset, saving on leaving and continuing from that save, and an engine error shown to
 * the player. Each step launches by hand the intent that the previous activity started, and
 * Screens.leaveAll runs after every test.
 */
package com.lorririo.retro.emulatorui

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import com.lorririo.retro.Activity_Play_Before
import com.lorririo.retro.Activity_YesNo
import com.lorririo.retro.BuildConfig
import com.lorririo.retro.GameList
import com.lorririo.retro.Screens
import com.lorririo.retro.Utils_GameStuff
import com.lorririo.retro.emulatorui.EmulatorScreen.draw
import com.lorririo.retro.emulatorui.EmulatorScreen.engine
import com.lorririo.retro.emulatorui.EmulatorScreen.frame
import com.lorririo.retro.emulatorui.EmulatorScreen.hold
import com.lorririo.retro.emulatorui.EmulatorScreen.memory
import com.lorririo.retro.emulatorui.EmulatorScreen.nodes
import com.lorririo.retro.emulatorui.EmulatorScreen.play
import com.lorririo.retro.emulatorui.EmulatorScreen.tap
import com.lorririo.retro.emulatorui.EmulatorScreen.viewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Playing a game: from the start to the emulator screen and back (issue 3). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EmulatorTest {
    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun leave() = Screens.leaveAll()

    @Test
    fun theLauncherPlaysTheSoloGameAndTheScreenShowsTheEnginesFrames() {
        val app = RuntimeEnvironment.getApplication()
        var activity = Screens.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).get()
        // Follows the chain of screens from the launcher intent. Each pass waits until the current
        // screen has started another and launches it, stopping at the first Activity_Emulator.
        while (activity !is Activity_Emulator) {
            var next: Intent? = null
            Screens.idleUntil { next = Screens.nextStarted(); next != null }
            activity = Screens.launch(next!!).get()
        }
        assertEquals(BuildConfig.SoloGameId, activity.intent.getStringExtra("GAME_ID"))
        Screens.idleUntil { frame(activity) != null }
        // doPause is called before both reads, so the frame and the drawn screen are both captured
        // after it.
        viewModel(activity).doPause()
        val frame = frame(activity)!!
        // Collects every pixel value of the drawn window into a set. The check below then asks
        // only whether each colour appears somewhere on the screen, so the frame's scaling and
        // placement do not matter.
        val shown = draw(activity).let { b -> IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) } }.toSet()
        // Three sample points: the player's position from memory 0 and 1, the top-left corner, and
        // (159, 119). The last point needs the frame to be at least 160 by 120 pixels.
        for ((x, y) in listOf(memory(activity, 0) to memory(activity, 1), 0 to 0, 159 to 119))
            assertTrue("frame pixel ($x, $y) on the screen", frame.getPixel(x, y) in shown)
    }

    @Test
    fun aGameWithUnmetRequirementsShowsOopsInsteadOfPlaying() {
        // The game list must report ready before sStartOrShowProblemForGame is called.
        Screens.idleUntil { GameList.sGet().isReadyToStart() }
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        Utils_GameStuff.sStartOrShowProblemForGame(from, "Atari 2600 Paddle Panic", true)
        // For this game the next started screen must be the Activity_YesNo dialog, not the
        // emulator.
        val dialog = Screens.launch(Screens.nextStarted()!!).get()
        assertTrue(dialog is Activity_YesNo)
        assertTrue(dialog.window.isFloating)   // a box over the screen that asked
        Screens.idleUntil(300)
        assertTrue(Screens.texts(dialog).contains("Oops!"))
        // The dialog offers no answer button (both labels are null): back closes it.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // After back the dialog must be finishing and must have started nothing, so no emulator
        // follows it.
        assertTrue(dialog.isFinishing)
        assertNull(Screens.nextStarted())
    }

    @Test
    fun leavingPausesTheGameAndComingBackGoesOnFromWhereItWas() {
        val controller = play(BuildConfig.SoloGameId)
        val a = controller.get()
        // Pausing through the controller is what leaving does to the activity. The frame and the
        // frame counter at memory 2 are sampled after it.
        controller.pause()
        Screens.idleUntil(300)
        val last = frame(a)
        val count = memory(a, 2)
        Screens.idleUntil(300)
        // After more idling the frame must be the same Bitmap object, compared by identity, and
        // the count must be unchanged.
        assertSame(last, frame(a))
        assertEquals(count, memory(a, 2))
        controller.resume()
        // After resume, a new Bitmap object must appear while idleUntil waits.
        assertTrue(Screens.idleUntil { frame(a) !== last })
        // Memory 2 is a single byte, so the difference is masked with 0xff to survive wrap-around.
        // For example, 250 before and 4 after give (4 - 250) and 0xff = 10. The range 1..30
        // requires the counter to have moved on, but only a little from where it stopped.
        assertTrue((memory(a, 2) - count and 0xff) in 1..30)
    }

    @Test
    fun resetRestartsTheGameSoftOrHard() {
        // The Atari 2600's reset is soft (its switches stay), the 5200's hard (they go).
        for ((game, soft) in listOf("Atari 2600 Canyon Runner" to true, "Atari 5200 Star Sweep" to false)) {
            val a = play(game).get()
            // Setting a known switch value before the reset lets the last assertion tell a soft
            // reset from a hard one.
            engine(a).setToggle("TV Type", false)
            // Moves the player past x = 90, so a working reset must bring memory 0 back to 80.
            hold(a, KeyEvent.KEYCODE_DPAD_RIGHT) { memory(a, 0) > 90 }
            // The focusable nodes are recorded before the right-most image is tapped. Subtracting
            // them below leaves only the nodes that tap brought up, in composition order, and
            // their second one is tapped. maxBy throws if no image is found.
            val before = nodes(a)
            tap(a, nodes(a, images = true).maxBy { it.right })
            val metapad = nodes(a) - before.toSet()
            tap(a, metapad[1])
            assertEquals(80, memory(a, 0))
            assertEquals(if (soft) false else null, engine(a).getToggle("TV Type"))
        }
    }

    @Test
    fun leavingSavesTheGameAndPlayingAgainContinuesFromTheSaveWithItsScreenshot() {
        val game = BuildConfig.SoloGameId
        val controller = play(game)
        val a = controller.get()
        // Position is captured after moving, so a save that keeps it is told apart from a fresh
        // start.
        hold(a, KeyEvent.KEYCODE_DPAD_RIGHT) { memory(a, 0) > 90 }
        val x = memory(a, 0)
        val y = memory(a, 1)
        // Pause, stop and destroy make up the full exit, after which the game must have a
        // screenshot. The !! below fails if it has none.
        controller.pause().stop().destroy()
        val screenshot = Utils_GameStuff.sGetScreenshotBitmapFromGameItem(GameList.sGet().getGameItem(game))!!
        // Plays again through Activity_Play_Before, which must continue from the latest save.
        val again = play(game, fromLatestSave = true).get()
        assertEquals(x, memory(again, 0))
        assertEquals(y, memory(again, 1))
        // The screenshot shows the player where the save has it.
        assertEquals(frame(again)!!.getPixel(x, y), screenshot.getPixel(x, y))
        // The player's pixel must differ from the one at (80, 60), so the equality above cannot
        // pass on a uniform picture.
        assertNotEquals(screenshot.getPixel(x, y), screenshot.getPixel(80, 60))
    }

    @Test
    fun anEngineErrorReachesThePlayer() {
        val app = RuntimeEnvironment.getApplication()
        // No game has this id, so starting it must fail.
        Screens.launch(Intent(app, Activity_Play_Before::class.java).putExtra("GAME_ID", "Nintendo NES No Such Game"))
        val emulator = Screens.launch(Screens.nextStarted()!!).get()
        // The emulator must already be finishing, and the screen it started must mention the
        // missing game's id.
        assertTrue(emulator.isFinishing)
        val dialog = Screens.launch(Screens.nextStarted()!!).get()
        Screens.idleUntil(300)
        // The message argument prints all the dialog's texts if the assertion fails.
        assertTrue(Screens.texts(dialog).toString(), Screens.texts(dialog).any { "Nintendo NES No Such Game" in it })
    }
}
