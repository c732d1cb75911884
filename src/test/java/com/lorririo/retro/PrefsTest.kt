/*
 * Drives the settings and My Library preference screens in Robolectric, with FolderProvider
 * serving a temporary directory as the document tree a user picks. libraryWithFolder signs in a
 * paid account, writes the given files, walks the add-folder flow through the chooser and a faked
 * picker result, and returns the resumed library. The tests then poll GameList while the
 * background scan runs. prefs and pref find preferences by key and fail at once when one is
 * missing.
 */
package com.lorririo.retro

import android.app.Activity
import android.app.UiModeManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.nio.file.Files

/**
 * A folder of this machine as a document tree, answering the DocumentsContract queries of the tree URI
 * that the system's folder picker hands out (Robolectric calls a provider's query directly).
 */
class FolderProvider : ContentProvider() {
    /**
     * Root of the served tree, under which a document ID is a path. It must be set before any
     * query, which libraryWithFolder does before registering the provider.
     */
    companion object { lateinit var sBase: File }
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val id = DocumentsContract.getDocumentId(uri)
        // A children URI lists the folder's entries sorted by name, each with an ID made of the
        // folder ID, a slash and the name; any other URI gives one row for the document itself.
        // For example, ID games holding Tunnel.a26 and Rocket Hop.nes gives games/Rocket Hop.nes,
        // then games/Tunnel.a26. list() is null for a non-folder, so the !! throws there.
        val ids = if (uri.lastPathSegment == "children") File(sBase, id).list()!!.sorted().map { "$id/$it" } else listOf(id)
        return MatrixCursor(projection).apply {
            // Folders get the directory MIME type, and every other file is reported as
            // application/octet-stream whatever its extension.
            for (i in ids) File(sBase, i).let { f ->
                newRow().add(Document.COLUMN_DOCUMENT_ID, i).add(Document.COLUMN_DISPLAY_NAME, f.name)
                    .add(Document.COLUMN_MIME_TYPE, if (f.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream")
                    .add(Document.COLUMN_LAST_MODIFIED, f.lastModified())
            }
        }
    }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    private val app = RuntimeEnvironment.getApplication()

    @After fun tearDown() = TestFirebase.stop()

    /**
     * A throwaway activity is built only to be the context the intent makers need. The target is
     * launched through Screens so leaveAll can tear it down, then the looper runs 300 ms for the
     * screen's first posted work.
     */
    private fun open(makeIntent: (Activity) -> Intent): ActivityController<Activity> {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        return Screens.launch(makeIntent(from)).also { Screens.idleUntil(300) }
    }

    /** The preference screen an activity shows, on a phone or inside the TV's settings fragment. */
    private fun prefs(activity: Activity): PreferenceFragmentCompat {
        // Searches depth first: the first fragment that is a preference fragment wins, otherwise
        // its child fragments are searched, which reaches one nested in a settings fragment. The
        // !! fails the test when the activity has none.
        fun find(fm: FragmentManager): PreferenceFragmentCompat? =
            fm.fragments.firstNotNullOfOrNull { it as? PreferenceFragmentCompat ?: find(it.childFragmentManager) }
        return find((activity as FragmentActivity).supportFragmentManager)!!
    }

    private fun PreferenceFragmentCompat.pref(key: String) = findPreference<Preference>(key)!!
    /**
     * Returns direct children only. emptyHeaders applies it to the screen and then to each group,
     * so a header counts as empty when it is visible and every child is hidden; its title is
     * returned so a failure names it.
     */
    private fun PreferenceGroup.children() = (0 until preferenceCount).map { getPreference(it) }
    /** The headers shown with none of their entries. */
    private fun PreferenceFragmentCompat.emptyHeaders() =
        preferenceScreen.children().filter { it is PreferenceGroup && it.isVisible && it.children().none { c -> c.isVisible } }.map { it.title }
    private fun PreferenceFragmentCompat.addLocal() = (pref("Library_Local_Empty") as PreferenceGroup).findPreference<Preference>("AddLocal")!!

    /** A paid account with the files in a folder that the user picked in My Library. */
    private fun libraryWithFolder(vararg files: String): ActivityController<Activity> {
        // Paid before opening, because the unpaid library shows the add-folder entry disabled.
        TestFirebase.makePaid(TestFirebase.signIn())
        // Each call makes a fresh temporary root. The games folder under it is the picked tree,
        // and each file holds its own name as text.
        FolderProvider.sBase = Files.createTempDirectory("tree").toFile()
        File(FolderProvider.sBase, "games").mkdir()
        for (f in files) File(FolderProvider.sBase, "games/$f").writeText(f)
        // Registered under test.folders, the authority of the tree URI built below, so the app's
        // queries reach FolderProvider.
        Robolectric.setupContentProvider(FolderProvider::class.java, "test.folders")

        val library = open(Utils::sMakePrefsIntent_Library)
        prefs(library.get()).addLocal().performClick()
        val choose = Screens.nextStarted()!!
        assertEquals(Activity_ChooseLocalFolder::class.java.name, choose.component!!.className)
        // Paused as Android would while the chooser covers it; it is resumed once the chooser
        // finishes.
        library.pause()
        val chooserController = Screens.launch(choose)
        val chooser = chooserController.get()
        val picker = shadowOf(chooser).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        chooserController.pause().stop().restart() // the picker covers the chooser, then returns to it
        // The chooser started the picker for a result as soon as it was set up. generateSequence
        // stops at the first null, so this drains every later start and asserts that none opens
        // the picker again after the restart.
        assertTrue(generateSequence { shadowOf(chooser).nextStartedActivityForResult }.none { it.intent.action == picker.intent.action })
        val tree = DocumentsContract.buildTreeDocumentUri("test.folders", "games")
        // The picker's answer carries the tree URI of games, and taking it must finish the
        // chooser.
        shadowOf(chooser).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))
        assertTrue(chooser.isFinishing)
        library.resume()
        return library
    }

    private fun gameTitles() = GameList.sGet().getEntries(true, true).map { it.mTitle }

    @Test
    fun settingsShowTheirSwitchesOnPhoneAndTvAndASwitchChangesThePrefTheEmulatorReads() {
        val phone = open(Utils::sMakePrefsIntent_Settings).get()
        assertEquals(Activity_Prefs::class.java, phone.javaClass)
        assertTrue(Screens.texts(phone).containsAll(listOf("Tighter crop", "Haptic feedback")))
        assertEquals(emptyList<CharSequence>(), prefs(phone).emptyHeaders())
        prefs(phone).pref("PrefsKey_TighterCrop").performClick()
        // TighterCrop reads true by default here, so one click turning it off shows the switch
        // writes that very key. On-screen controls is expected to hold Auto with no choice made.
        assertFalse(App.sGetPrefs().getBoolean("PrefsKey_TighterCrop", true))
        assertEquals("Auto", App.sGetPrefs().getString("PrefsKey_OnscreenControls", null))

        // From here the UI mode manager reports a television, so the same settings intent is
        // expected to give the leanback settings activity.
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val tv = open(Utils::sMakePrefsIntent_Settings).recreate().get() // turned, so Android re-creates it
        assertEquals(Activity_FragmentContainer_Leanback_Prefs::class.java, tv.javaClass)
        val texts = Screens.texts(tv)
        // The text list serves as the failure message. TV shows Smooth pixels but not the haptic
        // switch.
        assertTrue(texts.toString(), texts.contains("Smooth pixels") && !texts.contains("Haptic feedback"))
        assertEquals(emptyList<CharSequence>(), prefs(tv).emptyHeaders())
    }

    @Test
    fun myLibraryOffersTheSubscriptionToAnUnpaidAccountAndAddAFolderToAPaidOne() {
        // With no paid account yet, the subscription button shows and the add-folder entry is
        // disabled; clicking the button opens the mobile fragment container.
        val unpaid = prefs(open(Utils::sMakePrefsIntent_Library).get())
        assertTrue(unpaid.pref("SubscriptionButton").isVisible)
        assertFalse(unpaid.addLocal().isEnabled)
        unpaid.pref("SubscriptionButton").performClick()
        assertEquals(Activity_FragmentContainer_Mobile::class.java.name, Screens.nextStarted()!!.component!!.className)

        TestFirebase.makePaid(TestFirebase.signIn())
        val paid = prefs(open(Utils::sMakePrefsIntent_Library).get())
        assertFalse(paid.pref("SubscriptionButton").isVisible)
        assertTrue(paid.pref("DescriptionPaid").isVisible && paid.addLocal().isEnabled)
        assertTrue(Screens.texts(paid.requireActivity()).contains("Add a folder"))
    }

    @Test
    fun addingAFolderListsItsGamesAfterTheNextScan() {
        libraryWithFolder("Rocket Hop.nes", "notes.txt")
        // The scan runs in the background, so this polls the game list for up to five seconds. The
        // title is expected to be the file name without its extension, and the expected key is the
        // platform, a space and the title.
        assertTrue(Screens.idleUntil { "Rocket Hop" in gameTitles() })
        assertEquals("Nintendo NES", GameList.sGet().getGameItem("Nintendo NES Rocket Hop").mPlatform)
    }

    @Test
    fun aFolderPageShowsItsScanAndStopWatchingRemovesItsGames() {
        val library = libraryWithFolder("Rocket Hop.nes", "Tunnel.a26")
        assertTrue(Screens.idleUntil { "Tunnel" in gameTitles() })
        val local = prefs(library.get()).pref("Library_Local_NotEmpty") as PreferenceGroup
        // The folder's entry is titled with the display name that FolderProvider gives, games, and
        // clicking it starts the folder page.
        assertTrue(local.isVisible)
        (0 until local.preferenceCount).map { local.getPreference(it) }.first { it.title == "games" }.performClick()

        library.pause()
        val page = Screens.launch(Screens.nextStarted()!!).get()
        Screens.idleUntil(300)
        val info = prefs(page).pref("Info")
        assertEquals("games", info.title)
        assertTrue(info.summary.toString(), info.summary!!.startsWith("2 games\n"))
        prefs(page).pref("Disconnect").performClick()
        // Disconnect first asks through Activity_YesNo for a result. Answering with its yes code
        // lets the page go on and finish.
        val ask = shadowOf(page).nextStartedActivityForResult
        assertEquals(Activity_YesNo::class.java.name, ask.intent.component!!.className)
        shadowOf(page).receiveResult(ask.intent, Activity_YesNo.kReturnCode_Yes, null)
        assertTrue(Screens.idleUntil { page.isFinishing })

        library.resume()
        // Stopping the watch drops both games and brings back the empty-library group.
        assertTrue(Screens.idleUntil { "Tunnel" !in gameTitles() && "Rocket Hop" !in gameTitles() })
        assertTrue(Screens.idleUntil { prefs(library.get()).pref("Library_Local_Empty").isVisible })
    }

    @Test
    fun firmwareSwitchesShowOnlyWithTheSpecialFilesAndChangeTheirPrefs() {
        // With these two file names in the folder, the Intellivision firmware switch is expected
        // to appear once the scan ends, while the Atari 5200 one stays hidden.
        val library = libraryWithFolder("exec.bin", "grom.bin")
        val screen = prefs(library.get())
        assertTrue(Screens.idleUntil { screen.pref("PrefsKey_HasIntvOriginalFirmware").isVisible })
        assertFalse(screen.pref("PrefsKey_HasAtari5200OriginalFirmware").isVisible)
        screen.pref("PrefsKey_HasIntvOriginalFirmware").performClick()
        // The pref reads false unless set, so one click stores true.
        assertTrue(App.sGetPrefs().getBoolean("PrefsKey_HasIntvOriginalFirmware", false))
    }
}
