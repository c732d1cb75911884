/*
 * Plays games in Robolectric tests and reads, draws and touches the emulator screen. play starts a
 * game through Utils.sRunGame or through Activity_Play_Before, launches the intent that step
 * started, and idles until the view model holds a first frame. frame, engine and memory all read
 * through the activity's ViewModel_EmuInst. draw renders the decor view to a bitmap, and nodes
 * reads Compose semantics bounds from that view. touch and hold send input, and touch keeps one
 * down time across a gesture, so ACTION_DOWN must come before its moves and up.
 */
package com.lorririo.retro.emulatorui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.lifecycle.ViewModelProvider
import com.lorririo.retro.Activity_Play_Before
import com.lorririo.retro.EmuInst
import com.lorririo.retro.Screens
import com.lorririo.retro.Utils
import com.lorririo.retro.ViewModel_EmuInst
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** Test support for the emulator screen: plays a game as the program does, reads its engine, draws and touches it. */
object EmulatorScreen {
    /** Plays a game from its start (Utils.sRunGame, no save), or as Activity_Play_Before plays it, until its first frame. */
    fun play(gameId: String, fromLatestSave: Boolean = false): ActivityController<Activity> {
        val app = RuntimeEnvironment.getApplication()
        // With fromLatestSave the game goes through Activity_Play_Before with the GAME_ID and
        // STARTED_BY_TOUCH extras. Otherwise sRunGame is called from a bare Activity that is built
        // and set up only to be the caller.
        if (fromLatestSave)
            Screens.launch(Intent(app, Activity_Play_Before::class.java).putExtra("GAME_ID", gameId).putExtra("STARTED_BY_TOUCH", true))
        else
            Utils.sRunGame(Robolectric.buildActivity(Activity::class.java).setup().get(), true, gameId, null)
        // Both paths only start an intent, and launching nextStarted() creates the emulator
        // activity. The !! fails the call if nothing was started.
        val controller = Screens.launch(Screens.nextStarted()!!)
        // Returns only once frame() is non-null, so callers always get an activity whose engine
        // has produced a frame.
        Screens.idleUntil { frame(controller.get()) != null }
        return controller
    }

    /**
     * ViewModelProvider scoped to the activity returns the same ViewModel_EmuInst on every call,
     * so engine, frame and memory all see one instance.
     */
    fun viewModel(a: Activity) = ViewModelProvider(a as ComponentActivity)[ViewModel_EmuInst::class.java]

    fun engine(a: Activity): EmuInst = viewModel(a).getEmuInst()

    /** The engine's last frame, as the program renders it. */
    fun frame(a: Activity): Bitmap? = (viewModel(a).getDisplayData_LD().value as? Array<*>)?.get(0) as? Bitmap

    /** The game's memory: 0 and 1 are the player's position, 2 counts frames. */
    fun memory(a: Activity, address: Int): Int = engine(a).readByte(address.toChar(), 0.toChar()).code

    /** Lets the screen catch up, then draws it (real pixels under native graphics). */
    fun draw(a: Activity): Bitmap {
        Screens.idleUntil(100)
        val v = a.window.decorView
        // The bitmap takes the decor view's laid-out size, so a view with width or height 0 makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        // The second idle lets anything queued meanwhile run before the caller goes on.
        Screens.idleUntil(100)
        return bitmap
    }

    /** How many pixels of [rect] are of a kind. */
    fun count(bitmap: Bitmap, rect: android.graphics.Rect, kind: (Int) -> Boolean): Int {
        var n = 0
        // Scans row by row with right and bottom exclusive, so a rect of (0, 0, 2, 1) tests two
        // pixels. The rect must lie inside the bitmap, or getPixel throws.
        for (y in rect.top until rect.bottom) for (x in rect.left until rect.right) if (kind(bitmap.getPixel(x, y))) n++
        return n
    }

    /** The bounds of what can take focus and of the images on the screen, in the order they are composed. */
    fun nodes(a: Activity, images: Boolean = false): List<Rect> {
        // Draws first so that pending work has run and the views are laid out before the semantics
        // tree is read.
        draw(a)
        val out = mutableListOf<Rect>()
        fun walk(n: SemanticsNode) {
            val key = if (images) SemanticsProperties.ContentDescription else SemanticsProperties.Focused
            // Skips nodes as wide as the window, so a full-screen container never appears in the
            // list.
            if (n.config.contains(key) && n.size.width < a.window.decorView.width) out += n.boundsInRoot
            // The tree is walked depth first with parents before children, which gives the
            // composition order that callers index into.
            n.children.forEach { walk(it) }
        }
        // The !! fails if no Compose host is found under the decor view.
        walk(composeRoot(a.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    /**
     * Depth-first search of the view tree for the first ViewRootForTest. Returns null when there
     * is none.
     */
    private fun composeRoot(v: android.view.View): ViewRootForTest? {
        if (v is ViewRootForTest) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) composeRoot(v.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Set on ACTION_DOWN and reused by the later moves and up, so every event of one gesture
     * carries the same down time.
     */
    private var downTime = 0L

    /** A finger goes down, moves or lifts at (x, y), on the screen as it is laid out now. */
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    fun touch(a: Activity, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        if (action == MotionEvent.ACTION_DOWN) downTime = now
        // Measures and lays out Compose before dispatching, so (x, y) hits what is laid out now
        // and not an older layout.
        composeRoot(a.window.decorView)!!.measureAndLayoutForTest()
        a.window.decorView.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, x, y, 0))
        Screens.idleUntil(50)
    }

    fun tap(a: Activity, at: Rect) {
        // A down and then an up at the rect's centre, with no move between them.
        touch(a, MotionEvent.ACTION_DOWN, at.center.x, at.center.y)
        touch(a, MotionEvent.ACTION_UP, at.center.x, at.center.y)
    }

    /** Holds a key (or a gamepad's button) down until [done]. */
    fun hold(a: Activity, keyCode: Int, done: () -> Boolean) {
        // The key stays down while idleUntil waits for done() to hold. The up follows, and the
        // last idle lets the release take effect.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        Screens.idleUntil(done = done)
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        Screens.idleUntil(100)
    }
}
