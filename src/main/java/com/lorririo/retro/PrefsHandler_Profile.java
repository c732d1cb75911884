/*
 * Fills an account preference screen from the current Firebase user. fragmentCreated needs setPFC
 * to have been called first, because it reads the fragment's activity. It registers four result
 * launchers, subscribes to sign-in changes and fills the screen. signedInMayHaveChanged refills
 * the screen, and fragmentDestroyed unsubscribes. Filling counts the Google and email providers
 * linked to the user and shows either a manage category or a connect category for each, along with
 * an account category that offers sign-out and a copyable identifier. Confirmations go through
 * Activity_YesNo intents, and a Yes result in a launcher callback starts the matching Authen_
 * activity.
 */
package com.lorririo.retro;

import java.util.List;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.lorririo.common.FirebaseAuthManager;
import com.lorririo.common.PreferenceFragmentListener;
import com.lorririo.common.CommonUtils;

public class PrefsHandler_Profile implements PreferenceFragmentListener, FirebaseAuthManager.SignedInListener
{
	private static final String kTag = "PrefsHandler_Profile";
	
	private PreferenceFragmentCompat fPFC;
	
	ActivityResultLauncher<Intent> fARL_Google_Connect_Running;
	ActivityResultLauncher<Intent> fARL_Google_Disconnect_Running;
	ActivityResultLauncher<Intent> fARL_Email_Disconnect_Running;
	ActivityResultLauncher<Intent> fARL_SignOut_Running;
	
	public void setPFC(PreferenceFragmentCompat inPFC)
	{
		fPFC = inPFC;
	}
	
	public void fragmentCreated()
	{
		FragmentActivity fa = fPFC.getActivity();
		
		// Launchers are registered here, once per fragment creation, because
		// registerForActivityResult must be called before its owner starts. The click handlers set
		// up later only call launch on them.
		fARL_Google_Connect_Running = fa.registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
		        resultData ->
		        {
		            // Only a RESULT_OK sign-in result continues. The account's ID token becomes a
		            // Firebase credential, which is handed to Authen_Google_Connect_Running as the
		            // Credential extra.
		            if (resultData.getResultCode() == Activity.RESULT_OK)
		            {
		            	Intent data = resultData.getData();
		            	Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
		            	GoogleSignInAccount account = task.getResult();
		            	AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
		            	
		            	Intent intent = new Intent(fa, Authen_Google_Connect_Running.class);
		            	intent.putExtra("Credential", credential);
		            	fa.startActivity(intent);
		            }
		        });
		
