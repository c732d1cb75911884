package com.lorririo.retro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.lorririo.common.CommonUtils;
import com.lorririo.common.FirebaseAuthManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import mva3.adapter.ListSection;
import mva3.adapter.MultiViewAdapter;
import mva3.adapter.util.OnItemClickListener;

/**
 * Game browser list. It rebuilds its single list section from GameList, the list preferences and
 * the account state. It then shows exactly one of the recycler view, upsell, hints, empty or
 * loading views.
 */
public class Fragment_GameList extends Fragment implements GameList.Listener, SharedPreferences.OnSharedPreferenceChangeListener, FirebaseAuthManager.SignedInListener {
	private static final String TAG = "Fragment_GameList";

	@NonNull
	GameList                            	mGameList;
	@Nullable
	ItemBinder_GameItem						mEntryBinder;
	@Nullable
	ItemBinder_Header_Search				mHeaderBinder;
	@NonNull
	SharedPreferences						fPrefs;
    @Nullable
    MultiViewAdapter 					    mAdapter;
    @Nullable
    RecyclerView            				mRecyclerView;
    @Nullable
	ListSection<Object> 			        mListSection;
    @Nullable
    OnItemClickListener<Object>         mOnItemClickListener;
	@Nullable
	View									mMyLibrary_Upsell;
	@Nullable
	View									mMyLibrary_Hints;
	@Nullable
	View									mMyLibrary_Empty;
	@Nullable
	View									mMyLibrary_Loading;

	/**
	 * True while no query is active. The query branch uses it to scroll to the top only on the
	 * switch from no query to a query.
	 */
	private boolean							fLastQueryWasNull				= true;
	/**
	 * Set on every rebuild when the item lookup returns null. It outranks the game list in
	 * pSetViewVisibility when the mode is MyLibrary.
	 */
	private boolean							fLibrarySectionIsEmpty			= false;

	// At first don't trust list change count - always force a "views are visible" change.
	private long							fPriorChangeCount				= -1000000;

	//----------------------------------------------------------------------

	private int pGetScrollPosition() {
        int				result			= -1; // -1 means uninitialized

        // The cast also covers the grid, because GridLayoutManager is a LinearLayoutManager. With
        // no layout manager set yet, -1 is returned.
        LinearLayoutManager lm          = (LinearLayoutManager)mRecyclerView.getLayoutManager();

        if (lm != null) result = lm.findFirstVisibleItemPosition();

        return result;
	}

	//----------------------------------------------------------------------
	// Show exactly one of our views including the recycler view. Note that
	// the recycler view may or may not have items (if the game list is empty).

	static void spShowOne(@NonNull View inVisible, @NonNull View inView) {
		// GONE rather than INVISIBLE, so hidden views take no layout space. Calling this once for
		// each of the five views leaves only inVisible showing.
		inView.setVisibility(inView == inVisible ? View.VISIBLE : View.GONE);
	}

	/* ******************************************************************** */
	//
	// lifecycle - our UI
	//
	/* ******************************************************************** */

