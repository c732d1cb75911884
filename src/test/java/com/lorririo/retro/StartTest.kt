/*
 * Checks the launch path. The launcher intent names Activity_Starting, which waits for the game
 * list and then asks for Activity_Play_Before with the solo game's id in GAME_ID, finishing
 * itself.
 */
package com.lorririo.retro

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherWaitsForTheGameListThenAsksToPlayTheSoloGame() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(Activity_Starting::class.java.name, launch.component!!.className)

        val starting = Screens.launch(launch).get()
        var next: Intent? = null
        // Capturing next inside the predicate keeps the started intent for the component and extra
        // checks below.
        assertTrue(Screens.idleUntil { next = Screens.nextStarted(); next != null })
        assertEquals(Activity_Play_Before::class.java.name, next!!.component!!.className)
        assertEquals(BuildConfig.SoloGameId, next!!.getStringExtra("GAME_ID"))
        // The solo game must already be in the game list when the play screen is asked for, not
        // only its id passed on.
        assertTrue(GameList.sGet().getGameItem(BuildConfig.SoloGameId) != null)
        assertTrue(starting.isFinishing)
    }
}
