/*
 * Acts as its own search result provider. Each query change or submit goes through pLoadQuery,
 * which clears the results adapter and asks Utils_GameStuff for matches, restricted to the
 * optional "Platform" extra. It then adds one ListRow of game cards per ResultEntry, headed by
 * that entry's points and description. Clicking a card opens the game detail screen with the card
 * image as a shared element.
 */
package com.lorririo.retro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import java.util.List;
import java.util.Map;

/*
 * In-app search of the game list on TV: one row of game cards per group of results.
 */
public class Fragment_TV_Search extends SearchSupportFragment
    implements SearchSupportFragment.SearchResultProvider
{
    private static final String TAG = "Fragment_TV_Search";

    /**
     * Built in the constructor, so getResultsAdapter returns the same adapter even before
     * onCreate.
     */
    private final ArrayObjectAdapter mRowsAdapter;

    @Override public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }

    public Fragment_TV_Search() {
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
    }

    /**
     * Asks the package manager whether this app's package holds the permission, and logs the raw
     * result.
     */
    private boolean pHasPermission(String permission) {
        final Context activity = getActivity();
        final int res = activity.getPackageManager().checkPermission(permission, activity.getPackageName());
        Log.v(TAG, "pHasPermission " + permission + ": " + res);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemViewClickedListener());
        pHasPermission("android.permission.RECORD_AUDIO");
    }

    private void pLoadQuery(String query) {
        // Empty text and the literal "nil" leave the previous results on screen, because the
        // adapter is cleared only inside this branch.
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            mRowsAdapter.clear();

            // A missing "Platform" extra yields null, the value other callers pass for all
            // platforms; the search button in Fragment_TV_GameList sets it only for platform
            // lists.
            Map<Integer, List<GameItem>> results = Utils_GameStuff.sGetGameItemsQuery(
                    null,
                    getActivity().getIntent().getExtras().getString("Platform"),
                    true,
                    true,
                    false,
                    query,
                    Utils_GameStuff.ESortBy.Title);

            // With null results the adapter stays empty, since it was already cleared.
            if (results != null) {
                for (Utils_GameStuff.ResultEntry re : Utils_GameStuff.sDescriptionsFromResults(query, results)) {

                    ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new Presenter_GameItem(getActivity(), R.style.SearchCardTheme));
                    // A group with no games still gets a row, showing only its header.
                    if (re.fGameItems.size() > 0)
                        listRowAdapter.setItems(re.fGameItems, null);

                    // The entry's points become the header id and its description the visible
                    // label.
                    HeaderItem header = new HeaderItem(re.fPoints, re.fDescription);
                    mRowsAdapter.add(new ListRow(header, listRowAdapter));
                }
            }
        }
    }

    /**
     * Every keystroke reruns the full query and rebuilds all rows.
     */
    @Override public boolean onQueryTextChange(String newQuery) {
        pLoadQuery(newQuery);
        return true;
    }

    @Override public boolean onQueryTextSubmit(String query) {
        pLoadQuery(query);
        return true;
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row
        ) {
            // Items are GameItems because every row adapter here is filled from
            // ResultEntry.fGameItems.
            @NonNull GameItem gameItem = (GameItem) item;
            Intent intent = Activity_FragmentContainer_Leanback_Regular.sMakeIntent(getActivity(), Fragment_TV_GameDetail.class);
            intent.putExtra("GAME_ID", gameItem.mKey);
            // Shares the card's main image as "hero", which assumes Presenter_GameItem produces
            // ImageCardView views.
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    getActivity(),
                    ((ImageCardView) itemViewHolder.view).getMainImageView(),
                    "hero").toBundle();
            startActivity(intent, bundle);
        }
    }
}