	private void pSetViewVisibility() {
		// This code shows exactly one view:
		// * Upsell if <intended view: library> & not paid acct
		// * Hints if <intended view: library> & the library section is empty
		// * If at least one item, the recycler view listing the games
		// * If no items & the game list is ready then "No games found"
		// * Otherwise the progress bar

		String actualGameListMode	= Utils.sGetActualGameListMode();
		// The checks run in priority order, so the upsell outranks the hints, and both outrank a
		// non-empty list.
		View visibleView			= null;

		// Upsell: trying to browse the library w/o a paid acct
		if (actualGameListMode.equals("MyLibrary") && !Utils.sIsPaidAccount()) {
			Log.v(TAG, "Show upsell");
			visibleView = mMyLibrary_Upsell;
		}

		// Hints: browsing the library, but it is empty
		else if (actualGameListMode.equals("MyLibrary") && fLibrarySectionIsEmpty) {
			Log.v(TAG, "Show hints");
			visibleView = mMyLibrary_Hints;
		}

		// If we're not showing a warning and have at least one game: show the games
		else if (mListSection.size() > 0) {
			Log.v(TAG, "Show list");
			visibleView = mRecyclerView;
		}

		// In all other cases there are no games to show:
		// * If we've gotten at least one change and the list is ready, show the empty UI
		// * Otherwise we're still loading, so show that

		else if (fPriorChangeCount >= -999 && GameList.sGet().isReady()) {
			// Reached only after onGameListChanged has stored a real count. The initial -1000000,
			// or that value minus a few preference-driven decrements, stays below -999, so loading
			// shows until then.
			Log.v(TAG, "Show empty");
			visibleView = mMyLibrary_Empty;
		} else {
			Log.v(TAG, "Show loading");
			visibleView = mMyLibrary_Loading;
		}

		// Is the recycler view currently showing?
		boolean current_view_is_recyclerview = mRecyclerView.getVisibility() == View.VISIBLE;

		// Now, show the right view
		spShowOne(visibleView, mRecyclerView);
		spShowOne(visibleView, mMyLibrary_Upsell);
		spShowOne(visibleView, mMyLibrary_Hints);
		spShowOne(visibleView, mMyLibrary_Empty);
		spShowOne(visibleView, mMyLibrary_Loading);

		// If the previous view was the recycler view, expand the app bar if it is now
		// not visible.
		if (current_view_is_recyclerview && visibleView != mRecyclerView) {
			// Expands the app bar when the list stops showing, so a bar collapsed by scrolling the
			// list is not left collapsed over the other views.
			AppBarLayout toolBarLayout		= getActivity().findViewById(R.id.appbar_layout);

			if (toolBarLayout != null) toolBarLayout.setExpanded(true, true);
		}
	}

	//----------------------------------------------------------------------
	// Set up or reset the adapter. This will set up the layout manager
	// and entry binder.

	private void pSetupAdapter() {
		RecyclerView.LayoutManager lm				= mRecyclerView.getLayoutManager();
		// 1, which is also the default, selects the grid. Any other stored value selects the list.
		int mViewType								= CommonUtils.sSafeGetInt			(fPrefs, "GameList_ViewType", 1);
		boolean mNeedLayoutManager					= false;

		switch (mViewType) {
			case 1 -> {
				//
				// grid
				//

				mEntryBinder.mIsGrid				= true;

				// Four columns in landscape and three otherwise.
				int mGridSpanCount					= getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 3;

				// A displayed GridLayoutManager is kept only if its span count matches; otherwise a new one is created.
				mNeedLayoutManager					= true;

				if (!(lm instanceof GridLayoutManager) || ((GridLayoutManager)lm).getSpanCount() != mGridSpanCount) {
					// The adapter's span count and span size lookup must match the new
					// GridLayoutManager, so both are set from the same value.
					mAdapter.setSpanCount(mGridSpanCount);
					lm							= new GridLayoutManager(this.getContext(), mGridSpanCount);
					((GridLayoutManager)lm).setSpanSizeLookup(mAdapter.getSpanSizeLookup());
					((GridLayoutManager)lm).setOrientation(RecyclerView.VERTICAL);
					((GridLayoutManager)lm).setReverseLayout(false);
				}
			}

			default -> {
				//
				// List. Create a LinearLayoutManager unless a plain one is already displayed.
				//

				mEntryBinder.mIsGrid				= false;

				// A GridLayoutManager is a LinearLayoutManager, so it must be tested for
				// explicitly to switch from the grid to the list.
				if (lm == null || lm instanceof GridLayoutManager) {
					mNeedLayoutManager				= true;
					lm								= new LinearLayoutManager(getContext());
					((LinearLayoutManager)lm).setOrientation(RecyclerView.VERTICAL);
					((LinearLayoutManager)lm).setReverseLayout(false);
				}
			}
		}

		// The adapter is set again together with each layout manager that is applied.
		if (mNeedLayoutManager) {
			mRecyclerView.setLayoutManager		(lm);
			mRecyclerView.setAdapter			(mAdapter);
		}
	}

	//----------------------------------------------------------------------

