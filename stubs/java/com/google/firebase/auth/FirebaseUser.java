// Stand-in for Firebase Auth's user (Firebase is not served): an account of the in-memory store in
// FirebaseAuth, with its linked providers. Sensitive changes need a sign-in within five minutes.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseUser {
    private static final long kRecentLoginMillis = 5 * 60 * 1000;

    private final FirebaseAuth auth;
    private final String uid;
    private final List<Provider> providers = new CopyOnWriteArrayList<>();
    private String password;
    long signedInAt;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() { return uid; }

    /** Signed in anonymously and not linked to any provider since. */
    public boolean isAnonymous() { return providers.isEmpty(); }

    /**
     * Only the linked providers are listed here, whereas Firebase also puts a "firebase" entry
     * first in this list.
     */
    public List<? extends UserInfo> getProviderData() { return providers; }

    public Task<Void> updateEmail(String email) {
        synchronized (auth) {
            FirebaseUser owner = auth.findByProvider(EmailAuthProvider.PROVIDER_ID, email);
            if (owner != null && owner != this)
                return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
            Exception e = recentLoginRequired();
            if (e != null) return Tasks.forException(e);
            Provider old = provider(EmailAuthProvider.PROVIDER_ID);
            if (old != null) providers.set(providers.indexOf(old), new Provider(EmailAuthProvider.PROVIDER_ID, email, email, null));
            auth.tokenChanged();
            return Tasks.forResult(null);
        }
    }

    public Task<Void> updatePassword(String password) {
        synchronized (auth) {
            Exception e = FirebaseAuth.checkPassword(password);
            if (e == null) e = recentLoginRequired();
            if (e != null) return Tasks.forException(e);
            this.password = password;
            auth.tokenChanged();
            return Tasks.forResult(null);
        }
    }

    /** Adds the credential's provider, unless this user has one already or another account holds it. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        synchronized (auth) {
            boolean email = EmailAuthProvider.PROVIDER_ID.equals(credential.provider);
            Provider linked = email
                ? new Provider(EmailAuthProvider.PROVIDER_ID, credential.id, credential.id, null)
                : FirebaseAuth.googleProvider(credential);
            if (linked == null) return Tasks.forException(FirebaseAuth.malformed());
            if (provider(linked.getProviderId()) != null)
                return Tasks.forException(new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider."));
            FirebaseUser owner = auth.findByProvider(linked.getProviderId(), linked.getUid());
            if (owner != null && owner != this)
                return Tasks.forException(email
                    ? new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
                    : new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account."));
            Exception e = email ? FirebaseAuth.checkPassword(credential.secret) : null;
            if (e == null) e = recentLoginRequired();
            if (e != null) return Tasks.forException(e);
            link(linked, credential.secret);
            auth.tokenChanged();
            return Tasks.forResult(() -> this);
        }
    }

    public Task<AuthResult> unlink(String providerId) {
        synchronized (auth) {
            Provider old = provider(providerId);
            if (old == null)
                return Tasks.forException(new FirebaseAuthException("ERROR_NO_SUCH_PROVIDER", "User was not linked to an account with the given provider."));
            providers.remove(old);
            auth.tokenChanged();
            return Tasks.forResult(() -> this);
        }
    }

    // ---- used by FirebaseAuth ----

    void link(Provider provider, String password) {
        providers.add(provider);
        if (provider.getProviderId().equals(EmailAuthProvider.PROVIDER_ID)) this.password = password;
    }

    boolean hasPassword(String password) {
        return provider(EmailAuthProvider.PROVIDER_ID) != null && this.password.equals(password);
    }

    private Provider provider(String providerId) {
        for (Provider p : providers) if (p.getProviderId().equals(providerId)) return p;
        return null;
    }

    private Exception recentLoginRequired() {
        if (System.currentTimeMillis() - signedInAt <= kRecentLoginMillis) return null;
        return new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN", "This operation is sensitive and requires recent authentication. Log in again before retrying this request.");
    }

    /** One linked sign-in provider: its id, the account's id there, email and name. */
    static class Provider implements UserInfo {
        private final String providerId, uid, email, displayName;

        Provider(String providerId, String uid, String email, String displayName) {
            this.providerId = providerId;
            this.uid = uid;
            this.email = email;
            this.displayName = displayName;
        }

        @Override public String getProviderId() { return providerId; }
        @Override public String getUid() { return uid; }
        @Override public String getEmail() { return email; }
        @Override public String getDisplayName() { return displayName; }
    }
}
