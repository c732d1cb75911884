/*
 * Starts Firebase for a test and attaches the program's singletons to it, signs fresh accounts in,
 * and writes or ends a complimentary subscription record. start touches GameList before the
 * Firebase app exists and then adds FirebaseAuthManager as both auth-state and id-token listener.
 * signIn calls start itself, so a test only calls signIn. makePaid remembers the user, so that
 * stop can end that record with a zero expiry before deleting the Firebase app.
 */
package com.lorririo.retro

import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.lorririo.common.FirebaseAuthManager
import org.robolectric.RuntimeEnvironment

/**
 * Test support for the Firebase stand-ins. FirebaseAuthManager and GameList are singletons that
 * subscribe to Firebase when first used; a test that makes Firebase available after that attaches
 * them here, as they would have attached themselves in an app started with Firebase.
 */
object TestFirebase {
    fun start(): FirebaseAuth {
        GameList.sGet()
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val auth = FirebaseAuth.getInstance()
        auth.addAuthStateListener(FirebaseAuthManager.sGet())
        auth.addIdTokenListener(FirebaseAuthManager.sGet())
        return auth
    }

    /** Signs a new account in, with Firebase started, and waits until the game list has heard of it. */
    fun signIn(email: String = "player@example.com", password: String = "secret1"): FirebaseUser {
        val auth = start()
        // The returned task is not awaited; the line below polls currentUser until the account
        // exists.
        auth.createUserWithEmailAndPassword(email, password)
        Screens.idleUntil { auth.currentUser != null }
        // The extra 500 ms lets the game list hear of the sign-in before the test goes on.
        Screens.idleUntil(500)
        return auth.currentUser!!
    }

    private var paidUser: FirebaseUser? = null

    /** The user's subscription record, as the program learns a paid account: a complimentary one. */
    fun makePaid(user: FirebaseUser, expiryTimeMillis: Long = System.currentTimeMillis() + 86_400_000L) {
        paidUser = user
        FirebaseFirestore.getInstance().collection("userSubs").document(user.uid).collection("subs").document("comp")
            .set(mapOf<String, Any>("expiryTimeMillis" to expiryTimeMillis))
        // Waits until sIsPaidAccount matches whether the expiry is in the future: true for the
        // default day ahead, false for the 0 that stop passes.
        Screens.idleUntil { Utils.sIsPaidAccount() == (expiryTimeMillis > System.currentTimeMillis()) }
    }

    /** The game list keeps the last records it heard: an ended subscription leaves the next test unpaid. */
    fun stop() {
        // Rewriting the comp record with expiry 0 makes the last record the game list heard an
        // ended one.
        paidUser?.let { makePaid(it, 0L) }
        paidUser = null
        // FirebaseApp.getInstance throws IllegalStateException when no default app was
        // initialized, as in a test that never signed in, so that case is ignored.
        try { FirebaseApp.getInstance().delete() } catch (e: IllegalStateException) { }
    }
}
