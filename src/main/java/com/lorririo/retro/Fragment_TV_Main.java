/*
 * Home browse screen for TV with two card rows. The first row holds list shortcuts: All, Recent,
 * Favorites, any special events taken from GameList database extras, Recommended, and one card per
 * enabled platform. pStuffUI builds that row in onCreate and again whenever onGameListChanged sees
 * a new GameList change count. The second row holds fixed account and app cards and is built once.
 * Each MainCard carries an Intent that is started on click. Back asks for confirmation through
 * Activity_YesNo before finishing, and losing sign-in pops to the front door.
 */
package com.lorririo.retro;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.lorririo.common.CommonUtils;
import com.lorririo.common.FirebaseAuthManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Fragment_TV_Main extends BrowseSupportFragment implements
        FirebaseAuthManager.SignedInListener,
        GameList.Listener
{
    private static final String TAG = "Fragment_TV_Main";

    /**
     * Registered in onCreate but used by the back callback added in onAttach; onAttach runs
     * earlier, yet the callback only fires on a later back press, by which time the launcher
     * exists.
     */
    ActivityResultLauncher<Intent> fARL_ExitApp;

    /**
     * Adapter of the first row; pStuffUI replaces its items, so it must be created in onCreate
     * before pStuffUI is first called.
     */
    ArrayObjectAdapter fRowAdapter0;
    PresenterSelector fPresenterSelector;

    /**
     * Last GameList change count rendered into the first row; -1 means not yet rendered.
     */
    private long fPriorChangeCount = -1;

    private Drawable pGetDrawable(int inIcon) {
        return AppCompatResources.getDrawable(getContext(), inIcon);
    }

    /**
     * The shorter overloads pass null for the title and game ids.
     */
    private Intent pIntent_Goto(String inListType) {
        return pIntent_Goto(inListType, null);
    }

    private Intent pIntent_Goto(String inListType, String inTitle) {
        return pIntent_Goto(inListType, inTitle, null);
    }

    // inTitle is optional. If it is null, the list name is used for the page title.
    private Intent pIntent_Goto(String inListType, String inTitle, ArrayList<String> inGameIds) {
        // LIST_TYPE is always set, while TITLE and GAME_IDS are added only when non-null, so
        // Fragment_TV_GameList falls back to the list type as its title.
        Intent it = Activity_FragmentContainer_Leanback_Regular.sMakeIntent(getActivity(), Fragment_TV_GameList.class);
        it.putExtra(Fragment_TV_GameList.LIST_TYPE, inListType);
        if (inTitle != null)
            it.putExtra(Fragment_TV_GameList.TITLE, inTitle);
        if (inGameIds != null)
            it.putStringArrayListExtra(Fragment_TV_GameList.GAME_IDS, inGameIds);
        return it;
    }

    private void pStuffUI() {
        List<MainCard> list = new ArrayList<>();
        list.add(new MainCard(pIntent_Goto("All"), "All", pGetDrawable(R.drawable.icon_goto_all)));
        list.add(new MainCard(pIntent_Goto("Recents"), "Recent", pGetDrawable(R.drawable.icon_goto_recents)));
        list.add(new MainCard(pIntent_Goto("Favorites"), "Favorites", pGetDrawable(R.drawable.icon_goto_favorites)));

        // Special events are a list of maps keyed "Title", "Games", "ShownInExternalBuild" and
        // "LeanbackArt"; each value passes through sSafeCoerce, and an event is skipped when that
        // yields null.
        Object specialEvents = GameList.sGet().getDatabaseExtras().get("SpecialEvents");
        List events = CommonUtils.sSafeCoerce(List.class, specialEvents);

        if (events != null) {
            for (Object event : events) {
                Map map = CommonUtils.sSafeCoerce(Map.class, event);
                if (map != null) {
                    String title = CommonUtils.sSafeCoerce(String.class, map.get("Title"));

                    List gameList = CommonUtils.sSafeCoerce(List.class, map.get("Games"));
                    // An event needs both a title and a game list to get a card.
                    if (title != null && gameList != null) {
                        // Different events may be shown or hidden for external (normal) or internal builds
                        boolean internal = Utils.sIsInternalBuild();
                        // Internal builds show every event; external builds show one only when
                        // ShownInExternalBuild coerces to true, with Boolean.FALSE passed as the
                        // fallback.
                        if (internal || CommonUtils.sSafeCoerce(Boolean.FALSE, map.get("ShownInExternalBuild")).booleanValue()) {
                            ArrayList<String> gameIds = new ArrayList<>();
                            // Game entries that don't coerce to String are left out of the id
                            // list.
                            for (Object game : gameList) {
                                String entry = CommonUtils.sSafeCoerce(String.class, game);
                                if (entry != null) {
                                    gameIds.add(entry);
                                }
                            }
                            // Launches a "Special" list titled with the event title and filtered
                            // to these ids.
                            Intent it = pIntent_Goto("Special", title, gameIds);

                            // Event cards reuse the favorites icon, and LeanbackArt may be null
                            // when the map has no usable string.
                            MainCard card = new MainCard(
                                    it,
                                    title,
                                    pGetDrawable(R.drawable.icon_goto_favorites),
                                    CommonUtils.sSafeCoerce(String.class, map.get("LeanbackArt")));
                            list.add(card);
                        }
                    }
                }
            }
        }

        list.add(new MainCard(pIntent_Goto("Recommended"), "Recommended", pGetDrawable(R.drawable.icon_goto_recommended)));

        FragmentActivity activity = getActivity();

        // The platform name serves as both card title and page title, which Fragment_TV_GameList
        // then uses as its platform filter.
        for (String platform : Utils_GameStuff.sGetEnabledPlatforms()) {
            Intent it = pIntent_Goto("Platform", platform);
            list.add(new MainCard(it, platform, Utils_GameStuff.sGetIconDrawableFromPlatform(activity, platform)));
        }
        // Diffing lets each rebuild update only changed cards instead of replacing the whole row.
        fRowAdapter0.setItems(list, MainCard.sDiffCallback());
    }

    @Override // From Fragment
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Enabled from the start, so back on this screen always asks for confirmation instead of
        // leaving.
        OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                Intent intent = Activity_YesNo.sMakeIntent(requireActivity(), "Do you want to leave Argon?", null, "Leave", "Stay");
                fARL_ExitApp.launch(intent);
            }
        };

        // Passing this fragment as the lifecycle owner removes the callback when the fragment is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered on the activity; only a kReturnCode_Yes result finishes it, so "Stay" or any
        // other result keeps the app open.
        fARL_ExitApp = requireActivity().registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity_YesNo.kReturnCode_Yes)
                        requireActivity().finish();
                }
        );

        FragmentActivity activity = getActivity();

        setTitle(getString(R.string.application_name)); 
        setBadgeDrawable(pGetDrawable(R.drawable.logo_argon_white));
        // No header column is shown, so the two rows are the whole screen.
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(false);

        Context context = getContext();

        fPresenterSelector = new PresenterSelector_Main(context);
        setOnItemViewClickedListener(new ItemViewClickedListener());

        // Observe anything related to auth status
        FirebaseAuthManager.sGet().addSignedInListener(this);

        GameList.sGet().registerListenerAndLifecycle(this, getLifecycle(), GameList.EScan.Normal);

        // The bottom items
        fRowAdapter0 = new ArrayObjectAdapter(fPresenterSelector);

        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(fPresenterSelector);

        rowAdapter.add(new MainCard(Utils.sMakePrefsIntent_Settings(activity), "Settings", pGetDrawable(R.drawable.icon_goto_settings)));

        // All-ages mode shows only Settings and About; the profile, library and subscription cards
        // need it off.
        if (! Utils.sIsAllAgesMode()) {
            rowAdapter.add(new MainCard(Utils.sMakePrefsIntent_Profile(activity), "My Profile", pGetDrawable(R.drawable.icon_goto_account)));
            // The library card also requires Play services when the leanback UI is in use.
            if (CommonUtils.sIsGooglePlayServicesAvailable() || !Utils.sUseLeanbackUI())
                rowAdapter.add(new MainCard(Utils.sMakePrefsIntent_Library(activity), "My Library", pGetDrawable(R.drawable.icon_goto_library)));
            if (Utils.sSubscriptionAvailable())
                rowAdapter.add(new MainCard(Utils.sMakePrefsIntent_Subscription(activity), "Subscription", pGetDrawable(R.drawable.icon_goto_subscription)));
        }
        rowAdapter.add(new MainCard(new Intent(activity, Activity_About.class), "About", pGetDrawable(R.drawable.icon_goto_about)));

        // Focused cards zoom by factor 2, with no dimming of unfocused cards.
        ListRowPresenter presenterList = new ListRowPresenter(2 /* zoom factor */, false /* use focus dimmer */);

        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(presenterList);
        // The shortcut row comes first and the settings row second.
        rowsAdapter.add(new ListRow(fRowAdapter0));
        rowsAdapter.add(new ListRow(rowAdapter));
        setAdapter(rowsAdapter);

        // Fills the first row right away; fPriorChangeCount is still -1, so the first GameList
        // notification rebuilds it again.
        pStuffUI();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate with the main grid card theme
        Context context = new ContextThemeWrapper(getActivity(), R.style.MainGridCardTheme);
        inflater = inflater.cloneInContext(context);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override public void onDestroy() {
        FirebaseAuthManager.sGet().removeSignedInListener(this);
        super.onDestroy();
    }

    @Override public void onGameListChanged() {
        long changeCount = GameList.sGet().getEntriesChangeCount();

        // Only do stuff if it has changed from what we are currently displaying
        if (fPriorChangeCount == changeCount)
            return;
        fPriorChangeCount = changeCount;

        Log.v(TAG, "onGameListChanged");
        pStuffUI();
    }

    @Override public void signedInMayHaveChanged() {
        // If signed out, bring the user back to the front door, rather than having them stick around,
        // possibly seeing stale information.
        if (! FirebaseAuthManager.sGet().isSignedIn())
            Activity_FrontDoor.sPopToFrontDoor(getActivity());
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row
        ) {
            MainCard card = (MainCard) item;
            // Cards with no intent do nothing when clicked.
            if (card.mIntent != null) {
                FragmentActivity activity = getActivity();
                // A scene transition with no shared elements, unlike the game cards, which share
                // their image.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle();
                startActivity(card.mIntent, bundle);
            }
        }
    }
}
