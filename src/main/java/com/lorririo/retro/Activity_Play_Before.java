/*
 * Reads the game id and the touch flag from the intent and looks up the path of that game's latest
 * save through CloudSaver. It hands all three to Utils.sRunGame and finishes at once, so this
 * screen only relays.
 */
package com.lorririo.retro;

import android.content.Intent;
import android.os.Bundle;

import com.lorririo.common.LifecycleLoggingActivity;

/**
 * Started when a game is to be played (Utils_GameStuff.sStartOrShowProblemForGame). It runs the game,
 * continuing from the game's latest save when there is one, and finishes.
 */
public class Activity_Play_Before extends LifecycleLoggingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pPlay(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A repeated start of a live instance plays the new intent's game in the same way.
        pPlay(intent);
    }

    private void pPlay(Intent intent) {
        String gameId = intent.getStringExtra("GAME_ID");
        // The flag is false when the extra is absent.
        boolean startedByTouch = intent.getBooleanExtra("STARTED_BY_TOUCH", false);
        Utils.sRunGame(this, startedByTouch, gameId, CloudSaver.sGet().getPathForLatestSave(gameId));
        finish();
    }
}
