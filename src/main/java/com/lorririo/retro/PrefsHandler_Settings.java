/*
 * Sets which settings preferences are visible, based on the build type and the UI mode. setPFC
 * must run first, since it fetches the shared preferences that fragmentCreated registers a change
 * listener on and fragmentDestroyed unregisters from. fragmentCreated then fills the screen once,
 * and pTriggerStuffUI requests a refill through a CoalescingTrigger.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.lorririo.common.PreferenceFragmentListener;
import com.lorririo.common.CoalescingTrigger;

public class PrefsHandler_Settings implements PreferenceFragmentListener, SharedPreferences.OnSharedPreferenceChangeListener
{
	private static final String kTag = "PrefsHandler_Settings";
	
	private PreferenceFragmentCompat fPFC;
	private SharedPreferences fPrefs;
	
	public void setPFC(PreferenceFragmentCompat inPFC)
	{
		fPFC = inPFC;
		
		fPrefs = App.sGetPrefs();
	}
	
	public void fragmentCreated()
	{
		fPrefs.registerOnSharedPreferenceChangeListener(this);
		
		pStuffUI();
	}
	
	public void fragmentDestroyed()
	{
		fPrefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	public void onSharedPreferenceChanged(SharedPreferences inPrefs, String inKey)
	{
	}
	
	private final CoalescingTrigger fStuffUI = new CoalescingTrigger(
			() -> pStuffUI());
	
	public void pTriggerStuffUI()
	{
		fStuffUI.trigger();
	}
	
	private void pStuffUI()
	{
		Activity fa = fPFC.getActivity();
		if (fa == null)
			return;
		
		boolean isInternalBuild = Utils.sIsInternalBuild();
		// Outside internal builds the two testing entries are hidden. In internal builds this code
		// leaves their visibility as the fragment already has it.
		if (!isInternalBuild)
		{
			fPFC.findPreference("PrefsKey_FakeFold").setVisible(false);
			fPFC.findPreference("PrefsKey_SubscriptionOverride").setVisible(false);
		}
		
		Preference hapticPref;
		
		boolean showTouchPrefs;
		// The leanback UI hides the haptic, on-screen controls and southpaw entries; the touch UI
		// shows all three.
		if (Utils.sUseLeanbackUI())
		{
			hapticPref = fPFC.findPreference("PrefsKey_Haptic");
			showTouchPrefs = false;
		}
		else
		{
			hapticPref = fPFC.findPreference("PrefsKey_Haptic");
			showTouchPrefs = true;
		}
		
		hapticPref.setVisible(showTouchPrefs);
		
		fPFC.findPreference("PrefsKey_OnscreenControls").setVisible(showTouchPrefs);
		fPFC.findPreference("PrefsKey_Southpaw").setVisible(showTouchPrefs);
	}
	
}
