// Stand-in for Firebase Auth (Firebase is not served): an in-memory account store with the rules
// the app relies on. Results and listeners arrive on the main thread, as from the real library.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.internal.IdTokenListener;
import com.google.firebase.internal.InternalTokenResult;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth sInstance;

    private final FirebaseApp app;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<FirebaseUser> accounts = new ArrayList<>();
    private final List<AuthStateListener> authStateListeners = new CopyOnWriteArrayList<>();
    private final List<IdTokenListener> idTokenListeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) { this.app = app; }

    /** Throws while Firebase is not initialised. */
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (sInstance == null || sInstance.app != app) sInstance = new FirebaseAuth(app);
        return sInstance;
    }

    public synchronized FirebaseUser getCurrentUser() { return currentUser; }

    /** The listener hears the current state once, then every sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        authStateListeners.add(listener);
        mainThread.post(() -> listener.onAuthStateChanged(this));
    }

    /** The listener hears the current token once, then every change of it. */
    public void addIdTokenListener(IdTokenListener listener) {
        idTokenListeners.add(listener);
        InternalTokenResult token = token();
        mainThread.post(() -> listener.onIdTokenChanged(token));
    }

    public synchronized void signOut() {
        signIn(null);
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // The email's format is not checked here, unlike the library, which rejects a malformed
        // address with FirebaseAuthInvalidCredentialsException.
        if (findByProvider(EmailAuthProvider.PROVIDER_ID, email) != null)
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
        Exception weak = checkPassword(password);
        if (weak != null) return Tasks.forException(weak);
        FirebaseUser user = newAccount();
        user.link(new FirebaseUser.Provider(EmailAuthProvider.PROVIDER_ID, email, email, null), password);
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = findByProvider(EmailAuthProvider.PROVIDER_ID, email);
        // The library raises FirebaseAuthInvalidUserException and
        // FirebaseAuthInvalidCredentialsException for these two cases. This stub gives a plain
        // FirebaseAuthException for both.
        if (user == null)
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted."));
        if (!user.hasPassword(password))
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password."));
        return signIn(user);
    }

    /** An anonymous user already signed in stays; otherwise a new anonymous account is made. */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser != null && currentUser.isAnonymous()) return signIn(currentUser);
        return signIn(newAccount());
    }

    /** A Google credential signs in its Google account's user, joining an account of the same email, or creating one. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider))
            return signInWithEmailAndPassword(credential.id, credential.secret);
        FirebaseUser.Provider google = googleProvider(credential);
        if (google == null) return Tasks.forException(malformed());
        FirebaseUser user = findByProvider(GoogleAuthProvider.PROVIDER_ID, google.getUid());
        if (user == null) {
            user = findByProvider(EmailAuthProvider.PROVIDER_ID, google.getEmail());
            if (user == null) user = newAccount();
            user.link(google, null);
        }
        return signIn(user);
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (findByProvider(EmailAuthProvider.PROVIDER_ID, email) == null)
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted."));
        // No mail leaves this machine: the log records what was sent.
        Log.i("FirebaseAuth", "Password reset email sent to " + email);
        return Tasks.forResult(null);
    }

    /** The providers ("password", "google.com") of the accounts that use this address. */
    public synchronized Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        List<String> methods = new ArrayList<>();
        for (FirebaseUser user : accounts)
            for (UserInfo info : user.getProviderData())
                if (info.getEmail() != null && info.getEmail().equalsIgnoreCase(email)) methods.add(info.getProviderId());
        return Tasks.forResult(() -> methods);
    }

    // ---- the account store's rules, also used by FirebaseUser ----

    synchronized FirebaseUser findByProvider(String providerId, String providerUid) {
        for (FirebaseUser user : accounts)
            for (UserInfo info : user.getProviderData())
                if (info.getProviderId().equals(providerId) && info.getUid().equalsIgnoreCase(providerUid)) return user;
        return null;
    }

    static Exception checkPassword(String password) {
        if (password != null && password.length() >= 6) return null;
        // The library gives FirebaseAuthWeakPasswordException here, a subclass of
        // FirebaseAuthInvalidCredentialsException. This stub gives a plain FirebaseAuthException.
        return new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]");
    }

    static Exception malformed() {
        return new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.");
    }

    /** The Google account that a Google ID token (a JWT) names: its subject, email and name; null if malformed. */
    static FirebaseUser.Provider googleProvider(AuthCredential credential) {
        try {
            // Only the token's payload is decoded. Its signature, audience and expiry go
            // unchecked, unlike the library, whose server verifies them.
            String[] parts = credential.id.split("\\.");
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            return new FirebaseUser.Provider(GoogleAuthProvider.PROVIDER_ID, claims.getString("sub"), claims.optString("email", null), claims.optString("name", null));
        } catch (Exception e) {
            return null;
        }
    }

    /** Tells the token listeners, which follow every change of the signed-in user's account. */
    void tokenChanged() {
        InternalTokenResult token = token();
        for (IdTokenListener l : idTokenListeners) mainThread.post(() -> l.onIdTokenChanged(token));
    }

    private FirebaseUser newAccount() {
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", "").substring(0, 28));
        accounts.add(user);
        return user;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        boolean changed = user != currentUser;
        currentUser = user;
        if (user != null) user.signedInAt = System.currentTimeMillis();
        if (changed) for (AuthStateListener l : authStateListeners) mainThread.post(() -> l.onAuthStateChanged(this));
        if (changed || user != null) tokenChanged();
        // The returned task is already complete, unlike the library's, which completes after a
        // server round trip. Listeners still hear of the change later, on the main thread.
        return Tasks.forResult(() -> user);
    }

    private synchronized InternalTokenResult token() {
        // The token is the uid and the sign-in time joined by a dot, where the library's ID token
        // is a signed JWT.
        return new InternalTokenResult(currentUser == null ? null : currentUser.getUid() + "." + currentUser.signedInAt);
    }
}
