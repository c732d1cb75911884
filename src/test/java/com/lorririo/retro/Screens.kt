/*
 * Helpers shared by the Robolectric tests. launch starts an intent's activity and records its
 * controller, nextStarted takes the next intent the application was asked to start, and leaveAll
 * tears down every recorded screen. idleUntil drives the main looper between steps. texts and
 * click walk a screen's views and, inside any Compose host, its semantics tree.
 */
package com.lorririo.retro

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Test support: runs the main looper, follows started activities, and reads what a screen shows. */
object Screens {
    /** Runs the main looper (background threads go on meanwhile) until [done] or [millis] pass. */
    fun idleUntil(millis: Long = 5000, done: () -> Boolean = { false }): Boolean {
        // The deadline is wall-clock time. Each pass advances the paused main looper 20 ms and
        // runs what falls due, then sleeps 5 ms so background threads progress. With done left
        // false, idleUntil(300) runs about a dozen passes and returns false.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(5)
        }
        // One last check, which is also the only one when millis is zero or less.
        return done()
    }

    /** The next activity that the application was asked to start, or null. */
    fun nextStarted(): Intent? = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Starts the activity an intent names, as Android would. */
    fun launch(intent: Intent): ActivityController<Activity> {
        // The intent must name its component, or the !! throws. setup runs the activity up to
        // resumed and visible, and the controller is kept for leaveAll.
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().also { launched += it }
    }

    private val launched = mutableListOf<ActivityController<Activity>>()

    /**
     * Leaves the screens launched, which stops what they run, and lets the main looper run dry: Robolectric drops
     * what is left in it after a test, which can leave Compose's dispatcher waiting for good in the next test.
     */
    fun leaveAll() {
        // Screens already destroyed are skipped; the rest are paused, stopped and destroyed in
        // that order.
        for (controller in launched) if (!controller.get().isDestroyed) controller.pause().stop().destroy()
        launched.clear()
        idleUntil(300)
    }

    /** The texts a screen shows: its views' texts, then its Compose texts. */
    fun texts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        collect(activity.window.decorView, out)
        return out
    }

    @OptIn(ExperimentalComposeUiApi::class)
    /** Clicks what shows [label]: the nearest clickable view around a text view, else a Compose element. */
    fun click(activity: Activity, label: String) {
        fun views(v: View): List<View> = if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)
        val all = views(activity.window.decorView)
        // Only a shown text view with exactly this text matches. The walk then goes up its parents
        // to the first one that has a click listener, and Compose is searched only when no such
        // view is found.
        var v: View? = all.firstOrNull { it is TextView && it.isShown && it.text.toString() == label }
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        if (v != null) { v.performClick(); return }
        fun find(n: SemanticsNode): SemanticsNode? =
            if (n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true && n.config.getOrNull(SemanticsActions.OnClick) != null) n
            else n.children.firstNotNullOfOrNull { find(it) }
        // Each Compose host is laid out first so its semantics are current. The first node showing
        // the label with a click action is clicked, and firstNotNullOf throws when no host has
        // one.
        all.filterIsInstance<ViewRootForTest>().firstNotNullOf { it.measureAndLayoutForTest(); find(it.semanticsOwner.rootSemanticsNode) }.config[SemanticsActions.OnClick].action!!.invoke()
    }

    @OptIn(ExperimentalComposeUiApi::class)
    private fun collect(v: View, out: MutableList<String>) {
        // A view that isn't visible is skipped together with all its children.
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotEmpty()) out += v.text.toString()
        if (v is ViewRootForTest) {
            v.measureAndLayoutForTest() // composes what waits for layout (BoxWithConstraints)
            // The unmerged tree is read so that each text comes from the node that sets it.
            collect(v.semanticsOwner.unmergedRootSemanticsNode, out)
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
    }

    private fun collect(node: SemanticsNode, out: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.children.forEach { collect(it, out) }
    }

    /** Draws the screen into a PNG (real pixels under native graphics). */
    fun png(activity: Activity, file: File) {
        val v = activity.window.decorView
        // Bitmap.createBitmap rejects a zero size, which a view has before layout, so each side is
        // at least one pixel.
        val bitmap = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
