/*
 * Exercises the Leanback screens with the UI mode set to television before every test. It covers
 * the home's two rows of cards, each list's grid of games, search results grouped into best and
 * other rows, and a game's detail with its Firestore rating and Play action. It also covers About
 * and the leave question asked on back. The helpers read the fragments' adapters directly. They
 * open each next screen by launching the intent the last click started, because Robolectric only
 * records a start.
 */
package com.lorririo.retro

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.RatingBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.SearchEditText
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The TV (Leanback) screens (issue 11). */
@RunWith(RobolectricTestRunner::class)
class TvTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Television mode is the condition home asserts through sUseLeanbackUI before opening the
     * Leanback home.
     */
    @Before fun television() = shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
    @After fun tearDown() = TestFirebase.stop()

    private fun home(): FragmentActivity {
        assertTrue(Utils.sUseLeanbackUI())
        return Screens.launch(Activity_FragmentContainer_Leanback_Regular.sMakeIntent(app, Fragment_TV_Main::class.java)).get() as FragmentActivity
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Fragment> FragmentActivity.shown(): T = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as T

    /**
     * ObjectAdapter offers only size and get, so items are read by index from 0 to size() - 1.
     */
    private fun ObjectAdapter.items(): List<Any> = (0 until size()).map { get(it) }
    private fun ListRow.cards() = adapter.items().map { it as MainCard }
    private fun Fragment_TV_Main.rows() = adapter.items().map { it as ListRow }
    private fun titles(adapter: ObjectAdapter) = adapter.items().map { (it as GameItem).mTitle }

    /** Opens the screen that the last click asked for. */
    private fun follow(): FragmentActivity {
        // Launching the recorded intent opens the next screen. The 300 ms idle lets its fragment
        // load.
        val next = Screens.launch(Screens.nextStarted()!!).get() as FragmentActivity
        Screens.idleUntil(300)
        return next
    }

    /** Clicks a card of the home, as the home's rows hand a click on. */
    private fun FragmentActivity.clickCard(title: String): FragmentActivity {
        val main = shown<Fragment_TV_Main>()
        val row = main.rows().first { r -> r.cards().any { it.mText == title } }
        // The home's listener gets the card and its row and null view holders, the same card and
        // row a real click hands on.
        main.onItemViewClickedListener.onItemClicked(null, row.cards().first { it.mText == title }, null, row)
        return follow()
    }

    private fun grid(screen: FragmentActivity): ObjectAdapter {
        val adapter = screen.shown<Fragment_TV_GameList>().adapter
        // The grid fills after the screen opens, so this waits for at least one item and fails if
        // none comes.
        assertTrue(Screens.idleUntil { adapter.size() > 0 })
        return adapter
    }

    @Test fun theHomeShowsItsGameListsAndSettingsRows_eachCardOpensItsScreen() {
        val main = home().shown<Fragment_TV_Main>()
        // Exactly two rows are destructured: game lists first, settings second.
        val (lists, settings) = main.rows()
        assertEquals(listOf("All", "Recent", "Favorites", "Vector Week", "Recommended", "Atari 2600", "Atari 5200", "Atari 7800", "Atari 8-Bit",
            "Atari Lynx", "ColecoVision", "Intellivision", "Nintendo NES", "Vectrex"), lists.cards().map { it.mText })
        assertEquals(listOf("Settings", "My Profile", "Subscription", "About"), settings.cards().map { it.mText })
        // Every card's click must start its own intent. Only the component and the set of extra
        // keys are compared, not the extra values.
        for (row in main.rows()) for (card in row.cards()) {
            main.onItemViewClickedListener.onItemClicked(null, card, null, row)
            val started = Screens.nextStarted()!!
            assertEquals(card.mIntent.component, started.component)
            assertEquals(card.mIntent.extras?.keySet(), started.extras?.keySet())
        }
    }

    @Test fun aGameListCardOpensTheGridOfThatListsGames() {
        val all = home().clickCard("All")
        assertEquals("All", all.shown<Fragment_TV_GameList>().title)
        assertEquals(listOf("Canyon Runner", "Castle Quest", "Cave Diver", "Comet Chase", "Deth Complex 2", "Mole Mayhem", "Paddle Panic",
            "Space Farmer", "Star Sweep", "Vector Storm"), titles(grid(all)))
        assertEquals(listOf("Canyon Runner", "Paddle Panic"), titles(grid(home().clickCard("Atari 2600"))))
        assertEquals(listOf("Vector Storm"), titles(grid(home().clickCard("Vector Week"))))
        // Recommended is a subset of All: five of the ten games.
        assertEquals(listOf("Canyon Runner", "Castle Quest", "Deth Complex 2", "Mole Mayhem", "Vector Storm"), titles(grid(home().clickCard("Recommended"))))
    }

    @Test fun searchShowsTheMatchingGamesInRowsGroupedByHowWellTheyMatch() {
        val all = home().clickCard("All")
        grid(all)
        all.shown<Fragment_TV_GameList>().titleViewAdapter.searchAffordanceView.performClick()
        val search = follow()
        // Typing into Leanback's search editor runs the query. Once it settles the results adapter
        // holds exactly two rows.
        search.requireViewById<SearchEditText>(androidx.leanback.R.id.lb_search_text_editor).setText("atari 7800")
        val rows = search.shown<Fragment_TV_Search>().resultsAdapter
        assertTrue(Screens.idleUntil { rows.size() == 2 })
        val (best, other) = rows.items().map { it as ListRow }
        // Castle Quest alone matches best for "atari 7800". The five other games appear as lesser
        // matches.
        assertEquals("Best results for ‘atari 7800’", best.headerItem.name)
        assertEquals(listOf("Castle Quest"), titles(best.adapter))
        assertEquals("Other results for ‘atari 7800’", other.headerItem.name)
        assertEquals(listOf("Canyon Runner", "Cave Diver", "Comet Chase", "Paddle Panic", "Star Sweep"), titles(other.adapter))
    }

    @Test fun aGamesCardOpensItsDetailWithOneAction_playPlaysIt() {
        val user = TestFirebase.signIn()
        // A 4.5 rating stored under users/<uid>/ratings/<game id> must show as 4.5 on the detail's
        // RatingBar.
        FirebaseFirestore.getInstance().collection("users").document(user.uid).collection("ratings").document("Atari 2600 Canyon Runner")
            .set(mapOf<String, Any>("rating" to 4.5))
        val all = home().clickCard("All")
        grid(all)
        Screens.click(all, "Canyon Runner")
        val detail = follow()
        assertTrue(Screens.idleUntil { "Play" in Screens.texts(detail) })
        val texts = Screens.texts(detail)
        // The texts are passed as the failure message, so a mismatch shows everything the screen
        // showed.
        assertTrue(texts.toString(), "Canyon Runner" in texts && "Bitwise Works" in texts && texts.any { "Platform: Atari 2600\n" in it })
        assertEquals(4.5f, detail.requireViewById<RatingBar>(R.id.ratingBar).rating)
        // The overview row holds exactly one action, the Play clicked below.
        assertEquals(1, detail.shown<Fragment_TV_GameDetail>().mDetailsOverviewRow.actionsAdapter.size())
        Screens.click(detail, "Play")
        val play = Screens.nextStarted()!!
        assertEquals(Activity_Play_Before::class.java.name, play.component!!.className)
        assertEquals("Atari 2600 Canyon Runner", play.getStringExtra("GAME_ID"))
    }

    @Test fun aboutShowsTheProgramsNameAndVersion() {
        val about = home().clickCard("About")
        assertEquals(listOf(app.getString(R.string.application_name) + "\nVersion " + BuildConfig.VERSION_NAME), Screens.texts(about))
    }

    @Test fun backOnTheHomeAsksWhetherToLeave_stayKeepsIt_leaveClosesIt() {
        val home = home()
        // The same home gets back twice. Stay must leave it open, and only Leave finishes it, so
        // the Stay pass has to come first.
        for (answer in listOf("Stay", "Leave")) {
            home.onBackPressedDispatcher.onBackPressed()
            val ask = Screens.nextStarted()!!
            val yesNo = Screens.launch(ask).get()
            assertTrue("Do you want to leave Argon?" in Screens.texts(yesNo))
            Screens.click(yesNo, answer)
            assertTrue(Screens.idleUntil { yesNo.isFinishing })
            // The question screen's result code and intent are handed to home through its shadow.
            // That is how home hears the answer in this test.
            shadowOf(home).receiveResult(ask, shadowOf(yesNo).resultCode, shadowOf(yesNo).resultIntent)
            Screens.idleUntil(100)
            assertEquals(answer == "Leave", home.isFinishing)
        }
    }
}
