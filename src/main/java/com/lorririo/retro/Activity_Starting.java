/*
 * Registers with the game list, tied to this screen's lifecycle, then checks straight away, since
 * the list may already be ready. Every change notice runs the same check. It acts only the first
 * time the list is ready while the screen is not finishing: it opens one of three destinations and
 * finishes.
 */
package com.lorririo.retro;

import android.os.Bundle;

import com.lorririo.common.LifecycleLoggingActivity;

/**
 * The screen after the front door, and the launcher of the wrap build. It waits until the game list
 * is ready to start, then plays the solo game (wrap) or opens the main screen, and finishes.
 */
public class Activity_Starting extends LifecycleLoggingActivity implements GameList.Listener {
    private boolean fStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameList.sGet().registerListenerAndLifecycle(this, getLifecycle());
        onGameListChanged();
    }

    @Override
    public void onGameListChanged() {
        if (fStarted || isFinishing() || !GameList.sGet().isReadyToStart())
            return;
        // Set first, so a notice arriving after this one starts nothing more.
        fStarted = true;
        if (Utils.sIsWrap())
            Utils_GameStuff.sStartOrShowProblemForGame(this, BuildConfig.SoloGameId, false);
        else if (Utils.sUseLeanbackUI(this))
            startActivity(Activity_FragmentContainer_Leanback_Regular.sMakeIntent(this, Fragment_TV_Main.class));
        else
            startActivity(Activity_FragmentContainer_Mobile.sMakeIntent(this, Fragment_GameList.class));
        finish();
    }
}