	private void setupInAppReview() {
		if (Utils.sShouldShowReviewUI()) {
			// The manager is created only when Utils allows the review UI.
			final ReviewManager	reviewManager = ReviewManagerFactory.create(getActivity());

			reviewManager.	requestReviewFlow().
							addOnCompleteListener(task -> {
								if (task.isSuccessful()) {
									// We got the ReviewInfo object
									ReviewInfo reviewInfo = task.getResult();

									reviewManager
										.launchReviewFlow(getActivity(), reviewInfo)
										.addOnCompleteListener(task2 -> {
											Log.d(TAG, "Done with review flow");

											// The timestamp is written only after the launch flow
											// completes. The failure path below stores nothing.
											App.sGetPrefs().edit().putLong("reviewUIShownLast", System.currentTimeMillis()).apply();
										});
								} else {
									// There was some problem, log or handle the error code.
									int reviewErrorCode = ((ReviewException)task.getException()).getErrorCode();
									Log.d(TAG, "Error creating review info: " + reviewErrorCode);
								}
							})
			;
		}
	}

	/* ******************************************************************** */
	//
	// lifecycle - Fragment
	//
	/* ******************************************************************** */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		// Set up our GameList and preferences
		mGameList						= GameList.sGet();
		// Both are needed before any view exists. pSetupAdapter and onGameListChanged read fPrefs.
		fPrefs							= App.sGetPrefs();

		// Where to go when our adapter selects a game.
		// Set the onclick listener to navigate to the detail view.
		mOnItemClickListener = (v, item) -> {
			// Header_Search rows share the section, so only GameItem clicks navigate.
			if (item instanceof GameItem) {
				Intent intent = new Intent(getContext(), Activity_GameDetail.class);

				// An Activity_GameDetail already on top of the stack is reused instead of being
				// stacked again.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Fragment_TV_GameDetail reads the "GAME_ID" key and asserts that it is non-null.
				intent.putExtra("GAME_ID", ((GameItem)item).mKey);
				startActivity(intent);
			}
		};

