/*
 * Drives the sign-in screens, the profile screen and the first-run screens against a test
 * Firebase, which TestFirebase starts before each test and stops after it. Each screen is launched
 * through Screens. When a screen starts another for a result, answer runs that screen and hands
 * its result back as Android would. Google sign-in is faked by handing back a GoogleSignInAccount
 * built around a hand-made ID token, and every successful sign-in is checked to end by starting
 * the front door.
 */
package com.lorririo.retro

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.util.Base64

/** Sign-in, the account screens and the first-run screens, with Firebase available as outside wrap. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use calls FirebaseAuth.getInstance() afresh.
     */
    private val auth get() = FirebaseAuth.getInstance()

    @Before fun firebase() { TestFirebase.start() }
    @After fun noFirebase() = TestFirebase.stop()

    private fun open(cls: Class<out Activity>, email: String? = null): Activity =
        Screens.launch(Intent(app, cls).putExtra("email", email)).get()

    /**
     * Takes the next started intent off the queue, so each call sees a new one.
     */
    private fun started(): String? = Screens.nextStarted()?.component?.className

    private fun type(a: Activity, id: Int, text: String) = a.requireViewById<EditText>(id).setText(text)
    private fun click(a: Activity, id: Int) = a.requireViewById<View>(id).performClick()
    /**
     * Null when the layout shows no error.
     */
    private fun error(a: Activity, id: Int) = a.requireViewById<TextInputLayout>(id).error?.toString()

    /** Runs the screen that [caller] started for a result, as Android would, and hands its result back. */
    private fun answer(caller: Activity, act: (ActivityController<Activity>) -> Unit = {}) {
        // The caller must have started something, or the !! throws.
        val intent = Screens.nextStarted()!!
        val controller = Screens.launch(intent)
        val running = controller.get()
        act(controller)
        // Waits up to five seconds for the screen to finish. It then hands that screen's result
        // code and data to the caller's onActivityResult and lets the caller react for 200 ms.
        Screens.idleUntil { running.isFinishing }
        shadowOf(caller).receiveResult(intent, shadowOf(running).resultCode, shadowOf(running).resultIntent)
        Screens.idleUntil(200)
    }

    /** Each sign-in ends by starting the front door, which in this wrap build asserts that it isn't wrap. */
    private fun assertFrontDoor() {
        // The front door is taken off the queue, so a later check sees only what comes after it.
        val intent = Screens.nextStarted()!!
        assertEquals(Activity_FrontDoor::class.java.name, intent.component!!.className)
        assertThrows(AssertionError::class.java) { Screens.launch(intent) }
    }

    /** A Google account's ID token (a JWT), and the result Google's sign-in screen hands back with it. */
    private fun googleToken(id: String, email: String) =
        "h." + Base64.getUrlEncoder().encodeToString("""{"sub":"$id","email":"$email","name":"Gail"}""".toByteArray()) + ".s"

    /**
     * Only the middle part of googleToken's result carries data: the URL-safe Base64 of a JSON
     * payload with sub, email and name, between the fixed parts h and s. googleResult wraps such a
     * token, for the same id and email, in the account that zaa builds, under the extra
     * googleSignInAccount.
     */
    private fun googleResult(id: String, email: String): Intent = Intent().putExtra("googleSignInAccount",
        GoogleSignInAccount.zaa(id, googleToken(id, email), email, "Gail", null, null, null, 0L, id, emptySet<Scope>()))

    @Test
    fun walkthroughPagesThroughItsFourPagesAndEndsAtTheSignInChoice() {
        val walk = open(Activity_WalkThrough::class.java)
        val pager = walk.requireViewById<ViewPager>(R.id.pager_introduction)
        val next = walk.requireViewById<TextView>(R.id.btn_next)
        // Next moves one page, and Back turns one page back instead of leaving. From page 0, three
        // clicks reach index 3, the fourth and last page, where Next shows the finished text.
        // Clicking Next there starts the sign-in choice and finishes the walkthrough.
        next.performClick()
        assertEquals(1, pager.currentItem)
        walk.onBackPressed()
        assertEquals(0, pager.currentItem)
        repeat(3) { next.performClick() }
        assertEquals(3, pager.currentItem)
        assertEquals(walk.getString(R.string.walkthrough_finished), next.text)
        next.performClick()
        assertEquals(Authen_Select::class.java.name, started())
        assertTrue(walk.isFinishing)

        // Skip goes straight to the sign-in choice, whose Sign Up Free label is clicked whether it
        // is a view or a Compose element.
        click(open(Activity_WalkThrough::class.java), R.id.btn_skip)
        val select = Screens.launch(Screens.nextStarted()!!).get()
        Screens.click(select, "Sign Up Free")
        assertEquals(Authen_Email_Check::class.java.name, started())
    }

    @Test
    fun emailCheckRoutesToSignUpSignInOrGoogle() {
        // The fake Firebase gets an email account and a Google one, then signs out, so the check
        // runs signed out and finds each address's provider.
        auth.createUserWithEmailAndPassword("pat@example.com", "secret1")
        auth.signInWithCredential(GoogleAuthProvider.getCredential(googleToken("g1", "gail@gmail.com"), null))
        auth.signOut()
        for ((email, next) in listOf("new@example.com" to Authen_Email_SignUp::class.java,
                "pat@example.com" to Authen_Email_SignIn::class.java, "gail@gmail.com" to Authen_Google::class.java)) {
            val check = open(Authen_Email_Check::class.java)
            type(check, R.id.email, email)
            click(check, R.id.button_next)
            // The check starts a screen for a result before routing. Once that screen is answered,
            // the next screen started is the route.
            answer(check)
            val intent = Screens.nextStarted()!!
            assertEquals(next.name, intent.component!!.className)
            // The Google route isn't checked for the address extra.
            if (next != Authen_Google::class.java) assertEquals(email, intent.getStringExtra("email"))
        }
        // An empty address shows the missing-address error and starts nothing.
        val check = open(Authen_Email_Check::class.java)
        click(check, R.id.button_next)
        assertEquals(check.getString(com.firebase.ui.auth.R.string.fui_missing_email_address), error(check, R.id.email_layout))
        assertNull(started())
    }

    @Test
    fun signUpCreatesTheAccountAndSignsIn_usedAddressShortAndWrongPasswordShowTheirErrors() {
        val up = open(Authen_Email_SignUp::class.java, "new@example.com")
        // Five characters are refused with a password error before anything starts, while secret1
        // goes through.
        type(up, R.id.password, "abc12")
        click(up, R.id.button_create)
        assertTrue(error(up, R.id.password_layout)!!.isNotEmpty())
        assertNull(started())
        type(up, R.id.password, "secret1")
        click(up, R.id.button_create)
        answer(up) { it.pause().stop().restart().resume() } // back from another app while it runs
        assertFrontDoor()
        assertEquals("new@example.com", auth.currentUser!!.providerData[0].email)
        auth.signOut()

        // A second sign-up with the same address shows the creation error on the email field.
        val again = open(Authen_Email_SignUp::class.java, "new@example.com")
        type(again, R.id.password, "secret2")
        click(again, R.id.button_create)
        answer(again)
        assertEquals(again.getString(com.firebase.ui.auth.R.string.fui_email_account_creation_error), error(again, R.id.email_layout))

        val signIn = open(Authen_Email_SignIn::class.java, "new@example.com")
        val invalid = signIn.getString(com.firebase.ui.auth.R.string.fui_error_invalid_password)
        // An empty password gets the invalid-password error at once. A wrong one gets the same
        // error only after the sign-in round trip, and no user is left signed in.
        click(signIn, R.id.button_done)
        assertEquals(invalid, error(signIn, R.id.password_layout))
        assertNull(started())
        type(signIn, R.id.password, "wrong12")
        click(signIn, R.id.button_done)
        answer(signIn)
        assertEquals(invalid, error(signIn, R.id.password_layout))
        assertNull(auth.currentUser)
        type(signIn, R.id.password, "secret1")
        click(signIn, R.id.button_done)
        answer(signIn)
        assertFrontDoor()
        assertEquals("new@example.com", auth.currentUser!!.providerData[0].email)
    }

    @Test
    fun passwordRecoverySendsTheResetForTheAddressGivenThenConfirms() {
        auth.createUserWithEmailAndPassword("pat@example.com", "secret1")
        auth.signOut()
        val signIn = open(Authen_Email_SignIn::class.java, "pat@example.com")
        click(signIn, R.id.trouble_signing_in)
        val recover = Screens.launch(Screens.nextStarted()!!).get()
        type(recover, R.id.email, "nobody@example.com")
        // An unknown address shows no dialog and keeps the screen open. The known address logs the
        // sent reset and shows a dialog naming it, and dismissing that dialog finishes the screen.
        click(recover, R.id.button_done)
        answer(recover)
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(recover.isFinishing)
        type(recover, R.id.email, "pat@example.com")
        click(recover, R.id.button_done)
        answer(recover)
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuth").any { it.msg == "Password reset email sent to pat@example.com" })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("pat@example.com"))
        dialog.dismiss()
        Screens.idleUntil(200)
        assertTrue(recover.isFinishing)
    }

    @Test
    fun googleSignInWithTheResultHandedInSignsInWithAGoogleCredential() {
        val controller = Screens.launch(Intent(app, Authen_Google::class.java))
        // The screen starts the account picker when created. After recreation it must not start
        // the picker again, and the answer to the first picker intent goes to the new instance.
        val pick = Screens.nextStarted()!!
        val google = controller.recreate().get() // turned while the account picker shows
        assertNull(Screens.nextStarted())
        shadowOf(google).receiveResult(pick, Activity.RESULT_OK, googleResult("g1", "gail@gmail.com"))
        Screens.idleUntil(200)
        assertFrontDoor()
        val info = auth.currentUser!!.providerData.single()
        // Pairs are compared so that one assert reports both the provider and the ID.
        assertEquals(GoogleAuthProvider.PROVIDER_ID to "g1", info.providerId to info.uid)
    }

    private fun profile(): Pair<FragmentActivity, PreferenceFragmentCompat> {
        val host = Robolectric.setupActivity(Activity::class.java)
        // A plain activity is only the context for the profile intent, and the profile's
        // preference fragment sits directly in android.R.id.content.
        val prefs = Screens.launch(Utils.sMakePrefsIntent_Profile(host)).get() as FragmentActivity
        Screens.idleUntil(200)
        return prefs to prefs.supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
    }

    /**
     * Keys are looked up inside their category, and if either is missing the test fails at once.
     */
    private fun PreferenceFragmentCompat.pref(category: String, key: String): Preference =
        findPreference<PreferenceCategory>(category)!!.findPreference(key)!!

    private fun PreferenceFragmentCompat.shown(category: String) = findPreference<PreferenceCategory>(category)!!.isVisible

    @Test
    fun profileCopiesTheAccountIdSetsEmailAndPasswordAndSignsOut() {
        auth.createUserWithEmailAndPassword("pat@example.com", "secret1")
        val (prefs, fragment) = profile()
        val uid = auth.currentUser!!.uid
        // The identifier preference shows the user ID, and a click copies it to the clipboard.
        fragment.pref("Account_Argon", "UserIdentifier").apply { assertEquals(uid, summary) }.performClick()
        assertEquals(uid, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)

        fragment.pref("Account_Email", "EmailAddress").performClick()
        val set = Screens.launch(Screens.nextStarted()!!).get()
        type(set, R.id.email, "pat2@example.com")
        click(set, R.id.button_done)
        // Setting the email goes through an answered round trip, finishes its screen and updates
        // the summary that the same fragment shows.
        answer(set)
        assertTrue(set.isFinishing)
        assertEquals("pat2@example.com", fragment.pref("Account_Email", "EmailAddress").summary)

        fragment.pref("Account_Email", "Password").performClick()
        val setPassword = Screens.launch(Screens.nextStarted()!!).get()
        type(setPassword, R.id.password, "secret2")
        click(setPassword, R.id.button_done)
        answer(setPassword)
        assertTrue(setPassword.isFinishing)
        // The new password works with the new address.
        assertTrue(auth.signInWithEmailAndPassword("pat2@example.com", "secret2").isSuccessful)

        fragment.pref("Account_Argon", "SignOut").performClick()
        // Sign-out asks through a confirming screen whose Sign out label is clicked. The profile
        // then finishes and starts a screen that, once launched, leads to the front door.
        answer(prefs) { Screens.click(it.get(), "Sign out") }
        assertTrue(prefs.isFinishing)
        Screens.launch(Screens.nextStarted()!!)
        Screens.idleUntil(500)
        assertFrontDoor()
        assertNull(auth.currentUser)
    }

    @Test
    fun profileConnectsAndDisconnectsGoogleAndEmail() {
        // The package manager reports com.google.android.gms as installed before the profile
        // opens. With only an email account, the Google section starts hidden.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        auth.createUserWithEmailAndPassword("pat@example.com", "secret1")
        val (prefs, fragment) = profile()
        assertTrue(fragment.shown("Account_Email") && !fragment.shown("Account_Google"))

        fragment.pref("Connect_Google", "Button").performClick()
        // Google's answer goes straight to the profile without running the picker. The screen the
        // profile starts next is launched to complete the link.
        shadowOf(prefs).receiveResult(Screens.nextStarted()!!, Activity.RESULT_OK, googleResult("g1", "gail@gmail.com"))
        Screens.launch(Screens.nextStarted()!!)
        Screens.idleUntil(500)
        assertTrue(fragment.shown("Account_Google"))
        assertEquals("Gail, gail@gmail.com", fragment.pref("Account_Google", "Account_Google_Profile").title)

        fragment.pref("Account_Email", "Disconnect").performClick()
        answer(prefs) { Screens.click(it.get(), "Disconnect email") }
        Screens.launch(Screens.nextStarted()!!)
        Screens.idleUntil(500)
        assertTrue(fragment.shown("Connect_Email") && !fragment.shown("Account_Email"))
        // Google is now the only provider, and its disconnect entry is hidden.
        assertTrue(!fragment.pref("Account_Google", "Disconnect").isVisible)

        fragment.pref("Connect_Email", "Button").performClick()
        val connect = Screens.launch(Screens.nextStarted()!!).get()
        type(connect, R.id.email, "pat@example.com")
        type(connect, R.id.password, "secret3")
        click(connect, R.id.button_create)
        answer(connect)
        // Connecting email also ends by starting the front door.
        assertFrontDoor()
        Screens.idleUntil(200)
        assertTrue(fragment.shown("Account_Email"))

        fragment.pref("Account_Google", "Disconnect").performClick()
        answer(prefs) { Screens.click(it.get(), "Disconnect Google account") }
        Screens.launch(Screens.nextStarted()!!)
        Screens.idleUntil(500)
        assertTrue(fragment.shown("Connect_Google") && !fragment.shown("Account_Google"))
        // Only the password provider is left.
        assertEquals(listOf("password"), auth.currentUser!!.providerData.map { it.providerId })
    }

    @Test
    fun allAgesModeOnATanoshiSignsInAnonymously() {
        ShadowBuild.setModel("Tanoshi 2-in-1")
        // Setting the device model is what turns all-ages mode on here.
        assertTrue(Utils.sIsAllAgesMode())
        open(Activity_AllAgesMode::class.java)
        Screens.idleUntil(200)
        assertFrontDoor()
        // The all-ages screen signs in an anonymous user and ends at the front door.
        assertTrue(auth.currentUser!!.isAnonymous)
    }
}
