/*
 * Builds and refreshes a library settings screen. It shows or hides preference categories by
 * subscription state, lists local folders picked through the storage access framework, and lists
 * Google Drive roots as on/off switches. setPFC must run before fragmentCreated, which registers
 * the listeners and runs pStuffUI once. Later notifications from the file tree manager, game list,
 * Drive manager, shared preferences and sign-in all go through pTriggerStuffUI and its
 * CoalescingTrigger back to pStuffUI. The two maps keep the preferences created on the fly, so
 * each rebuild reuses them, drops stale ones and reorders the rest to match the source lists.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import com.lorririo.common.CoalescingTrigger;
import com.lorririo.common.CommonUtils;
import com.lorririo.common.FirebaseAuthManager;
import com.lorririo.common.PreferenceFragmentListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class PrefsHandler_Library implements PreferenceFragmentListener,
		SharedPreferences.OnSharedPreferenceChangeListener,
		FirebaseAuthManager.SignedInListener,
		GoogleDriveManager.Listener,
		FileTreeManager.Listener, GameList.Listener {
	private static final String TAG = "PrefsHandler_Library";
	/**
	 * Keyed by tree URI, these are the buttons added to Library_Local_NotEmpty, kept so the next
	 * rebuild can reuse or remove them instead of adding duplicates.
	 */
	Map<String,Preference> fFileTreeButtons = new TreeMap<>();
	/**
	 * Keyed by Drive root id, these are the switches added to Library_Google_Connected, reconciled
	 * on each rebuild the same way as fFileTreeButtons.
	 */
	Map<String,TwoStatePreference> fGoogleDriveSwitches = new TreeMap<>();
	/**
	 * Registered in fragmentCreated; the Disconnect click handler reads it at click time, so it
	 * must be set before any click.
	 */
	ActivityResultLauncher<Intent> fARL_Disconnect;
	private PreferenceFragmentCompat fPFC;
	private SharedPreferences fPrefs;
	/**
	 * Notification handlers never call pStuffUI directly; they go through this trigger.
	 */
	private final CoalescingTrigger fStuffUI = new CoalescingTrigger(()->pStuffUI());
	
	/**
	 * Empty or null strings sort after non-empty ones, for example ("", "bob") gives 1. Two
	 * non-empty strings compare ignoring case, so "Alice" vs "bob" is negative.
	 */
	private static int comparePotentiallyNullStrings(String aLeft, String aRight) {
		if (TextUtils.isEmpty(aLeft)) {
			if (TextUtils.isEmpty(aRight)) {
				return 0;
			} else {
				return 1;
			}
		} else {
			if (TextUtils.isEmpty(aRight)) {
				return -1;
			} else {
				return aLeft.compareToIgnoreCase(aRight);
			}
		}
	}

	/**
	 * Sort keys in priority order: roots owned by the signed-in user first, then owner name, then
	 * owner email (both empty-last), then id compared case-sensitively as the final tie-breaker.
	 */
	public class Comparator_Root implements Comparator<GoogleDriveManager.Root> {
		@Override public int compare(GoogleDriveManager.Root aLeft, GoogleDriveManager.Root aRight) {
			int c = 0;

			// If the entries are 'me', they sort before others.
			if (c==0) {
				if (aLeft.fIsMe == aRight.fIsMe) {
					c = 0;
				} else if (aLeft.fIsMe) {
					c = -1;
				} else {
					c = 1;
				}
			}

			// Otherwise, compare names
			if (c==0) {
				c = comparePotentiallyNullStrings(aLeft.fOwnerName,aRight.fOwnerName);
			}

			// Otherwise, compare emails
			if (c==0) {
				c = comparePotentiallyNullStrings(aLeft.fOwnerEmail,aRight.fOwnerEmail);
			}

			// Otherwise, compare ids
			if (c==0) {
				c = aLeft.fId.compareTo(aRight.fId);
			}

			return c;
		}
	}

	/**
	 * Returns early while the fragment has no activity, because every click handler built below
	 * needs that activity to start screens.
	 */
	private void pStuffUI() {
		Activity activity = fPFC.getActivity();
		if (activity==null) {
			return;
		}

		boolean paidAccount = Utils.sIsPaidAccount();
		boolean subscriptionAvailable = Utils.sSubscriptionAvailable();

		GoogleDriveManager mgr_GoogleDrive = GoogleDriveManager.sGet();
		PreferenceCategory category_LocalEmpty = fPFC.findPreference("Library_Local_Empty");
		PreferenceCategory category_LocalNotEmpty = fPFC.findPreference("Library_Local_NotEmpty");
		PreferenceCategory category_GoogleConnected = fPFC.findPreference("Library_Google_Connected");
		PreferenceCategory category_GoogleDisconnected = fPFC.findPreference("Library_Google_Disconnected");

		// Each firmware preference is shown only to paid accounts that have the matching special
		// files.
		fPFC.findPreference("PrefsKey_HasIntvOriginalFirmware").setVisible(paidAccount&&GameList.sGet().hasSpecialFiles_Intv());
		fPFC.findPreference("PrefsKey_HasAtari5200OriginalFirmware").setVisible(paidAccount&&GameList.sGet().hasSpecialFiles_Atari5200());

		{
			Preference descriptionBeta;
			Preference descriptionPaid;
			Preference subscriptionButton;
			// The Leanback flag picks one set of three preferences and hides the other set, so
			// only one variant is ever on screen.
			if (Utils.sUseLeanbackUI()) {
				descriptionBeta = fPFC.findPreference("DescriptionBetaLeanback");
				descriptionPaid = fPFC.findPreference("DescriptionPaidLeanback");
				subscriptionButton = fPFC.findPreference("SubscriptionButtonLeanback");

				fPFC.findPreference("DescriptionBeta").setVisible(false);
				fPFC.findPreference("DescriptionPaid").setVisible(false);
				fPFC.findPreference("SubscriptionButton").setVisible(false);
			} else {
				descriptionBeta = fPFC.findPreference("DescriptionBeta");
				descriptionPaid = fPFC.findPreference("DescriptionPaid");
				subscriptionButton = fPFC.findPreference("SubscriptionButton");

				fPFC.findPreference("DescriptionBetaLeanback").setVisible(false);
				fPFC.findPreference("DescriptionPaidLeanback").setVisible(false);
				fPFC.findPreference("SubscriptionButtonLeanback").setVisible(false);
			}
			// Subscription unavailable shows only the beta description. If available, paid
			// accounts see the paid description and unpaid accounts see the subscription button
			// that opens the subscription screen.
			if (subscriptionAvailable) {
				descriptionBeta.setVisible(false);
				if (paidAccount) {
					descriptionPaid.setVisible(true);
					subscriptionButton.setVisible(false);
				} else {
					descriptionPaid.setVisible(false);
					subscriptionButton.setVisible(true);
					subscriptionButton.setOnPreferenceClickListener( aPreference->{
						activity.startActivity(Utils.sMakePrefsIntent_Subscription(activity));
						return true;
					});
				}
			} else {
				descriptionBeta.setVisible(true);
				subscriptionButton.setVisible(false);
				descriptionPaid.setVisible(false);
			}
		}

		// Build the local file trees.
		if (!Utils.sSupportsSAFChooser()) {
			// Without the chooser, neither local category can add folders, so both stay hidden.
			category_LocalEmpty.setVisible(false);
			category_LocalNotEmpty.setVisible(false);
		} else {
			{
				// Each local category holds its own AddLocal entry, so both are wired on every
				// pass.
				Preference preference = category_LocalEmpty.findPreference("AddLocal");
				preference.setOnPreferenceClickListener(aPreference -> {
					Intent intent = new Intent(activity, Activity_ChooseLocalFolder.class);
					activity.startActivity(intent);
					return true;
				});
			}

			{
				Preference preference = category_LocalNotEmpty.findPreference("AddLocal");
				preference.setOnPreferenceClickListener(aPreference -> {
					Intent intent = new Intent(activity, Activity_ChooseLocalFolder.class);
					activity.startActivity(intent);
					return true;
				});
			}

			List<FileTreeManager.RootInfo> exportedDirectoryInfos = FileTreeManager.sGet().getRootInfos();
			// Unpaid accounts always get the empty category, disabled, even when folders exist. In
			// the else branch paidAccount is therefore true.
			if (exportedDirectoryInfos.isEmpty() || !paidAccount) {
				// Just show the empty part.
				category_LocalEmpty.setEnabled(paidAccount);
				category_LocalEmpty.setVisible(true);
				category_LocalNotEmpty.setVisible(false);
			} else {
				// Show the normal part.
				category_LocalEmpty.setVisible(false);
				category_LocalNotEmpty.setEnabled(paidAccount);
				category_LocalNotEmpty.setVisible(true);

				// Keep track of which subprefs we created on the fly.
				Set<String> staleKeys = new TreeSet<>(fFileTreeButtons.keySet());

				// Iterate over all of the FileTree entries.
				for (FileTreeManager.RootInfo exportedDirectoryInfo : exportedDirectoryInfos) {
					String uri = exportedDirectoryInfo.fURI;
					Preference preference = fFileTreeButtons.get(uri);
					if (preference == null) {
						preference = new Preference(activity);
						preference.setWidgetLayoutResource(R.layout.prefs_chevron);
						fFileTreeButtons.put(uri, preference);
						category_LocalNotEmpty.addPreference(preference);
					} else {
						// We'll consume this one.
						staleKeys.remove(uri);
					}

					preference.setTitle(exportedDirectoryInfo.fDisplayName);
					String scanDescription = GameList.sGet().getScanDescription(uri,Utils.sShowDetailedScanStatistics());
					// The summary puts the scan description on its own line above the location; a
					// null description leaves just the location.
					preference.setSummary(((scanDescription!=null ? scanDescription+"\n" : "") + exportedDirectoryInfo.fUserIntelligibleLocation));

					// The listener is replaced on each pass and captures this URI, which the entry
					// screen receives under KEY_URI.
					preference.setOnPreferenceClickListener(aPreference -> {
						Intent intent = Utils.spMakePrefsIntent(activity,"Some File Tree", R.xml.prefs_filetreeentry, PrefsHandler_FileTreeEntry.class);
						intent.putExtra(PrefsHandler_FileTreeEntry.KEY_URI,uri);
						activity.startActivity(intent);
						return true;
					});
				}

				// Remove all of the entries that we no longer need.
				for (String key :staleKeys) {
					Preference preference = fFileTreeButtons.get(key);
					fFileTreeButtons.remove(key);
					category_LocalNotEmpty.removePreference(preference);
				}

				// Reorder the Preferences.
				{
					int order;
					// Orders start at 1 and follow the manager's list. After the loops above every
					// listed URI is in the map, so the lookup finds a preference.
					order = 1;
					for (FileTreeManager.RootInfo exportedDirectoryInfo : exportedDirectoryInfos) {
						String key = exportedDirectoryInfo.fURI;
						Preference preference = fFileTreeButtons.get(key);
						
						preference.setOrder(order);
						++order;
					}
				}
			}
		}

		// Build the Google Drive area.
		if (mgr_GoogleDrive==null) {
			// With no Drive manager, both Google categories are hidden.
			category_GoogleConnected.setVisible(false);
			category_GoogleDisconnected.setVisible(false);
		} else {
			String accountName = mgr_GoogleDrive.getAccountName();
			// The disconnected category shows when the account is unpaid or no account name is
			// set, and it is disabled for unpaid accounts.
			if (!paidAccount || accountName==null || accountName.isEmpty()) {
				category_GoogleConnected.setVisible(false);
				category_GoogleDisconnected.setVisible(true);
				category_GoogleDisconnected.setEnabled(paidAccount);

				Preference prefs_Button = category_GoogleDisconnected.findPreference("Button");

				prefs_Button.setOnPreferenceClickListener(aPreference -> {
					Intent intent = new Intent(activity, Activity_ChooseGoogleAccount.class);
					activity.startActivity(intent);
					return true;
				});
			} else {
				category_GoogleConnected.setVisible(true);
				category_GoogleDisconnected.setVisible(false);

				// "Disconnect" button...

				Preference prefs_Disconnect = category_GoogleConnected.findPreference("Disconnect");

				prefs_Disconnect.setTitle(accountName);
				prefs_Disconnect.setSummary("Disconnect this Google Drive account\n  "+mgr_GoogleDrive.getStateAsString());
				// This only asks for confirmation. The account name is cleared in the result
				// callback set up in fragmentCreated, and only on a yes answer.
				prefs_Disconnect.setOnPreferenceClickListener(aPreference -> {
					Log.v(TAG,"Disconnect");
					Intent intent = Activity_YesNo.sMakeIntent(activity,"Are you sure?","Disconnect this Google Drive Account");
					fARL_Disconnect.launch(intent);
					return true;
				});

				// Roots area...

				List<GoogleDriveManager.Root> roots = GoogleDriveManager.sGet().getRoots();
				// The roots list is sorted in place, so both this loop and the reorder loop below
				// walk the Comparator_Root order.
				Collections.sort(roots,new Comparator_Root());

				// Keep track of which subprefs we created on the fly.
				Set<String> staleKeys = new TreeSet<>(fGoogleDriveSwitches.keySet());

				// Iterate over all of the roots.
				for (GoogleDriveManager.Root root : roots) {
					TwoStatePreference switch_Key = fGoogleDriveSwitches.get(root.fId);
					if (switch_Key==null) {
						switch_Key = new SwitchPreference(activity);
						fGoogleDriveSwitches.put(root.fId, switch_Key);
						category_GoogleConnected.addPreference(switch_Key);
					} else {
						// We'll consume this one.
						staleKeys.remove(root.fId);
					}

					// Set the contents of the title.
					String titleText;
					// Title example: owner "Pat", own root, email "p@x" gives "Pat *" then "(p@x)"
					// on a second line. Without a name it gives "p@x *", and with neither it falls
					// back to the id.
					if (!TextUtils.isEmpty(root.fOwnerName)) {
						titleText = "" + root.fOwnerName;
						if (root.fIsMe) {
							titleText += " *";
						}
						if (!TextUtils.isEmpty(root.fOwnerEmail)) {
							titleText += "\n(" + root.fOwnerEmail + ")";
						}
					} else if (!TextUtils.isEmpty(root.fOwnerEmail)) {
						titleText = ""+root.fOwnerEmail;
						if (root.fIsMe) {
							titleText += " *";
						}
					} else {
						titleText = ""+root.fId;
						if (root.fIsMe) {
							titleText += " *";
						}
					}
					switch_Key.setTitle(titleText);

					// Set the summary.
					switch_Key.setSummary(root.fHINs.size() + " potentials");

					// Set the current checked state.
					switch_Key.setChecked(root.fIsEnabled);

					// Wire up the event handler.
					final String key = root.fId;
					// Returning false makes the library skip its own update, so the handler sets
					// the checked state itself, records the enable flag on the manager and starts
					// a rescan.
					switch_Key.setOnPreferenceChangeListener((preference, newValue) -> {
						boolean b = (Boolean) newValue;
						((TwoStatePreference) preference).setChecked(b);
						mgr_GoogleDrive.setRootEnable(key,b);
						GameList.sGet().triggerScan();
						return false;
					});
				}

				// Remove all of the entries that we no longer need.
				for (String key :staleKeys) {
					TwoStatePreference preference = fGoogleDriveSwitches.get(key);
					fGoogleDriveSwitches.remove(key);
					category_GoogleConnected.removePreference(preference);
				}

				// Reorder the Preferences.
				{
					int order;
					order = 1;
					for (GoogleDriveManager.Root root : roots) {
						TwoStatePreference preference = fGoogleDriveSwitches.get(root.fId);
						
						preference.setOrder(order);
						++order;
					}
				}
			}
		}
	}

	// PreferenceFragmentListener
	@Override public void setPFC(PreferenceFragmentCompat aFragment) {
		// Must run before fragmentCreated, which relies on both fields.
		fPFC = aFragment;
		fPrefs = App.sGetPrefs();
	}
	@Override public void fragmentCreated() {
		fPrefs.registerOnSharedPreferenceChangeListener(this);
		
		// The callback clears the Drive account only when the yes code comes back; any other
		// result leaves it.
		fARL_Disconnect = fPFC.getActivity().registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),result->{
			if (result.getResultCode() == Activity_YesNo.kReturnCode_Yes) {
				GoogleDriveManager.sGet().setAccountName(null);
			}
		});
		
		GoogleDriveManager mgr_GoogleDrive = GoogleDriveManager.sGet();
		if (mgr_GoogleDrive!=null) {
			mgr_GoogleDrive.addListener(this);
		}
		FileTreeManager.sGet().addListener(this);
		// The game list registration is given the fragment's lifecycle along with the listener.
		GameList.sGet().registerListenerAndLifecycle(this,fPFC.getLifecycle(),GameList.EScan.Fast);

		// Builds the UI once now; after this, rebuilds come only through pTriggerStuffUI.
		pStuffUI();
	}
	@Override public void fragmentDestroyed() {
		// Removes the preference, Drive and file tree listeners added in fragmentCreated.
		fPrefs.unregisterOnSharedPreferenceChangeListener(this);
		GoogleDriveManager mgr_GoogleDrive = GoogleDriveManager.sGet();
		if (mgr_GoogleDrive!=null) {
			mgr_GoogleDrive.removeListener(this);
		}
		FileTreeManager.sGet().removeListener(this);
	}

	// FileTreeManager.Listener
	@Override public void onFileTreeManagerChanged() {
		Log.v(TAG,"onFileTreeManagerChanged");
		pTriggerStuffUI();
	}

	// GameList.Listener
	@Override public void onGameListChanged() {
		Log.v(TAG,"onGameListChanged");
		pTriggerStuffUI();
	}

	// GoogleDriveManager.Listener
	@Override public void onGoogleDriveManagerChanged() {
		Log.v(TAG,"onGoogleDriveManagerChanged");
		pTriggerStuffUI();
	}

	// SharedPreferences.OnSharedPreferenceChangeListener
	@Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// On any paid-flag change the UI is rebuilt. Only when the flag now reads false is the
		// Drive worker and saved state cleared first.
		if ("PrefsKey_PaidAccount".equals(key)) {
			// Stop Google Drive work once the account is no longer paid.
			GoogleDriveManager mgr_GoogleDrive = GoogleDriveManager.sGet();
			if (mgr_GoogleDrive!=null && !CommonUtils.sSafeGetBoolean(fPrefs,"PrefsKey_PaidAccount",false)) {
				mgr_GoogleDrive.whackWorkerAndSavedState();
			}

			pTriggerStuffUI();
		}

		// Toggling sideloading only starts a rescan here; no UI rebuild is triggered directly.
		if ("PrefsKey_EnableLocalSideload".equals(key)) {
			GameList.sGet().triggerScan();
		}
	}

	// SignedInListener
	@Override public void signedInMayHaveChanged() {
		Log.v(TAG,"signedInMayHaveChanged");
		pTriggerStuffUI();
	}

	/**
	 * Every change notification in this class funnels through this method.
	 */
	public void pTriggerStuffUI() {
		fStuffUI.trigger();
	}
}