		// Paired with the removal in onDestroy.
		FirebaseAuthManager.sGet().addSignedInListener(this);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_game_list, container, false);
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");

		// Registered in onViewCreated.
		fPrefs.unregisterOnSharedPreferenceChangeListener(this);

		FirebaseAuthManager.sGet().removeSignedInListener(this);
		super.onDestroy();
	}

	//----------------------------------------------------------------------

	@Override
	public void onGameListChanged() {
		// Rebuild the list section from the current mode, platform, sort order
		// and query, unless nothing changed since the last time.

		long entries_change_count = mGameList.getEntriesChangeCount();

		// Skips the rebuild when the list's change count matches the last one handled. Preference
		// changes force a rebuild by decrementing fPriorChangeCount first.
		if (fPriorChangeCount == entries_change_count) return;

		fPriorChangeCount				= entries_change_count;

		Log.v							(TAG, "onGameListChanged");

		String mActualGameListMode 		= Utils.sGetActualGameListMode();
		boolean mIsWrap					= Utils.sIsWrap();

		boolean mWantMyLibrary;
		boolean mWantArgon;
		boolean mWantRecommended;

		// Wrap mode ignores the list mode and the account, and shows Argon games only.
		if (mIsWrap) {
			mWantMyLibrary				= false;
			mWantArgon					= true;
			mWantRecommended			= false;
		} else if (Utils.sIsPaidAccount()) {
			// Argon shows only Argon games, MyLibrary only the library. Any
			// other mode shows both, and Recommended adds the recommendations.
			mWantMyLibrary				= !mActualGameListMode.equals("Argon");
			mWantArgon					= !mActualGameListMode.equals("MyLibrary");
			mWantRecommended			= mActualGameListMode.equals("Recommended");
		} else {
			// Without a paid account the library is never shown. Argon and
			// Recommended show Argon games, Recommended adds the
			// recommendations. Any other mode matches nothing.
			mWantMyLibrary				= false;
			mWantArgon					= mActualGameListMode.equals("Argon") || mActualGameListMode.equals("Recommended");
			mWantRecommended			= mActualGameListMode.equals("Recommended");
		}

		@Nullable
		Set<String> mLimitTo			= null;

		if (mActualGameListMode.startsWith("Special:")) {
			// Drops the 8-character "Special:" prefix, so "Special:X" gives "X".
			String specialType			= mActualGameListMode.substring(8);

			List<Object> events			= CommonUtils.sSafeCoerce(List.class, GameList.sGet().getDatabaseExtras().get("SpecialEvents"));

			// Find the event with this title and limit the list to its games.
			if (events !=  null)
				for (Object obj : events) {
					Map<String, Object> entry = CommonUtils.sSafeCoerce(Map.class, obj);

					if (entry != null) {
						String title = CommonUtils.sSafeCoerce(String.class, entry.get("Title"));

						if (specialType.equals(title)) {
							List<Object> games = CommonUtils.sSafeCoerce(List.class, entry.get("Games"));

							// The set is replaced for each matching event, so the last event with
							// this title wins. TreeSet drops duplicate keys. With no match,
							// mLimitTo stays null.
							mLimitTo = new TreeSet<>();

							if (games != null) for (Object obj2 : games) {
								String gameKey = CommonUtils.sSafeCoerce(String.class, obj2);

								if (gameKey != null) mLimitTo.add(gameKey);
							}
						}
					}
				}
		}

		String mPlatformName								= CommonUtils.sSafeGetString	(fPrefs, "GameList_Platform_String", "");

		// Any name the Platforms check rejects is passed on as null.
		if (!Platforms.sIsValidPlatform(mPlatformName))		mPlatformName = null;

		// Wrap mode always sorts by Unknown, whatever the stored preference.
		Utils_GameStuff.ESortBy mSortBy				= Utils.sIsWrap() ? Utils_GameStuff.ESortBy.Unknown : Utils_GameStuff.sAsSortBy(CommonUtils.sSafeGetString(fPrefs, "GameList_SortBy", ""));
		int										itemCount				= 0;

		// Reset on every rebuild, so the flag reflects only the latest lookup.
		fLibrarySectionIsEmpty = false;

		String mQuerying				= CommonUtils.sSafeGetString	(fPrefs, "GameList_QueryString", "");

		// If we're not querying, just show the sorted list
		if (mQuerying == null || mQuerying.length() == 0) {
			// An empty or null query takes this path.
			fLastQueryWasNull			= true;
			List<GameItem> mAllGameItems	= Utils_GameStuff.sGetGameItems(mLimitTo, mPlatformName, mWantArgon, mWantMyLibrary, mWantRecommended, mSortBy);
			// The list section is left as it was. pSetViewVisibility then shows the hints in
			// MyLibrary mode.
			if (mAllGameItems == null) {
				fLibrarySectionIsEmpty = true;
			} else {
				mListSection.set(new ArrayList<>(mAllGameItems));
				itemCount = mAllGameItems.size();
			}
		} else {
				Map<Integer, List<GameItem>> descriptions	= Utils_GameStuff.sGetGameItemsQuery(mLimitTo, mPlatformName, mWantArgon, mWantMyLibrary, mWantRecommended, mQuerying, mSortBy);
				List<Object> result						= new ArrayList<>();

				if (descriptions == null) {
					fLibrarySectionIsEmpty = true;
				} else {
					List<Utils_GameStuff.ResultEntry> entries	= Utils_GameStuff.sDescriptionsFromResults(mQuerying, descriptions);

					for (Utils_GameStuff.ResultEntry desc : entries) {
						// Each result group is a Header_Search followed by its games, so the
						// section holds mixed objects.
						result.add(new Header_Search(desc.fPoints, desc.fDescription));
						result.addAll(desc.fGameItems);
					}
				}

				// Set even when there are no results, which leaves the section empty.
				mListSection.set(result);

			// If we're initially querying, scroll to our top.
			if (fLastQueryWasNull) mRecyclerView.scrollToPosition(0);

			// Later queries keep the scroll position until the query is cleared.
			fLastQueryWasNull = false;
		}

		// Show the number of items if the activity has a place for it.
		TextView itemCountWidget = getActivity().findViewById(R.id.itemCount);
		if (itemCountWidget != null) {
			// Zero blanks the widget. The query branch never sets itemCount, so the widget is
			// blank while querying.
			if (itemCount == 0) itemCountWidget.setText("");
			else				itemCountWidget.setText(String.valueOf(itemCount));
		}

		// Whenever the game list changes, consider changing the view. We
		// might still only be showing the upsell or hints or no game items, but
		// the count could go from 0 to 1 and need a tap on the shoulder.
		pSetViewVisibility();
	}

	//----------------------------------------------------------------------

	@Override
	public void onSaveInstanceState(@NonNull Bundle state) {
		super.onSaveInstanceState(state);
		// Saves -1 when no layout manager exists. onViewCreated then skips the restore.
		state.putInt("ScrollPosition", pGetScrollPosition());
	}

	//----------------------------------------------------------------------

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		Log.v(TAG, "onSharedPreferenceChanged: " + key);

		if (		key.equals("GameList_SortBy")
				||	key.equals("GameList_Platform_String")
				||	key.equals("GameList_QueryString")
				||	key.equals("GameList_Sideload")
				||	key.equals("PrefsKey_PaidAccount")
				||	key.equals("PrefsKey_SubscriptionOverride")
							) {
			// Ugh. Force an update when we change modes by artificially decreasing the update count.
			fPriorChangeCount-= 1;

			// If fPriorChangeCount and the list count are both 57, the decrement leaves 56, so the
			// guard in onGameListChanged lets the rebuild run.
			onGameListChanged();
		}

		// If it's the view, we have to change the LayoutManager/Adapter.

		else if (key.equals("GameList_ViewType")) {
			// Read before pSetupAdapter, which can install a new layout manager that starts at the
			// top.
			int mScrollPosition = pGetScrollPosition();

			pSetupAdapter				();

			// Restore scroll position on new layout manager
			if (-1 != mScrollPosition) mRecyclerView.scrollToPosition(mScrollPosition);
		}
	}

	//----------------------------------------------------------------------

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		Log.v(TAG, "onViewCreated");

		super.onViewCreated(view, savedInstanceState);

		// All five views must be found before pSetViewVisibility runs, because spShowOne is called
		// on each one.
		mRecyclerView = view.findViewById(R.id.recyclerview);

		mMyLibrary_Upsell				= view.findViewById(R.id.gamelist_mylibrary_upsell);
		mMyLibrary_Hints				= view.findViewById(R.id.gamelist_mylibrary_hints);

		mMyLibrary_Empty				= view.findViewById(R.id.gamelist_mylibrary_empty);
		mMyLibrary_Loading				= view.findViewById(R.id.gamelist_mylibrary_loading);

		mAdapter						= new MultiViewAdapter();

		mRecyclerView.addItemDecoration(mAdapter.getItemDecoration());

		// pSetupAdapter writes mEntryBinder.mIsGrid, so the binder must exist before it runs.
		mEntryBinder					= new ItemBinder_GameItem(this);
		mAdapter.registerItemBinders	(mEntryBinder);

		mHeaderBinder					= new ItemBinder_Header_Search();

		mAdapter.registerItemBinders(mHeaderBinder);

		// All games are in one section
		mListSection = new ListSection<>(new PayloadProvider_Stuff());
		// The listener was built in onCreate, which always runs before onViewCreated.
		mListSection.setOnItemClickListener(mOnItemClickListener);
		mAdapter.addSection(mListSection);

		// Set up adapter
		pSetupAdapter			();

		// If review system would like us to show the dialog box, do so.
		setupInAppReview		();

		// Set up view visibility.
		pSetViewVisibility		();

		// Restore scroll position
		if (savedInstanceState != null) {
			// -1 matches the value pGetScrollPosition saves when there is no position.
			int mSavedScrollPosition = savedInstanceState.getInt("ScrollPosition", -1);

			if (mSavedScrollPosition != -1) {
				// Posted so the scroll runs after this callback returns, once the adapter and
				// layout manager set above are in place.
				CommonUtils.sPostToMainLooper(() -> {
					mRecyclerView.scrollToPosition(mSavedScrollPosition);
				});
			}
		}

		// Listen for preference changes
		fPrefs.registerOnSharedPreferenceChangeListener(this);

		// Register the GameList - when the list changes we change our list
		// of games.
		mGameList.registerListenerAndLifecycle(this, getLifecycle(), GameList.EScan.Normal);
	}

	/* ******************************************************************** */
	//
	// FirebaseAuthManager.SignedInListener
	//
	/* ******************************************************************** */

	// If we are signed out, this fragment is instantly pointless. Activity_FrontDoor will show us a view to log us back in.

	@Override
	public void signedInMayHaveChanged() {
		// Only a sign-out acts. A sign-in, or no change, leaves the fragment as it is.
		if (!FirebaseAuthManager.sGet().isSignedIn()) Activity_FrontDoor.sPopToFrontDoor(getActivity());
	}
}
