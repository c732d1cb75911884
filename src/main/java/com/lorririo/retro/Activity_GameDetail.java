/*
 * Shows the details of the game named by the required "GAME_ID" extra. onCreate builds a grid
 * RecyclerView around a MultiViewAdapter, with one binder per kind of detail entry and a single
 * ListSection. It also registers the screen as a GameList listener tied to its lifecycle.
 * onGameListChanged refreshes the title, button icon, poster, premium badge and list, and
 * schedules itself to run again a minute later. onDestroy cancels that pending run.
 */
package com.lorririo.retro;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorririo.common.CommonUtils;
import com.lorririo.common.LifecycleLoggingActivity;

import java.util.Map;
import java.util.List;

import mva3.adapter.util.OnItemClickListener;
import mva3.adapter.ListSection;
import mva3.adapter.MultiViewAdapter;

public class Activity_GameDetail extends LifecycleLoggingActivity implements GameList.Listener, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "Activity_GameDetail";

    GameList fGameList;

    String fGameId;

    /**
     * The adapter's only section. pRepopulateList replaces its whole contents.
     */
    ListSection<GameDetailEntry> fListSection;
    MultiViewAdapter fAdapter;

    RecyclerView fRecyclerView;
    CollapsingToolbarLayout fCollapsingToolbar;
    FloatingActionButton fFAB;

    /**
     * Entries are rebuilt from scratch from the game item and its detail map, so the list follows
     * GameList's current data and keeps no edits of its own.
     */
    private void pRepopulateList() {
        GameItem item = fGameList.getGameItem(fGameId);
        Map<String, Object> map = fGameList.getGameDetailMap(fGameId);
        List<GameDetailEntry> list = Utils_GameStuff.sGameDetailEntriesFromGameItemAndDetail(item, map, true);
        fListSection.set(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);

        fGameList = GameList.sGet();

        fGameId = getIntent().getStringExtra("GAME_ID");
        // The screen cannot work without a game id, so a launch without "GAME_ID" fails this
        // assert.
        CommonUtils.sAssert(fGameId != null);

        // Starts any fetches GameList still needs for this game. Their results reach the screen
        // through onGameListChanged.
        fGameList.triggerFetchesIfNecessary(fGameId);

        fRecyclerView = findViewById(R.id.recyclerview);
        fAdapter = new MultiViewAdapter();
        fRecyclerView.setAdapter(fAdapter);

        // Landscape gets 4 columns and portrait gets 2. The same count goes to the adapter and the
        // layout manager, so the adapter's span lookup decides how many of those columns each
        // entry fills.
        int spanCount;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            spanCount = 4;
        else
            spanCount = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        fAdapter.setSpanCount(spanCount);
        layoutManager.setSpanSizeLookup(fAdapter.getSpanSizeLookup());
        fRecyclerView.setLayoutManager(layoutManager);

        fAdapter.registerItemBinders(new ItemBinder_GameDetailEntry_LineBreak());
        fAdapter.registerItemBinders(new ItemBinder_GameDetailEntry_NameValue_X(4));
        fAdapter.registerItemBinders(new ItemBinder_GameDetailEntry_NameValue_X(3));
        fAdapter.registerItemBinders(new ItemBinder_GameDetailEntry_NameValue_X(2));
        fAdapter.registerItemBinders(new ItemBinder_GameDetailEntry_NameValue_X(1));
        fAdapter.registerItemBinders(new ItemBinder_GameDetailEntry_Save());
        RatingBar.OnRatingBarChangeListener rating_bar_change_listener = new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only changes made by the user are saved. When the bar's value is set in code,
                // fromUser is false, so rebinding the list doesn't write the rating back.
                if (fromUser)
                    Utils_GameStuff.sSetRating(fGameId, rating);
            }
        };
        fAdapter.registerItemBinders(new ItemBinder_GameDetailEntry_Rating(rating_bar_change_listener));

        fRecyclerView.addItemDecoration(fAdapter.getItemDecoration());

        fListSection = new ListSection<>(new PayloadProvider_GameDetailEntry());
        // NOTE: we don't do anything on game detail list item click yet.
        fListSection.setOnItemClickListener(new OnItemClickListener<GameDetailEntry>() {
            @Override
            public void onItemClicked(int position, GameDetailEntry item) {
            }
        });
        fAdapter.addSection(fListSection);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        fCollapsingToolbar = findViewById(R.id.collapsing_toolbar);

        fFAB = findViewById(R.id.fab);
        fFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action taken depends on the game's state, which the button's icon shows.
                Utils_GameStuff.sStartOrShowProblemForGame(Activity_GameDetail.this, fGameId, view.isPressed());
            }
        });
        fGameList.registerListenerAndLifecycle(this, getLifecycle());
    }

    /**
     * Built when the activity is constructed on the main thread, so mRunnable runs on the UI
     * thread where it updates views.
     */
    final Handler mHandler = new Handler();
    @Override
    protected void onDestroy() {
        // Drops the pending refresh so it can't run against a destroyed screen.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    // once a minute, refresh in case the GameDetailEntries should change
    final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            onGameListChanged();
        }
    };

    @Override
    public void onGameListChanged() {
        GameItem item = fGameList.getGameItem(fGameId);
        // If the game is no longer in the list, the screen closes. It returns before touching any
        // view.
        if (item == null) {
            finish();
            return;
        }
        fCollapsingToolbar.setTitle(item.mTitle);

        // The button icon mirrors the playable status. Any status not listed clears the icon.
        switch (fGameList.playableStatus(fGameId)) {
            case Playable:
                fFAB.setImageResource(R.drawable.ic_play);
                break;
            case OnGoogleDrive:
                fFAB.setImageResource(R.drawable.google_drive);
                break;
            case CanDownload:
                fFAB.setImageResource(R.drawable.ic_cloud_download_24px);
                break;
            case Problem:
                fFAB.setImageResource(R.drawable.alert_octagon_outline);
                break;
            default:
                fFAB.setImageDrawable(null);
                break;
        }
        {
            ImageView poster = findViewById(R.id.poster);
            ImageView poster_bg = findViewById(R.id.posterBackground);
            Utils_GameStuff.sSetDrawableForDetailWithBg(poster, poster_bg, item);
        }
        if (item.showIsPremium())
            findViewById(R.id.premium).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.premium).setVisibility(View.GONE);
        pRepopulateList();
        // Each call schedules a refresh 60000 ms, or one minute, later. That refresh calls this
        // method again, so the details update every minute while the screen is open.
        mHandler.postDelayed(mRunnable, 60000);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only logs the key that changed.
        Log.v(TAG, "onSharedPreferenceChanged: " + key);
    }
}
