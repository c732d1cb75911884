/*
 * Runs CloudSaver under Robolectric and checks what reaches local storage, what reaches remote
 * storage and what happens to the user's SavesChangeCount. Remote saves are read as plain files
 * under a per-test temporary folder, and pulled copies under the cache's saves_remote folder. To
 * make saves look as if they came from another install, a test writes files named with
 * otherInstall and then announces them through the user's Firestore document.
 */
package com.lorririo.retro

import com.google.firebase.firestore.FirebaseFirestore
import com.lorririo.common.CommonUtils
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CloudSaveTest {
    @get:Rule val tmp = TemporaryFolder()
    private val game = BuildConfig.SoloGameId
    /**
     * A fixed install id other than this device's own. Saves named with it and announced with it
     * count as another install's.
     */
    private val otherInstall = "0f0e0d0c-0b0a-4909-8807-060504030201"
    private lateinit var storage: File

    @Before fun setUp() {
        storage = tmp.newFolder()
        // Set before each test body, so uploads are written below this test's own temporary
        // folder, which is where remote() looks for them.
        System.setProperty("firebase.storage.dir", storage.path)
    }

    /**
     * Runs after every test, whether or not it signed in, so no Firebase user or listener carries
     * into the next test.
     */
    @After fun tearDown() = TestFirebase.stop()

    /**
     * A user's uploaded saves are expected directly in RetroSaves/uid, one file per save.
     */
    private fun remote(uid: String) = File(storage, "RetroSaves/$uid")

    /**
     * Writes otherInstall as SavesUUID together with a new SavesChangeCount, which makes this
     * install sync and pull. The set call replaces the whole user document.
     */
    private fun announce(uid: String, count: Long) {
        FirebaseFirestore.getInstance().collection("users").document(uid)
            .set(mapOf<String, Any>("SavesUUID" to otherInstall, "SavesChangeCount" to count))
    }

    @Test fun withoutFirebaseTheSaveStaysOnTheDeviceAndReplacesTheOlderOne() {
        CloudSaver.sGet().saveGame(game, byteArrayOf(1))
        // Waits five milliseconds so the second save is strictly newer than the first.
        Thread.sleep(5)
        CloudSaver.sGet().saveGame(game, byteArrayOf(2))
        val latest = File(CloudSaver.sGet().getPathForLatestSave(game)!!)
        assertArrayEquals(byteArrayOf(2), latest.readBytes())
        // Only one file starting with the game id remains in the folder, so the older save was
        // replaced, not kept beside the new one.
        assertEquals(listOf(latest.name), latest.parentFile!!.list()!!.filter { it.startsWith(game) })
    }

    @Test fun signedInASaveIsUploadedAndTheSaveCountRises() {
        val user = TestFirebase.signIn()
        var count: Any? = null
        FirebaseFirestore.getInstance().collection("users").document(user.uid)
            .addSnapshotListener { snapshot, _ -> count = snapshot?.get("SavesChangeCount") }
        CloudSaver.sGet().saveGame(game, byteArrayOf(3))
        // Firestore returns whole numbers as Long, so the wait compares with 1L. The count reaches
        // 1 after the first upload on a fresh user.
        assertTrue(Screens.idleUntil { count == 1L })
        assertArrayEquals(byteArrayOf(3), remote(user.uid).listFiles()!!.single().readBytes())
    }

    @Test fun aSaveMadeWhileASyncRunsIsUploadedAfterItInPlaceOfTheOlderOne() {
        val user = TestFirebase.signIn()
        CloudSaver.sGet().saveGame(game, byteArrayOf(1))
        Thread.sleep(5)
        CloudSaver.sGet().saveGame(game, byteArrayOf(2))
        // The second save can land while the first upload is still syncing. The wait passes only
        // once the remote folder holds exactly one file and that file has the newer bytes.
        assertTrue(Screens.idleUntil { remote(user.uid).listFiles()?.singleOrNull()?.readBytes()?.contentEquals(byteArrayOf(2)) == true })
    }

    @Test fun aSyncWhoseLastOperationIsAPullStillRaisesTheSaveCount() {
        val user = TestFirebase.signIn()
        // Two saves named with the game, a time and otherInstall, the name form a pull reads.
        val names = listOf("01", "02").map { "$game 2026-01-$it 00-00-00.000 $otherInstall.save" }
        remote(user.uid).mkdirs()
        names.forEach { File(remote(user.uid), it).writeBytes(byteArrayOf(6)) }
        announce(user.uid, 1)
        val pulled = File(CommonUtils.sCachePath() + "/saves_remote/" + user.uid)
        assertTrue(Screens.idleUntil { names.all { File(pulled, it).exists() } })
        // Android clears an app's cache when storage runs low: the next sync pulls them again.
        names.forEach { File(pulled, it).delete() }
        var count: Any? = null
        FirebaseFirestore.getInstance().collection("users").document(user.uid)
            .addSnapshotListener { snapshot, _ -> count = snapshot?.get("SavesChangeCount") }
        CloudSaver.sGet().saveGame(game, byteArrayOf(7))
        // The count was announced as 1, so reaching 2 shows that this sync still adds its own
        // increment even though its last step is pulling the deleted files again.
        assertTrue(Screens.idleUntil { count == 2L })
    }

    @Test fun anotherInstallsSaveIsPulledAndPlayedOnlyByAPaidAccount() {
        val user = TestFirebase.signIn()
        val name = "$game 2026-01-01 00-00-00.000 $otherInstall.save"
        remote(user.uid).mkdirs()
        File(remote(user.uid), name).writeBytes(byteArrayOf(4))
        announce(user.uid, 1)
        val pulled = File(CommonUtils.sCachePath() + "/saves_remote/" + user.uid, name)
        assertTrue(Screens.idleUntil { pulled.exists() })
        // The pulled save is already on disk but is not offered until the account is paid.
        assertNull(CloudSaver.sGet().getPathForLatestSave(game))
        TestFirebase.makePaid(user)
        assertEquals(pulled.path, CloudSaver.sGet().getPathForLatestSave(game))
    }

    @Test fun anotherInstallsSaveGoneFromTheServerLeavesTheDevice() {
        val user = TestFirebase.signIn()
        val pulledEarlier = File(CommonUtils.sCachePath() + "/saves_remote/" + user.uid, "$game 2026-01-01 00-00-00.000 $otherInstall.save")
        pulledEarlier.parentFile!!.mkdirs()
        pulledEarlier.writeBytes(byteArrayOf(5))
        // The local copy has no file on the server. Announcing a change starts a sync, and the
        // test expects that sync to delete the copy.
        announce(user.uid, 7)
        assertTrue(Screens.idleUntil { !pulledEarlier.exists() })
    }
}
