/*
 * Shows a TV grid of game cards for the single list kind named by the launching intent's LIST_TYPE
 * extra. onCreate reads the extras, sets the title, an optional search button, the grid presenter
 * and the card adapter. It defers the entrance animation and registers with GameList. When
 * GameList reports a change, onGameListChanged rebuilds the list through
 * Utils_GameStuff.sGetGameItems, diffs it into the adapter and starts the deferred animation the
 * first time. Clicking a card opens Fragment_TV_GameDetail with a shared-element transition on the
 * card image.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.VerticalGridPresenter;

import com.lorririo.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class Fragment_TV_GameList extends VerticalGridSupportFragment implements GameList.Listener {
    private static final String TAG = "Fragment_TV_GameList";

    public static final String TITLE = "TITLE";
    public static final String LIST_TYPE = "LIST_TYPE";
    /**
     * Read only when the list type is "Special"; each entry is a game id handed to
     * Utils_GameStuff.sGetGameItems as a filter set.
     */
    public static final String GAME_IDS = "GAME_IDS";        // ArrayList<String>

    private ArrayObjectAdapter mRowsAdapter;

    /**
     * Set from the LIST_TYPE extra in onCreate, and every later branch calls equals on it, so the
     * launching intent must supply that extra.
     */
    String mListType;
    /**
     * Only set for "Platform" lists, where it holds the page title; it stays null for every other
     * list type.
     */
    String mSoloPlatform;

    /**
     * Makes startEntranceTransition run once, on the first list delivery, to pair with
     * prepareEntranceTransition in onCreate.
     */
    boolean mDoneTransition = false;

    /**
     * Last GameList change count rendered; -1 means nothing has been shown yet, so the first
     * notification rebuilds.
     */
    private long fPriorChangeCount = -1;

    @Override public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        final Activity activity = getActivity();

        Bundle extras = activity.getIntent().getExtras();
        mListType = extras.getString(LIST_TYPE);

        String title = extras.getString(TITLE);
        // With no TITLE extra the list type itself becomes the title, e.g. "Recents".
        if (title == null)
            title = mListType;
        setTitle(title);

        // Show the in-corner search button
        if (mListType.equals("Platform") || mListType.equals("All")) {
            // The lambda reads mSoloPlatform when the button is clicked, not when it is created,
            // so it sees the value assigned further down in onCreate.
            setOnSearchClickedListener(view -> {
                Intent intent = Activity_FragmentContainer_Leanback_Regular.sMakeIntent(activity, Fragment_TV_Search.class);

                // If it's a platform list, then we pass on the platform-specific name, so the search knows it
                // doesn't need to show them.
                if (!mListType.equals("All"))
                    intent.putExtra("Platform", mSoloPlatform);

                startActivity(intent);
            });
            int search_orb_color = ContextCompat.getColor(activity, R.color.search_orb);
            setSearchAffordanceColors(new SearchOrbView.Colors(Color.WHITE, 0xFFAAAAAA, search_orb_color));
        }

        // Focus zoom factor 3 with no focus dimmer; the column count is then set to 4 on Arcade1Up
        // devices and 5 elsewhere.
        VerticalGridPresenter presenter = new VerticalGridPresenter(3, false);
        presenter.setNumberOfColumns(Utils.sIsArcade1Up() ? 4 : 5);
        setGridPresenter(presenter);

        if (mListType.equals("Platform")) {
            // When platform-specific, there's no point showing the platform icon
            mRowsAdapter = new ArrayObjectAdapter(new Presenter_GameItem(activity, R.style.GridCardTheme));
            // The title doubles as the platform filter used in onGameListChanged, so a platform
            // list must be launched with the platform name as TITLE; without one it would filter
            // on the literal "Platform".
            mSoloPlatform = title;

        } else {
            mRowsAdapter = new ArrayObjectAdapter(new Presenter_GameItem(activity, R.style.GridCardTheme_ShowPlatformIcon));
        }

        setAdapter(mRowsAdapter);
        setOnItemViewClickedListener(new ItemViewClickedListener());
        // Holds the entrance animation until the first list arrives in onGameListChanged.
        prepareEntranceTransition();

        // Registration is tied to this fragment's lifecycle, so no explicit unregister appears in
        // this class.
        GameList.sGet().registerListenerAndLifecycle(this, getLifecycle(), GameList.EScan.Normal);
    }

    @Override
    public void onGameListChanged() {
        long changeCount = GameList.sGet().getEntriesChangeCount();
        // Skips the rebuild when the change count matches what is already displayed, so repeated
        // notifications for the same data cost nothing.
        if (fPriorChangeCount == changeCount)
            return;
        fPriorChangeCount = changeCount;

        Log.v(TAG, "onGameListChanged");

        List<GameItem> list;

        if (mListType.equals("Wrap")) {
            list = Utils_GameStuff.sGetGameItems(null, null /* all platforms */,true, true, false, Utils_GameStuff.ESortBy.Unknown);

        } else if (mListType.equals("Recommended")) {
            // Differs from "Wrap" only in the fifth argument and in sorting by rating instead of
            // ESortBy.Unknown.
            list = Utils_GameStuff.sGetGameItems(null, null /* all platforms */,true, true, true, Utils_GameStuff.ESortBy.Rating);

        } else if (mListType.equals("Platform")) {
            list = Utils_GameStuff.sGetGameItems(null, mSoloPlatform,true, true, false, Utils_GameStuff.ESortBy.Title);

        } else if (mListType.equals("Special")) {
            // The ids are read from the intent on every rebuild; a missing list yields an empty
            // grid, and the TreeSet drops duplicate ids.
            List<String> gameIds = getActivity().getIntent().getExtras().getStringArrayList(GAME_IDS);
            if (gameIds == null) {
                list = new ArrayList<>();
            } else {
                list = Utils_GameStuff.sGetGameItems(new TreeSet(gameIds),null /* all platforms */,true, true, false, Utils_GameStuff.ESortBy.Rating);
            }

        } else {
            // Title order is the default; "Recents" sorts by recency and "Favorites" by rating,
            // and any other type is asserted to be "All".
            Utils_GameStuff.ESortBy sortBy = Utils_GameStuff.ESortBy.Title;

            if (mListType.equals("Recents"))
                sortBy = Utils_GameStuff.ESortBy.Recent;

            else if (mListType.equals("Favorites"))
                sortBy = Utils_GameStuff.ESortBy.Rating;

            else
                CommonUtils.sAssert(mListType.equals("All"));

            list = Utils_GameStuff.sGetGameItems(null, null, true, true, false, sortBy);
        }

        CommonUtils.sAssert(list != null);
        // The diff callback lets the adapter update only the cards that changed between rebuilds.
        mRowsAdapter.setItems(list, GameItem.sDiffCallback());

        if (! mDoneTransition) {
            mDoneTransition = true;
            startEntranceTransition();
        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row
        ) {
            Log.v(TAG, "onItemClicked");

            // Every item is a GameItem because the adapter is filled only with sGetGameItems
            // results.
            @NonNull GameItem gameItem = (GameItem) item;
            Intent intent = Activity_FragmentContainer_Leanback_Regular.sMakeIntent(getActivity(), Fragment_TV_GameDetail.class);
            intent.putExtra("GAME_ID", gameItem.mKey);
            // Shares the card's main image under the name "hero", which needs the presenter's view
            // to be an ImageCardView or the cast throws.
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    getActivity(),
                    ((ImageCardView) itemViewHolder.view).getMainImageView(),
                    "hero").toBundle();
            startActivity(intent, bundle);
        }
    }
}
