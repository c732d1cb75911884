/*
 * Connects GoogleDriveManager to a local DriveServer that serves a temporary folder as a Drive. It
 * checks that game files under the Argon folder join GameList, follow later changes, survive rate
 * limits and failed requests, and leave when their root, the account or the subscription goes.
 * setUp builds the folder tree, points the manager at the server through
 * PrefsKey_GoogleDriveRootUrl and hands in the token the server accepts, so connect() only has to
 * answer the account picker. Drive changes are noticed only after checkChanges moves the main
 * looper's clock forward.
 */
package com.lorririo.retro

import android.accounts.Account
import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import drivestub.DriveServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GoogleDriveTest {
    @get:Rule val tmp = TemporaryFolder()
    private val email = "player@example.com"
    private lateinit var drive: File
    private lateinit var server: DriveServer
    private val spaceRocks = "Nintendo NES Space Rocks"
    private val mazeRun = "Atari 2600 Maze Run"

    @Before fun setUp() {
        drive = tmp.newFolder()
        // Argon holds both games, one of them in a subfolder. Other lies outside Argon, and its
        // game must never be listed.
        File(drive, "Argon/More").mkdirs()
        File(drive, "Other").mkdirs()
        File(drive, "Argon/Space Rocks.nes").writeBytes(byteArrayOf(1, 2, 3))
        File(drive, "Argon/More/Maze Run.a26").writeBytes(byteArrayOf(4, 5))
        File(drive, "Other/Not Argon.nes").writeBytes(byteArrayOf(6))
        // The server accepts this email and token only, and the same pair is handed to
        // GooglePlayServicesToken below.
        server = DriveServer(drive, email, "token-1")
        // commit rather than apply, so the manager sees the server's address before any test
        // connects.
        App.sGetPrefs().edit().putString("PrefsKey_GoogleDriveRootUrl", server.start()).commit()
        GooglePlayServicesToken.handIn(email, "token-1")
    }

    @After fun tearDown() {
        Screens.leaveAll()
        // Clearing the account disconnects the manager singleton before the server it talks to
        // stops.
        GoogleDriveManager.sGet().setAccountName(null)
        server.stop()
        TestFirebase.stop()
    }

    private fun library(): PreferenceFragmentCompat {
        // The prefs intent is built from a bare Activity that is never started, and the first
        // fragment of the launched screen is the preference screen.
        val activity = Screens.launch(Utils.sMakePrefsIntent_Library(Robolectric.buildActivity(Activity::class.java).get())).get()
        return activity.let { (it as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments[0] as PreferenceFragmentCompat }
    }

    private fun status(key: String) = GameList.sGet().playableStatus(key)
    /**
     * A text state such as "quiet", "off" or "error", which the tests compare directly.
     */
    private fun state() = GoogleDriveManager.sGet().stateAsString
    /**
     * Moves the main looper's clock forward 61 seconds so that the delayed Drive change check
     * comes due and runs.
     */
    private fun checkChanges() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))

    /** My Library's "Connect", then Google's account picker answering with the account, as the host would. */
    private fun connect(done: () -> Boolean = { status(spaceRocks) == GameList.EPlayableStatus.OnGoogleDrive && status(mazeRun) == GameList.EPlayableStatus.OnGoogleDrive }): PreferenceFragmentCompat {
        val library = library()
        library.findPreference<Preference>("Library_Google_Disconnected")!!.let { (it as androidx.preference.PreferenceGroup).findPreference<Preference>("Button")!!.performClick() }
        val chooser = Screens.launch(Screens.nextStarted()!!).get()
        // The chooser asks for Google's account picker for a result. The test answers with
        // RESULT_OK and a GoogleSignInAccount for the test email.
        val picker = shadowOf(chooser).nextStartedActivityForResult
        val answer = Intent().putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(Account(email, "com.google")))
        shadowOf(chooser).receiveResult(picker.intent, Activity.RESULT_OK, answer)
        assertTrue(Screens.idleUntil(10000, done))
        return library
    }

    @Test fun connectingCrawlsTheDriveAndListsItsRootsAndGames() {
        // Drive is used only by a paid, signed-in account, so almost every test does this before
        // connecting.
        TestFirebase.makePaid(TestFirebase.signIn())
        val library = connect()
        assertEquals(email, GoogleDriveManager.sGet().accountName)
        assertNull(GameList.sGet().getGameItem("Nintendo NES Not Argon"))
        assertTrue(Screens.idleUntil { library.findPreference<Preference>("Library_Google_Connected")!!.isVisible })
        val root = (library.findPreference<androidx.preference.PreferenceGroup>("Library_Google_Connected")!!).let { g -> (0 until g.preferenceCount).map { g.getPreference(it) }.filterIsInstance<TwoStatePreference>().single() }
        assertTrue(root.isChecked)
        // Argon, the one root, is on, and its summary counts its two game files.
        assertEquals("2 potentials", root.summary)
    }

    @Test fun aChangeInTheDriveReachesTheGameList() {
        TestFirebase.makePaid(TestFirebase.signIn())
        connect()
        // Comet.vec should appear as "Vectrex Comet", and the deleted Maze Run should leave the
        // list.
        File(drive, "Argon/Comet.vec").writeBytes(byteArrayOf(7))
        File(drive, "Argon/More/Maze Run.a26").delete()
        checkChanges()
        assertTrue(Screens.idleUntil(10000) { GameList.sGet().getGameItem("Vectrex Comet") != null && GameList.sGet().getGameItem(mazeRun) == null })
    }

    /** Native Google documents have no size or checksum: crawled, changed and saved, they are no games and stop nothing. */
    @Test fun nativeDocumentsInTheDriveAreNoGamesAndStopNothing() {
        // A gdoc is created before connecting, so the first crawl meets it, and another is added
        // later so a change check meets it too.
        File(drive, "Argon/Notes.gdoc").writeText("notes")
        TestFirebase.makePaid(TestFirebase.signIn())
        connect()
        File(drive, "Argon/More/Plan.gdoc").writeText("plan")
        File(drive, "Argon/Comet.vec").writeBytes(byteArrayOf(7))
        checkChanges()
        assertTrue(Screens.idleUntil(10000) { GameList.sGet().getGameItem("Vectrex Comet") != null && state() == "quiet" })
        // Setting the same account again starts a new worker from the saved state, which must also
        // settle at quiet.
        GoogleDriveManager.sGet().setAccountName(email)  // a new worker reads the saved state, as at the next start
        assertTrue(Screens.idleUntil(10000) { state() == "quiet" })
    }

    @Test fun anArgonFolderPastTheFirstPageOfMyDriveIsFound() {
        // Adds 400 empty entries beside Argon at the top of the Drive, so finding Argon takes more
        // than one listing page. The test passes when connect's default wait passes.
        for (n in 0 until 400) File(drive, "A%03d".format(n)).writeText("")
        TestFirebase.makePaid(TestFirebase.signIn())
        connect()
    }

    @Test fun requestsPastTheRateLimitAreRetried() {
        // The server allows only two requests per second, so connecting and settling at quiet
        // depend on retrying refused requests.
        server.fPerSecond = 2
        TestFirebase.makePaid(TestFirebase.signIn())
        connect()
        assertTrue(Screens.idleUntil(10000) { state() == "quiet" })
    }

    @Test fun aFailedListingOfSharedFoldersEndsTheRunForTheNextStart() {
        server.fQuota = 2  // getStartPageToken and the listing of My Drive
        TestFirebase.makePaid(TestFirebase.signIn())
        // The wait ends once the quota has been driven below zero and the state is off or error.
        // The test then requires off.
        connect { server.fQuota < 0 && state() in listOf("off", "error") }
        assertEquals("off", state())
    }

    @Test fun aNewFolderIsListedOnceItsListingComesAndLeavesNoTraceWhenRemoved() {
        TestFirebase.makePaid(TestFirebase.signIn())
        connect()
        File(drive, "Argon/New").mkdirs()
        File(drive, "Argon/New/Comet.vec").writeBytes(byteArrayOf(7))
        // With one request allowed, the change check that finds New succeeds and the listing of
        // New fails.
        server.fQuota = 1  // the change check that finds the folder, not its listing
        checkChanges()
        assertTrue(Screens.idleUntil { server.fQuota < 0 })
        // With the quota lifted, the folder's listing must be retried for Comet to appear.
        server.fQuota = Int.MAX_VALUE
        assertTrue(Screens.idleUntil(10000) { GameList.sGet().getGameItem("Vectrex Comet") != null })
        File(drive, "Argon/New").deleteRecursively()
        checkChanges()
        assertTrue(Screens.idleUntil(10000) { GameList.sGet().getGameItem("Vectrex Comet") == null })
        val root = ((GoogleDriveManager.sGet().getGoogleDriveContents(0) as Map<*, *>)["Roots"] as List<*>).single() as Map<*, *>
        // After New is removed, the root lists only the two original paths, with nothing left from
        // New.
        assertEquals(listOf("/Argon", "/Argon/More"), root["Paths"])
    }

    @Test fun fetchingADriveGameMakesItPlayable() {
        TestFirebase.makePaid(TestFirebase.signIn())
        connect()
        val page = Screens.launch(Intent(RuntimeEnvironmentApp(), Activity_GameDetail::class.java).putExtra("GAME_ID", spaceRocks)).get()
        // The game's own folder, though its sibling folder More was listed before it.
        assertTrue(Screens.texts(page).toString(), Screens.idleUntil { Screens.texts(page).any { it.endsWith("\n  /Argon/Space Rocks.nes") } })
        // Opening the page starts the file's fetch, which ends with the game Playable.
        assertTrue(Screens.idleUntil(10000) { status(spaceRocks) == GameList.EPlayableStatus.Playable })
    }

    @Test fun aSubscriptionEndingStopsDriveAndItsGamesLeaveTheList() {
        val user = TestFirebase.signIn()
        TestFirebase.makePaid(user)
        connect()
        // This second makePaid call ends the subscription, so both Drive games must leave and the
        // state must turn off.
        TestFirebase.makePaid(user, 0L)
        assertTrue(Screens.idleUntil(10000) { GameList.sGet().getGameItem(spaceRocks) == null && GameList.sGet().getGameItem(mazeRun) == null })
        assertEquals("off", GoogleDriveManager.sGet().stateAsString)
    }

    @Test fun turningARootOffOrDisconnectingRemovesItsGames() {
        TestFirebase.makePaid(TestFirebase.signIn())
        val library = connect()
        val group = library.findPreference<androidx.preference.PreferenceGroup>("Library_Google_Connected")!!
        Screens.idleUntil { (0 until group.preferenceCount).any { group.getPreference(it) is TwoStatePreference } }
        val root = (0 until group.preferenceCount).map { group.getPreference(it) }.filterIsInstance<TwoStatePreference>().single()
        // callChangeListener only runs the listener, as a user's toggle would, without changing
        // isChecked.
        root.callChangeListener(false)
        assertTrue(Screens.idleUntil { GameList.sGet().getGameItem(spaceRocks) == null })
        root.callChangeListener(true)
        assertTrue(Screens.idleUntil { GameList.sGet().getGameItem(spaceRocks) != null })
        // Clearing the account removes the root's games just as switching the root off does.
        GoogleDriveManager.sGet().setAccountName(null)
        assertTrue(Screens.idleUntil { GameList.sGet().getGameItem(spaceRocks) == null })
    }

    @Test fun afterAPaidAccountSignsOutTheSubscriptionIsOfferedInstead() {
        TestFirebase.makePaid(TestFirebase.signIn())
        // Once the paid account has signed out, Drive's Connect is disabled and the subscription
        // button opens the mobile fragment container.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut()
        Screens.idleUntil(500)
        val library = library()
        assertFalse(library.findPreference<Preference>("Library_Google_Disconnected")!!.isEnabled)
        library.findPreference<Preference>("SubscriptionButton")!!.performClick()
        assertEquals(Activity_FragmentContainer_Mobile::class.java.name, Screens.nextStarted()!!.component!!.className)
    }

    /**
     * Robolectric's application, used as the Context for building the page Intent.
     */
    private fun RuntimeEnvironmentApp() = org.robolectric.RuntimeEnvironment.getApplication()
}
