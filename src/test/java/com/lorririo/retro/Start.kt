/*
 * Runs the app screen by screen under Robolectric. It launches the package's launch intent, prints
 * the screen's class and texts, and saves a PNG of it. It then waits up to 4000 ms for that screen
 * to start another activity and opens the intent it started. The loop ends when no start is seen
 * or after ten screens.
 */
package com.lorririo.retro

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the program with Robolectric as the Android host: the launcher activity, then each activity
 * a screen starts, as Android would. For each screen shown it prints its class and texts and writes a
 * PNG of it to target/start/. Run it with `mvn -B -ntp -q test -Dtest=Start` (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val out = File("target/start")
        // Clearing the folder first leaves only this run's PNGs. Each name begins with the screen
        // number, so files from a longer earlier run cannot be mistaken for this run's.
        out.deleteRecursively()
        var screen = 0
        // The cap of ten ends a chain of screens that would keep starting one another.
        while (intent != null && screen < 10) {
            screen++
            val activity: Activity = Screens.launch(intent).get()
            var next: Intent? = null
            // The predicate stores each polled intent in next, so the intent that ended the wait
            // is kept. If nothing starts in time, next stays null and the loop stops after this
            // screen.
            Screens.idleUntil(4000) { next = Screens.nextStarted(); next != null }
            val name = activity.javaClass.name
            val png = File(out, "$screen-${activity.javaClass.simpleName}.png")
            Screens.png(activity, png)
            println("SCREEN $screen: $name")
            println("  texts: ${Screens.texts(activity)}")
            println("  png: $png")
            // Extras are printed as a key-to-value map built from the intent's extras keys.
            if (next != null) println("  starts: ${next!!.component?.className} ${next!!.extras?.keySet()?.associateWith { next!!.extras?.get(it) }}")
            intent = next
        }
    }
}