		fARL_Google_Disconnect_Running = fa.registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
		        resultData ->
		        {
		            // Any result code other than Activity_YesNo.kReturnCode_Yes does nothing.
		            if (resultData.getResultCode() == Activity_YesNo.kReturnCode_Yes)
					{
						Intent intent = new Intent(fa, Authen_Google_Disconnect_Running.class);
						fa.startActivity(intent);
		            }
		        });
		
		fARL_Email_Disconnect_Running = fa.registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				resultData ->
				{
					if (resultData.getResultCode() == Activity_YesNo.kReturnCode_Yes)
					{
						Intent intent = new Intent(fa, Authen_Email_Disconnect_Running.class);
						fa.startActivity(intent);
					}
				});
		
		// Unlike the other three launchers, this one is registered on the fragment rather than on
		// its activity.
		fARL_SignOut_Running = fPFC.registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				resultData ->
				{
					if (resultData.getResultCode() == Activity_YesNo.kReturnCode_Yes)
					{
						// The current activity is finished before the sign-out activity starts, so
						// it is not left beneath that activity on the back stack.
						fa.finish();
						
						Intent intent = new Intent(fa, Authen_SignOut_Running.class);
						fa.startActivity(intent);
					}
				});
		
		// Paired with removeSignedInListener in fragmentDestroyed; each notification reruns
		// pStuffUI.
		FirebaseAuthManager.sGet().addSignedInListener(this);
		
		pStuffUI();
	}

	public void fragmentDestroyed()
	{
		FirebaseAuthManager.sGet().removeSignedInListener(this);
	}

	public void signedInMayHaveChanged()
	{
		Log.v(kTag, "signedInMayHaveChanged");
		
		pStuffUI();
	}
	
	/**
	 * Each call sets the visibility of every category it touches in every branch, so the screen
	 * follows the current user and not the previous fill. A callback that arrives while the
	 * fragment has no activity is ignored.
	 */
	private void pStuffUI()
	{
		FragmentActivity fa = fPFC.getActivity();
		if (fa == null)
			return;
		FirebaseUser fbUser = FirebaseAuth.getInstance().getCurrentUser();
		
		UserInfo emailUserInfo = null;
		UserInfo googleUserInfo = null;
		// Counts only Google and email entries from getProviderData; other provider IDs are
		// skipped. A user with both linked gets 2, which shows both Disconnect buttons. With 1,
		// Disconnect is hidden, so the last counted sign-in method cannot be removed from here.
		int numLinkedProviders = 0;
		
		if (fbUser != null)
		{
			List<? extends UserInfo> userInfos = fbUser.getProviderData();
			for (UserInfo ui : userInfos)
			{
				String providerID = ui.getProviderId();
				if (providerID.equals(GoogleAuthProvider.PROVIDER_ID))
				{
					numLinkedProviders++;
					googleUserInfo = ui;
				}
				if (providerID.equals(EmailAuthProvider.PROVIDER_ID))
				{
					numLinkedProviders++;
					emailUserInfo = ui;
				}
			}
		}
		
		{
			// A null uid, meaning signed out, hides the account category. The account counts as
			// anonymous when neither Google nor email is linked, and passing false for
			// inNoCredential keeps the (REST) text off the summary.
			String uid = fbUser == null ? null : fbUser.getUid();
			pStuff_Profile_Argon(uid, numLinkedProviders == 0, false);
		}
		
		{
			PreferenceCategory accountCategory 	= fPFC.findPreference("Account_Email");
			PreferenceCategory providerCategory 	= fPFC.findPreference("Connect_Email");
			// Signed out hides both email categories, a linked email shows the manage category,
			// and otherwise only the connect button is shown.
			if (fbUser == null)
			{
				accountCategory.setVisible(false);
				providerCategory.setVisible(false);
			}
			else if (emailUserInfo != null)
			{
				// Captured by the click handlers below, which pass it to the edit screens as the
				// email extra.
				String emailAddress = emailUserInfo.getEmail();
				
				accountCategory.setVisible(true);
				providerCategory.setVisible(false);
				
				Preference pref;
				pref = accountCategory.findPreference("EmailAddress");
				pref.setSummary(emailAddress);
				pref.setOnPreferenceClickListener(
					preference ->
					{
						Log.v(kTag, "Authen_Email_Set");
						Intent intent = new Intent(fa, Authen_Email_Set.class);
						intent.putExtra("email", emailAddress);
						fa.startActivity(intent);
						return true;
					});
				
				pref = accountCategory.findPreference("Password");
				pref.setOnPreferenceClickListener(
					preference ->
					{
						Log.v(kTag, "Authen_Email_SetPassword");
						Intent intent = new Intent(fa, Authen_Email_SetPassword.class);
						intent.putExtra("email", emailAddress);
						fa.startActivity(intent);
						return true;
					});
				
				pref = accountCategory.findPreference("Disconnect");
				// The listener is cleared as well as hidden because pStuffUI reruns on the same
				// preference objects. Otherwise a handler set during an earlier state with more
				// providers would stay attached.
				if (numLinkedProviders <= 1)
				{
					pref.setVisible(false);
					pref.setOnPreferenceClickListener(null);
				}
				else
				{
					pref.setVisible(true);
					pref.setOnPreferenceClickListener(
						preference ->
						{
							Log.v(kTag, "Authen_Email_Disconnect");
							Intent intent = Activity_YesNo.sMakeIntent(fa, "Are you sure?", "Disconnect email");
							fARL_Email_Disconnect_Running.launch(intent);
							return true;
						});
				}
			}
			else
			{
				accountCategory.setVisible(false);
				providerCategory.setVisible(true);
				
				Preference pref = providerCategory.findPreference("Button");
				pref.setOnPreferenceClickListener(
						preference ->
						{
							Log.v(kTag, "Authen_Email_Connect");
							Intent intent = new Intent(fa, Authen_Email_Connect.class);
							fa.startActivity(intent);
							return true;
						});
			}
		}
		
		{
			PreferenceCategory profileCategory = fPFC.findPreference("Account_Google");
			PreferenceCategory providerCategory 		= fPFC.findPreference("Connect_Google");
			
			// The Google categories also stay hidden when Play Services are unavailable, because
			// connecting goes through GoogleSignIn.
			if (fbUser == null || !CommonUtils.sIsGooglePlayServicesAvailable())
			{
				profileCategory.setVisible(false);
				providerCategory.setVisible(false);
			}
			else if (googleUserInfo != null)
			{
				profileCategory.setVisible(true);
				providerCategory.setVisible(false);
				
				// Google info.
				{
					// Builds the title as name, comma, email. For example, name Ann and email E
					// give "Ann, E", while an empty or null name gives just E.
					String displayName = googleUserInfo.getDisplayName();
					if (!TextUtils.isEmpty(displayName))
						displayName += ", ";
					else
						displayName = "";
					String email = googleUserInfo.getEmail();
					displayName += email;
					
					Preference pref = profileCategory.findPreference("Account_Google_Profile");
					pref.setTitle(displayName);
				}
				
				Preference pref = profileCategory.findPreference("Disconnect");
				// Same rule as the email Disconnect: shown only when more than one counted
				// provider is linked.
				if (numLinkedProviders <= 1)
				{
					pref.setVisible(false);
					pref.setOnPreferenceClickListener(null);
				}
				else
				{
					pref.setVisible(true);
					pref.setOnPreferenceClickListener(
						preference ->
						{
							Log.v(kTag, "Authen_Google_Disconnect");
							Intent intent = Activity_YesNo.sMakeIntent(fa, "Are you sure?", "Disconnect Google account");
							fARL_Google_Disconnect_Running.launch(intent);
							return true;
						});
				}
			}
			else
			{
				profileCategory.setVisible(false);
				providerCategory.setVisible(true);
				
				Preference pref = providerCategory.findPreference("Button");
				pref.setOnPreferenceClickListener(
						preference ->
						{
							Log.v(kTag, "Authen_Google_Connect");
							
							// Requests the email and an ID token for the default_web_client_id
							// string. That token is what the connect launcher turns into a
							// Firebase credential.
							GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
							builder.requestEmail();
							builder.requestIdToken(fa.getString(R.string.default_web_client_id));
							GoogleSignInOptions gso = builder.build();
							GoogleSignInClient client = GoogleSignIn.getClient(fa, gso);
							
							try
							{
								// Sign out any cached account before starting the sign-in.
								client.signOut();
							}
							catch (Exception e)
							{
								// A failure here is only logged, so the sign-in intent is still
								// launched.
								Log.v(kTag, e.toString());
							}
							
							Intent intent = client.getSignInIntent();
							fARL_Google_Connect_Running.launch(intent);
							return true;
						});
			}
		}
	}
	
	/**
	 * Shows or hides the Account_Argon category for argonAccountGUID. A null ID hides the category
	 * and leaves its preferences untouched.
	 */
	private void pStuff_Profile_Argon(String argonAccountGUID, boolean inAnonymousAccount, boolean inNoCredential)
	{
		Activity fa = fPFC.getActivity();
		if (fa == null)
			return;
		
		PreferenceCategory profileCategory = fPFC.findPreference("Account_Argon");
		if (argonAccountGUID == null)
		{
			profileCategory.setVisible(false);
		}
		else
		{
			profileCategory.setVisible(true);
			Preference pref;
			
			pref = profileCategory.findPreference("SignOut");
			pref.setOnPreferenceClickListener(
				preference ->
				{
					Log.v(kTag, "SignOut");
					Intent intent = Activity_YesNo.sMakeIntent(fa, "Are you sure?", "Sign out");
					fARL_SignOut_Running.launch(intent);
					return true;
				}
			);
			
			pref = profileCategory.findPreference("UserIdentifier");
			// Summary forms for ID U: with no flags it is U; anonymous gives U, a newline and
			// "anonymous". inNoCredential adds " (REST)" after U and, when not anonymous, a
			// trailing newline.
			if (inNoCredential)
			{
				if (inAnonymousAccount)
					pref.setSummary(argonAccountGUID + " (REST)\n" + "anonymous");
				else
					pref.setSummary(argonAccountGUID + " (REST)\n");
			}
			else
			{
				if (!inAnonymousAccount)
					pref.setSummary(argonAccountGUID);
				else
					pref.setSummary(argonAccountGUID + "\n" + "anonymous");
			}
			
			// Copies only the bare ID, without the (REST) or anonymous text shown in the summary.
			pref.setOnPreferenceClickListener(
					preference ->
					{
						ClipboardManager clipboard = (ClipboardManager) fa.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("Argon user identifier", argonAccountGUID);
						clipboard.setPrimaryClip(clip);
						
						Toast.makeText(fa, "Account identifier copied to clipboard", Toast.LENGTH_SHORT).show();
						return true;
					});
		}
		
	}
	
}
