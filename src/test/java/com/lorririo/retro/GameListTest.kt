/*
 * Opens the phone game list and game pages under Robolectric. It checks the grid and list layouts,
 * the platform and search filters with their headers, the play button, ratings, last played and
 * the TV recents list. Filters and layout are changed by writing to App.sGetPrefs and then
 * waiting, because the open list reacts to those preference changes without being relaunched.
 * Games are found by title in the list and by platform name plus title as their id, such as "Atari
 * Lynx Comet Chase".
 */
package com.lorririo.retro

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Handler
import android.os.HandlerThread
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The game list and a game's page on a phone (issue 5). */
@RunWith(RobolectricTestRunner::class)
class GameListTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads App.sGetPrefs() again rather than keeping the instance from
     * construction.
     */
    private val prefs get() = App.sGetPrefs()

    /**
     * Stops the test Firebase after every test, since only some of them sign in.
     */
    @After fun tearDown() = TestFirebase.stop()

    private fun openList(): Activity {
        val list = Screens.launch(Activity_FragmentContainer_Mobile.sMakeIntent(app, Fragment_GameList::class.java)).get()
        // The list fills in asynchronously, so the helper returns only once at least one row is
        // bound.
        assertTrue(Screens.idleUntil { list.requireViewById<RecyclerView>(R.id.recyclerview).childCount > 0 })
        return list
    }

    /**
     * Only the rows the RecyclerView has currently bound, in on-screen order, not every item in
     * the adapter.
     */
    private fun rows(list: Activity): List<View> = list.requireViewById<RecyclerView>(R.id.recyclerview).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    /**
     * Header rows have no gameName view, so their tv_header text is used. That lets a test check
     * where the headers fall among the games.
     */
    private fun titles(list: Activity): List<String> = rows(list).map { it.findViewById<TextView>(R.id.gameName)?.text ?: it.requireViewById<TextView>(R.id.tv_header).text }.map { it.toString() }

    /**
     * Throws if no bound row shows this title, and matches game rows only.
     */
    private fun row(list: Activity, title: String): View = rows(list).first { it.findViewById<TextView>(R.id.gameName)?.text == title }

    /** Taps a game in the list and opens the page the tap asks for. */
    private fun openPage(list: Activity, title: String): ActivityController<Activity> {
        row(list, title).performClick()
        // The click only records an Intent with the shadow, so the page has to be launched here
        // from the next started Intent.
        val page = Screens.launch(Screens.nextStarted()!!)
        // The page counts as open once its toolbar title shows the tapped game.
        assertTrue(Screens.idleUntil { page.get().requireViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).title == title })
        return page
    }

    private fun resId(v: ImageView) = shadowOf(v.drawable).createdFromResId

    @Test fun listShowsTheGamesInAGridOrAList_loadingFirst_emptyWhenNothingMatches() {
        // Starts the GameList singleton, which runs its work on a thread named "GameList". The 300
        // ms idle gives that thread time to exist before the search below.
        GameList.sGet()
        Screens.idleUntil(300)
        val engine = Thread.getAllStackTraces().keys.first { it.name == "GameList" } as HandlerThread
        val busy = CountDownLatch(1)
        // Blocks the GameList thread on the latch, so the list cannot finish loading and the
        // loading view must be shown until countDown.
        Handler(engine.looper).post { busy.await() }
        val list = Screens.launch(Activity_FragmentContainer_Mobile.sMakeIntent(app, Fragment_GameList::class.java)).get()
        assertTrue(list.requireViewById<View>(R.id.gamelist_mylibrary_loading).isShown)
        busy.countDown()
        val rv = list.requireViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(Screens.idleUntil { rv.childCount > 0 })

        // A fresh install shows a grid of three columns.
        assertEquals(3, (rv.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("Canyon Runner", "Paddle Panic", "Star Sweep"), titles(list).take(3))
        val canyon = row(list, "Canyon Runner")
        assertEquals("Bitwise Works", canyon.requireViewById<TextView>(R.id.publisher).text)
        assertEquals(R.drawable.icon_cart_atari_2600, resId(canyon.requireViewById(R.id.icon_platform)))
        // The thumbnail is the poster at its own size, 48 by 32, so its height is 32.
        assertEquals(32, canyon.requireViewById<ImageView>(R.id.thumbImage).drawable.intrinsicHeight) // its 48x32 poster
        // This row's publisher text holds two names joined by a slash. The page test below shows
        // them as Developer and Publisher.
        assertEquals("Orbit Labs/Keystone Games", row(list, "Castle Quest").requireViewById<TextView>(R.id.publisher).text)

        // Setting GameList_ViewType to 0 switches the open list to the linear layout.
        prefs.edit().putInt("GameList_ViewType", 0).apply()
        // The wait's result is not asserted here. The next line makes the real check.
        Screens.idleUntil { rv.layoutManager !is GridLayoutManager && rv.childCount > 0 }
        assertFalse(rv.layoutManager is GridLayoutManager)
        assertEquals(LinearLayout.HORIZONTAL, (row(list, "Canyon Runner") as LinearLayout).orientation)

        // No listed game is for the Game Boy, so the empty view shows and the RecyclerView hides.
        prefs.edit().putString("GameList_Platform_String", Platforms.kNintendoGameBoy).apply()
        assertTrue(Screens.idleUntil { list.requireViewById<View>(R.id.gamelist_mylibrary_empty).isShown })
        assertFalse(rv.isShown)
    }

    @Test fun aPlatformAndASearchQueryChangeTheListAndTheQueryGroupsItsResultsUnderHeaders() {
        val list = openList()
        prefs.edit().putString("GameList_Platform_String", Platforms.kAtari2600).apply()
        assertTrue(Screens.idleUntil { titles(list) == listOf("Canyon Runner", "Paddle Panic") })

        // An empty platform string clears the platform filter. The query then splits results under
        // headers whose text uses curly quotes around the query.
        prefs.edit().putString("GameList_Platform_String", "").putString("GameList_QueryString", "atari 7800").apply()
        assertTrue(Screens.idleUntil { titles(list).take(3) == listOf("Best results for ‘atari 7800’", "Castle Quest", "Other results for ‘atari 7800’") })
    }

    @Test fun tappingAGameOpensItsPage_whichClosesWhenTheGameLeavesTheList() {
        val controller = openPage(openList(), "Castle Quest")
        val page = controller.get()
        val texts = Screens.texts(page)
        // Each label and value must appear among the page's texts. The Game ID shown is platform
        // plus title.
        for (entry in listOf("Platform", "Atari 7800", "Developer", "Orbit Labs", "Publisher", "Keystone Games", "Released", "August 1987", "Game ID", "Atari 7800 Castle Quest"))
            assertTrue(entry, entry in texts)
        assertTrue(page.requireViewById<View>(R.id.premium).isShown)
        assertTrue(page.requireViewById<ImageView>(R.id.poster).drawable != null)

        // An all-ages device lists only the games for all ages; the page hears of it at its next update.
        ShadowBuild.setModel("Tanoshi 2-in-1")
        // Pausing and resuming lets the page check its game again. Under this model the list holds
        // only all-ages games, so the test expects the page to finish.
        controller.pause().resume()
        assertTrue(Screens.idleUntil { page.isFinishing })
    }

    @Test fun thePlayButtonPlaysTheGameOrTellsWhyItCant() {
        val list = openList()
        val canyon = openPage(list, "Canyon Runner").get()
        val fab = canyon.requireViewById<FloatingActionButton>(R.id.fab)
        // A supported game gets the play icon, and tapping it starts Activity_Play_Before with the
        // game id in GAME_ID.
        assertEquals(R.drawable.ic_play, resId(fab))
        fab.performClick()
        val play = Screens.nextStarted()!!
        assertEquals(Activity_Play_Before::class.java.name, play.component!!.className)
        assertEquals("Atari 2600 Canyon Runner", play.getStringExtra("GAME_ID"))

        val paddle = openPage(list, "Paddle Panic").get()
        assertTrue("Paddle controllers" in Screens.texts(paddle))
        val problem = paddle.requireViewById<FloatingActionButton>(R.id.fab)
        // An unsupported game gets the alert icon, and tapping it opens Activity_YesNo with the
        // reason in its Description extra.
        assertEquals(R.drawable.alert_octagon_outline, resId(problem))
        problem.performClick()
        val why = Screens.nextStarted()!!
        assertEquals(Activity_YesNo::class.java.name, why.component!!.className)
        assertEquals("This game is not currently supported because it requires paddle controllers", why.getStringExtra("Description"))
    }

    @Test fun signedInARatingIsWrittenAndShown_aPlayShowsAsLastPlayedAndInTheRecentOrder() {
        val user = TestFirebase.signIn()
        val list = openList()
        val page = openPage(list, "Comet Chase").get()
        val stars = page.requireViewById<RecyclerView>(R.id.recyclerview).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) }.first { it is RatingBar } as RatingBar }
        // Calls the listener directly with fromUser true, as a user's touch would, instead of
        // simulating a drag.
        stars.onRatingBarChangeListener.onRatingChanged(stars, 4f, true)

        val ratings = FirebaseFirestore.getInstance().collection("users").document(user.uid).collection("ratings")
        var written: Any? = null
        ratings.document("Atari Lynx Comet Chase").addSnapshotListener { s, _ -> written = s?.get("rating") }
        // Firestore returns the rating as a Double, so the wait compares with 4.0.
        assertTrue(Screens.idleUntil { written == 4.0 })
        // A lambda, so each check finds the row again in case the RecyclerView rebinds it.
        val listStars = { row(list, "Comet Chase").requireViewById<RatingBar>(R.id.ratingBar) }
        assertTrue(Screens.idleUntil { listStars().isShown && listStars().rating == 4f })

        // Writing a plays document straight to Firestore stands for a finished play. The page must
        // then show Last Played with the value Today.
        FirebaseFirestore.getInstance().collection("users").document(user.uid).collection("plays").document("Atari Lynx Comet Chase")
            .set(mapOf<String, Any>("Duration" to 700.0, "Latest" to Timestamp.now()))
        assertTrue(Screens.idleUntil { "Last Played" in Screens.texts(page) })
        assertTrue("Today" in Screens.texts(page))
        // Over ten minutes played, the review is asked for again a month after the last time, not within it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        // commit writes synchronously, so sShouldShowReviewUI reads the new time at once. One day
        // ago is too soon, and 31 days ago is past a month.
        prefs.edit().putLong("reviewUIShownLast", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)).commit()
        assertFalse(Utils.sShouldShowReviewUI())
        prefs.edit().putLong("reviewUIShownLast", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)).commit()
        assertTrue(Utils.sShouldShowReviewUI())
        val recent = Screens.launch(Activity_FragmentContainer_Leanback_Regular.sMakeIntent(app, Fragment_TV_GameList::class.java)
            .putExtra(Fragment_TV_GameList.LIST_TYPE, "Recents")).get() as androidx.fragment.app.FragmentActivity
        // The recents grid belongs to the Leanback fragment's adapter, not to a RecyclerView.
        // Comet Chase must come first because it is the only game played.
        val grid = (recent.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as Fragment_TV_GameList).adapter
        assertTrue(Screens.idleUntil { grid.size() > 0 })
        assertEquals("Comet Chase", (grid.get(0) as GameItem).mTitle)
    }
}
