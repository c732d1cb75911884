/*
 * Shows the TV details screen for one game whose id comes from the launching intent's "GAME_ID"
 * extra. onCreate looks the game up, closes the activity if it is missing, builds a one-row
 * adapter around a details presenter, registers for slow game-list scans and triggers fetches.
 * Each onGameListChanged looks the game up again and hands it to pUpdateUI, which refreshes the
 * image, the item and the single action button in place on the existing row. Action clicks are
 * routed by action id either to a fetch or to starting the game or showing its problem.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import com.lorririo.common.CommonUtils;

public class Fragment_TV_GameDetail extends DetailsSupportFragment implements GameList.Listener {
    private static final String             TAG                         = "Fragment_TV_GameDetail";

    /**
     * These ids serve both as keys in the actions adapter and as the values tested in the click
     * listener, so they must stay distinct.
     */
    private static final int 				ACTION_DOWNLOAD             = 1;
    private static final int 				ACTION_PLAY                 = 2;
    private static final int 				ACTION_PROBLEM              = 3;

    private ArrayObjectAdapter 				mAdapter;
    private ClassPresenterSelector    		mPresenterSelector;


    /**
     * Read from the intent in onCreate and asserted non-null; every lookup, rating and action uses
     * it.
     */
    String	                                fGameId;
    GameList 	                            fGameList;
    /**
     * Makes sure startEntranceTransition runs only once, on the first pUpdateUI, even though
     * updates repeat on every list change.
     */
    boolean                                 mDoneTransition;
    /**
     * The only row in mAdapter; pUpdateUI changes it in place, so pSetupAdapter must have created
     * it first.
     */
    DetailsOverviewRow			        	mDetailsOverviewRow;

    /* ******************************************************************** */
    //
    // General setup
    //
    /* ******************************************************************** */

    private void pSetupAdapter(GameItemWithDetail item) {
        int			thumbWidth		= getResources().getDimensionPixelSize(R.dimen.detail_thumb_width);
        int			thumbHeight		= getResources().getDimensionPixelSize(R.dimen.detail_thumb_height);

        // Stores the new rating under fGameId.
        RatingBar.OnRatingBarChangeListener ratingListener = new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user-initiated changes are stored, so ratings set while the row is bound
                // are not written back.
                if (fromUser) {
                    // Set rating
                    Utils_GameStuff.sSetRating(fGameId, rating);
                }
            }
        };

        // Pairs a description presenter carrying the rating listener with a logo presenter sized
        // from the thumbnail dimensions.
        FullWidthDetailsOverviewRowPresenter detailsPresenter = new FullWidthDetailsOverviewRowPresenter_DontMoveLogo(new DetailsDescriptionPresenter(ratingListener), new DetailsOverviewLogoPresenter_GameDetail(thumbWidth, thumbHeight));

        detailsPresenter.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_HALF);

        // Handle the action buttons.
        detailsPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            @Override
            public void onActionClicked(Action action) {
                // Both "Download" and "Fetch" buttons use ACTION_DOWNLOAD, so either one triggers
                // fetches; Play and Problem share one call that starts the game or shows its
                // problem.
                if (action.getId() == ACTION_DOWNLOAD) {
                    fGameList.triggerFetchesIfNecessary(fGameId);
                } else if (action.getId() == ACTION_PLAY || action.getId() == ACTION_PROBLEM) {
                    Utils_GameStuff.sStartOrShowProblemForGame(getActivity(), fGameId, false);
                }
            }
        });

        // Maps row classes to presenters, so the DetailsOverviewRow added below is drawn by
        // detailsPresenter.
        mPresenterSelector = new ClassPresenterSelector();
        mPresenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);
        mPresenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());

        mAdapter = new ArrayObjectAdapter(mPresenterSelector);

        mDetailsOverviewRow = new DetailsOverviewRow(item);

        mAdapter.add(mDetailsOverviewRow);

        setAdapter(mAdapter);
    }

    //----------------------------------------------------------------------
    // Revise the UI from our current game item.

    private void pUpdateUI(@NonNull GameItemWithDetail item) {
        // Set the image

        Utils_GameStuff.Runnable_SetDrawable setter = drawable -> mDetailsOverviewRow.setImageDrawable(drawable);

        // The image arrives through the setter and goes into the row rather than into a view
        // directly.
        Utils_GameStuff.sSetDrawableWithPremiumBadge(this.getView(), setter, item.fGameItem, null);

        // Set the item
        mDetailsOverviewRow.setItem(item);

        // A new actions adapter is built on every update, so a button from an earlier status
        // disappears once the status changes.
        SparseArrayObjectAdapter adapter = new SparseArrayObjectAdapter();

        // Add the action we want to do with it
        switch (fGameList.playableStatus(fGameId)) {
            // Any status not listed shows no action button.
            default:
                break;

            case CanDownload:
                adapter.set(ACTION_DOWNLOAD, new Action(ACTION_DOWNLOAD, "Download", null, getResources().getDrawable(R.drawable.ic_cloud_download_24px)));
                break;

            case OnGoogleDrive:
                adapter.set(ACTION_DOWNLOAD, new Action(ACTION_DOWNLOAD, "Fetch", null, getResources().getDrawable(R.drawable.google_drive)));
                break;

            case Playable:
                adapter.set(ACTION_PLAY, new Action(ACTION_PLAY, "Play", null, getResources().getDrawable(R.drawable.ic_play)));
                break;

            case Problem:
                // The problem action has an empty label and shows only its icon.
                adapter.set(ACTION_PROBLEM, new Action(ACTION_PROBLEM, "", null, getResources().getDrawable(R.drawable.alert_octagon_outline)));
                break;
        }

        mDetailsOverviewRow.setActionsAdapter(adapter);

        if (!mDoneTransition) {
            mDoneTransition = true;
            startEntranceTransition();
        }
    }

    /* ******************************************************************** */
    //
    // lifecycle - our UI
    //
    /* ******************************************************************** */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireActivity throws if the fragment is not attached.
        Activity activity			= requireActivity();

        fGameId										= activity.getIntent().getStringExtra("GAME_ID");

        CommonUtils.sAssert(fGameId != null);

        fGameList									= GameList.sGet();

        // Check if the game exists.

        GameItem gameItem = fGameList.getGameItem(fGameId);

        // A missing game closes the screen before the adapter is built or the listener registered,
        // so onGameListChanged never runs with a null row.
        if (gameItem == null) {
            activity.finish	();
            return;
        }

        // Set up the game
        pSetupAdapter					(
                new GameItemWithDetail	(
                        gameItem, fGameList.getGameDetailMap(fGameId)
                )
        );

        // Set an item click listener
        setOnItemViewClickedListener	(new ItemViewClickedListener());

        // Be ready to change our view when the GameList changes
        fGameList.registerListenerAndLifecycle			(this, getLifecycle(), GameList.EScan.Slow);
        // Starts the same fetch the download button triggers as soon as the screen opens.
        fGameList.triggerFetchesIfNecessary		(fGameId);
    }

    /* ******************************************************************** */
    //
    // GameList.Listener
    //
    /* ******************************************************************** */

    @Override
    public void onGameListChanged() {
        // The game can vanish after a list change; the screen then closes instead of showing stale
        // data.
        GameItem gameItem = fGameList.getGameItem(fGameId);

        if (gameItem == null) {
            getActivity().finish();
            return;
        }

        // Set up the game
        pUpdateUI(
                new GameItemWithDetail	(
                        gameItem, fGameList.getGameDetailMap(fGameId)
                )
        );
    }

    /**
     * Item clicks on rows are only logged.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(@NonNull Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            Log.v(TAG, "onItemClicked");
        }
    }
}
