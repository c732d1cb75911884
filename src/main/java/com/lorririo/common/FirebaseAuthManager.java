/*
 * Tracks Firebase sign-in state and tells registered listeners when it may have changed. A single
 * instance is built when the class loads and registers itself for auth-state and ID-token events.
 * Each such event, or a direct notifyOfPossibleSigninChange call, goes through a CoalescingTrigger
 * on the main looper, so a burst of events produces one signedInMayHaveChanged call per listener
 * on the main thread. Every FirebaseAuth access goes through sSafeFirebaseAuth, so an unavailable
 * Firebase gives null, false or no action instead of an exception.
 */
package com.lorririo.common;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.internal.IdTokenListener;
import com.google.firebase.internal.InternalTokenResult;

import java.util.ArrayList;
import java.util.List;

// ================================================================================================
// CLASS DEFINITION
// ================================================================================================

public class FirebaseAuthManager

    // ================================================================================================
    // INTERFACE
    // ================================================================================================

    implements FirebaseAuth  .AuthStateListener,
               IdTokenListener
{
    // ================================================================================================
    // PUBLIC EVENT NOTIFICATION
    // ================================================================================================

    public interface SignedInListener
    {
        /**
         * Called with no arguments after coalescing, so one call may stand for several Firebase
         * events; current state is read through isSignedIn or sGetUserId.
         */
        void            signedInMayHaveChanged();
    }

    // ================================================================================================
    // CLASS
    // ================================================================================================

    // ========================================================================================
    // CLASS - Singleton
    // ========================================================================================

    private static final FirebaseAuthManager
    sharedInstance = new FirebaseAuthManager();

    /**
     * Returns the instance built during class initialization.
     */
    public  static  FirebaseAuthManager
    sGet  () { return(sharedInstance); }

    // ================================================================================================
    // OBJECT
    // ================================================================================================

    // ========================================================================================
    // OBJECT - Init
    // ========================================================================================

    FirebaseAuthManager()
    {
        // Assigned before the Firebase listeners are registered, because their callbacks go
        // through this trigger.
        trigger = new CoalescingTrigger(() -> onTriggered());

        var auth = sSafeFirebaseAuth();

        // When FirebaseAuth cannot be obtained, nothing is registered, and listeners hear only
        // about explicit notifyOfPossibleSigninChange calls.
        if(auth != null)
        {
            auth.addAuthStateListener(this);
            auth.addIdTokenListener  (this);
        }
    }

    // ========================================================================================
    // OBJECT - Trigger (coalesce extraneous signed-in events)
    // ========================================================================================

    private void onTriggered()
    {
        notifySignedInListeners();
    }

    // ========================================================================================
    // OBJECT - Notify Listeners
    // ========================================================================================

    private void             notifySignedInListeners()
    {
        // Runs every listener in registration order on the main thread, once per coalesced
        // trigger.
        for ( SignedInListener l : listeners) l.signedInMayHaveChanged( );
    }

    // ========================================================================================
    // OBJECT - State
    // ========================================================================================

    public boolean          addSignedInListener(SignedInListener l)
    {
        // Duplicates are allowed, so a listener added twice is notified twice; the return value is
        // always true.
        listeners.add(l);
        return(true);
    }

    public boolean          isSignedIn()
    {
        var auth = sSafeFirebaseAuth();
        // Signed in means FirebaseAuth is obtainable and has a current user; an unavailable
        // Firebase counts as signed out.
        return
        (
            auth              != null &&
            auth.getCurrentUser() != null
        );
    }

    public void
    notifyOfPossibleSigninChange()
    {
        // Several calls before the main looper reaches the posted run produce a single
        // notification. CoalescingTrigger requires these calls on the main thread, the thread of
        // the looper it was built with.
        trigger.trigger();
    }

    public void             removeSignedInListener(SignedInListener l)
    {
        // Removes one occurrence, matched by equals; removing a listener that was never added does
        // nothing.
        listeners.remove(l);
    }

    // ========================================================================================
    // OBJECT - State (private)
    // ========================================================================================

    final private CoalescingTrigger              trigger;
    final private List<SignedInListener> listeners = new ArrayList<SignedInListener> ();

    // ========================================================================================
    // OBJECT - Firebase Callbacks
    // ========================================================================================

    @Override public void onAuthStateChanged(       FirebaseAuth auth) { Log.v("Utils_Firebase","onAuthStateChanged") ; notifyOfPossibleSigninChange(); }
    /**
     * Both Firebase callbacks only log and forward to the coalesced notification; the event data
     * is not examined.
     */
    @Override public void onIdTokenChanged  (InternalTokenResult ignored) { Log.v("Utils_Firebase","onIdTokenChanged"  ) ; notifyOfPossibleSigninChange(); }

    // ================================================================================================
    // CLASS (Static)
    // ================================================================================================

    // ========================================================================================
    // CLASS - Accessor
    // ========================================================================================

    public static   String  sGetUserId  ( )
    {
        var auth     =           sSafeFirebaseAuth();
        // Stays null when Firebase is unavailable or nobody is signed in; otherwise it becomes the
        // current user's uid.
        String userId=null;
        if  (auth !=null)
        {
            FirebaseUser user =auth.getCurrentUser( );
            if( user !=null)
                userId=user.getUid();
        }
        return (userId);
    }

    // ========================================================================================
    // CLASS - State
    // ========================================================================================

    public  static  boolean  sIsAvailable(                         ) { return (sSafeFirebaseAuth() != null); }
    public  static  void     sSignout    (                         )
    {
        var        auth = sSafeFirebaseAuth();
        // Signs out only when a user is currently signed in, so calling this while signed out does
        // nothing.
        if(auth       != null &&
           auth.getCurrentUser() != null)
            auth.signOut();
    }

    // ========================================================================================
    // CLASS - Safe Accessor
    // ========================================================================================

    /* FirebaseAuth.getInstance() is wrapped in a try so callers get null instead of an exception. */

    public  static  FirebaseAuth   sSafeFirebaseAuth ( ) { try { return (FirebaseAuth.getInstance( ));} catch(Exception ignored) {} return (null); }
}
