/*
 * Static helpers for account and feature flags, game-list mode selection, view-tree and keyboard
 * handling, recursive file deletion, device checks, and building intents for preference screens
 * and the emulator activity. Many answers come from a few roots. sIsTanoshi alone decides
 * sIsAllAgesMode. That result, together with sSubscriptionAvailable and the game list's premium
 * flag, decides sIsPaidAccount, which in turn gates sAllGameListModesAvailable,
 * sEnableLocalSideload and sGetActualGameListMode. sUseLeanbackUI chooses between the TV and
 * mobile variants of the preference and subscription intents and affects SAF chooser support.
 * Several flags return fixed constants.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lorririo.common.CommonUtils;
import com.lorririo.retro.emulatorui.Activity_Emulator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Utils {
  private static final String TAG = "Utils";

  /**
   * Differs from Activity.RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FIRST_USER (1).
   */
  public static final int RESULT_FAILED = -2;

  /**
   * These names are compared with equals against the string stored in preferences, so they must
   * match it exactly.
   */
  public static final String kGameListMode_All = "All";
  public static final String kGameListMode_Argon = "Argon";
  public static final String kGameListMode_MyLibrary = "MyLibrary";
  public static final String kGameListMode_Recommended = "Recommended";

  /**
   * In all-ages mode this is false even where sIsPaidAccount would return true, as it does
   * whenever subscriptions are unavailable. Otherwise it follows sIsPaidAccount.
   */
  public static boolean sAllGameListModesAvailable() {
    if (sIsAllAgesMode())
      return false;
    return sIsPaidAccount();
  }

  /**
   * Offsets found in fullText are applied to builder, so builder's text must hold fullText at
   * the same offsets. Matching is case-sensitive and does not overlap: "aa" in "aaa" bolds only
   * 0..2.
   */
  public static void sBoldAllOccurencesOfText(SpannableStringBuilder builder, String fullText, String text) {
    int fromIndex = 0;
    while (fromIndex < fullText.length()) {
      fromIndex = fullText.indexOf(text, fromIndex);
      if (fromIndex == -1)
        break;
      int endIndex = fromIndex + text.length();
      // With INCLUSIVE_EXCLUSIVE, text later inserted at a match's start becomes bold and text
      // inserted at its end does not. Each match gets its own StyleSpan instance.
      builder.setSpan(new StyleSpan(Typeface.BOLD), fromIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      // Resuming at endIndex rather than fromIndex + 1 is what keeps matches from overlapping.
      fromIndex = endIndex;
    }
  }

  /**
   * If dir is a plain file it is left untouched; only a directory's contents are removed, and dir
   * itself stays.
   */
  public static void sDeleteChildrenOfDirectory(File dir) {
    // dir itself need not exist.
    if (dir.isDirectory()) {
      spDeleteChildrenOfDirectory(dir);
    }
  }

  /**
   * Unlike sDeleteChildrenOfDirectory, this also deletes dir. The final delete runs even when dir
   * is a plain file.
   */
  public static void sDeleteDirectoryAndChildren(File dir) {
    // dir itself need not exist.
    if (dir.isDirectory()) {
      spDeleteChildrenOfDirectory(dir);
    }
    // File.delete removes a directory only when it is empty, hence the emptying step first. A
    // failure is not reported.
    dir.delete();
  }

  /**
   * Sideload defaults to on when the preference is unset, but it is enabled only for a paid
   * account.
   */
  public static boolean sEnableLocalSideload() {
    SharedPreferences prefs = App.sGetPrefs();
    boolean sideloadOn = CommonUtils.sSafeGetBoolean(prefs, "PrefsKey_EnableLocalSideload", true);
    return sideloadOn && Utils.sIsPaidAccount();
  }

  /**
   * Any desired mode other than All, including a stored string that matches no kGameListMode
   * constant, is returned unchanged.
   */
  public static String sGetActualGameListMode() {
    // When not all game list modes are available, the "All" mode is not shown.

    String desiredMode = sGetDesiredGameListMode();

    if (!sAllGameListModesAvailable() && desiredMode.equals(kGameListMode_All)) {
      // If user had selected 'All' mode, substitute 'Recommended' mode.
      return kGameListMode_Recommended;
    }
    return desiredMode;
  }

  /**
   * When the string read yields null, the same key is read as an int. 1 gives Argon, 2 gives
   * MyLibrary, and 0 (also the default) or any other number gives Recommended.
   */
  public static String sGetDesiredGameListMode() {
    SharedPreferences prefs = App.sGetPrefs();
    String listMode_FromPrefs = CommonUtils.sSafeGetString(prefs, "GameList_Sideload", null);
    if (listMode_FromPrefs == null) {
      // Older versions stored the mode as an int.
      int listMode_AsInt = CommonUtils.sSafeGetInt(prefs, "GameList_Sideload", 0);
      if (listMode_AsInt == 1)
        return kGameListMode_Argon;
      else if (listMode_AsInt == 2)
        return kGameListMode_MyLibrary;
      else
        return kGameListMode_Recommended;
    }
    return listMode_FromPrefs;
  }

  /**
   * Searches for and returns all Views that have the passed tag, in the ViewTree rooted at root.
   */
  public static List<View> sGetViewsByTag(ViewGroup root, String tag) {
    // The search is depth-first, and a child's matching descendants are added before the child
    // itself. root is never tested against the tag.
    ArrayList<View> views = new ArrayList<>();
    int childCount = root.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = root.getChildAt(i);
      if (child instanceof ViewGroup) {
        views.addAll(sGetViewsByTag((ViewGroup) child, tag));
      }
      final Object tagObj = child.getTag();
      if (CommonUtils.sSafeEquals(tagObj, tag)) {
        views.add(child);
      }
    }
    return views;
  }

  /**
   * Does nothing when no view in the activity has focus, since the window token is taken from the
   * focused view.
   */
  public static void sHideKeyboard(Activity activity) {
    View view = activity.getCurrentFocus();
    if (view != null) {
      InputMethodManager imm =
          (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /**
   * The LAYOUT flags let content draw behind the status and navigation bars, and the HIDE and
   * FULLSCREEN flags remove those bars. IMMERSIVE_STICKY lets a swipe reveal the bars briefly
   * without clearing these flags. The log line includes the activity's hashCode to tell instances
   * apart.
   */
  public static void sHideSystemUI(Activity activity) {
    String info = "sHideSystemUI: " + activity.getClass().getName() + " " + activity.hashCode();
    Log.v(Utils.TAG, info);

    View decorView = activity.getWindow().getDecorView();
    final int flags =
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_FULLSCREEN |
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    decorView.setSystemUiVisibility(flags);
  }

  /**
   * Null gives false. The empty string and strings made only of spaces give true, because the
   * pattern allows zero characters and includes the space.
   */
  public static boolean sIsAlphaNumeric(String str) {
    if (str == null)
      return false;
    return str.matches("^[a-zA-Z0-9 ]*$");
  }

  public static boolean sIsAllAgesMode() {
    return sIsTanoshi();
  }

  public static boolean sIsAmazonExperiment() {
    return false;
  }

  /**
   * This returns a fixed false, so the sIsArcade1Up check in sUseLeanbackUI never changes its
   * result.
   */
  public static boolean sIsArcade1Up() {
    return false;
  }

  public static boolean sIsDebug() {
    return false;
  }

  /**
   * The substring match is case-sensitive: only a lowercase "emulator" in the fingerprint counts.
   */
  public static boolean sIsEmulator() {
    String fingerprint = Build.FINGERPRINT;
    return fingerprint.contains("emulator");
  }

  /**
   * Runs getprop for debug.lorririo.iap and reads only the first line of its output. The result is
   * true only when that line is exactly "debug". Any other output, no output, or an IOException
   * gives false.
   */
  public static boolean sIsIAPTest() {
// Try to get system property.
    boolean ret = false;
    Process process = null;
    try {
      process = Runtime.getRuntime().exec(new String[] {"/system/bin/getprop", "debug.lorririo.iap"});
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line = bufferedReader.readLine();
      if ((line != null) && line.equals("debug")) {
        ret = true;
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    return ret;
  }

  public static boolean sIsInternalBuild() {
    return false;
  }

  /**
   * Only ORIENTATION_LANDSCAPE counts; portrait, square and undefined all give false.
   */
  public static boolean sIsLandScape(Context context) {
    Resources resources = context.getResources();
    Configuration config = resources.getConfiguration();
    switch (config.orientation) {
      case Configuration.ORIENTATION_LANDSCAPE:
        // We can't tell tablets from phones, so this will pick both.
        return true;
      default:
        return false;
    }
  }

  /**
   * Order matters. When subscriptions are unavailable every account counts as paid, even in
   * all-ages mode. Otherwise all-ages mode is never paid, and only then is the premium flag
   * consulted. With sSubscriptionAvailable fixed at true, the result is false on all-ages devices
   * and the game list's premium flag elsewhere.
   */
  public static boolean sIsPaidAccount() {
    if (! sSubscriptionAvailable())
      return true;
    if (sIsAllAgesMode())
      return false;
    return GameList.sGet().getIsPremiumAccount();
  }

  /**
   * True only when the device has an accelerometer and the auto-rotate setting equals 1. A missing
   * setting reads as 0, which gives false.
   */
  public static boolean sIsRotationPossible(final Context context) {
    final boolean is_accelerometer_available = context.getPackageManager().hasSystemFeature(
        PackageManager.FEATURE_SENSOR_ACCELEROMETER);

    if (is_accelerometer_available) {
      return (1 == Settings.System.getInt(context.getContentResolver(),
          Settings.System.ACCELEROMETER_ROTATION, 0));
    }
    else {
      return false;
    }
  }

  /**
   * Avoid processing key events not produced by a human.
   * @param keyEvent Key event.
   * @return True if the key event was synthesized. (Not produced by a human.)
   */
  public static boolean sIsSynthesizedKeyEvent(KeyEvent keyEvent) {
    if (keyEvent == null)
      return false;
    // The framework sets FLAG_FALLBACK on events it generates after an app leaves the original key
    // unhandled.
    int flagFallback = KeyEvent.FLAG_FALLBACK;
    int keyFlags = keyEvent.getFlags();
    // Only the fallback bit survives the mask. An event carrying FLAG_FALLBACK together with other
    // flags still counts as synthesized, while one without it does not, whatever else is set.
    return flagFallback == (keyFlags & flagFallback);
  }

  /**
   * Compares Build.MODEL exactly against two fixed model strings. This is the only input to
   * sIsAllAgesMode.
   */
  public static boolean sIsTanoshi() {
    String model = Build.MODEL;
    return CommonUtils.sSafeEquals("Tanoshi 2-in-1", model) ||
        CommonUtils.sSafeEquals("TTBKB10-A1", model);
  }

  /**
   * ".thumbnails" and "_cache" are hidden, while "Games" and "8bit" are visible. A leading space
   * also counts as visible, because sIsAlphaNumeric accepts spaces.
   */
  public static boolean sIsVisibleFolderName(String folder) {
    // Any folder whose first character is non-alphanumeric is hidden.
    // Return false if any fail.
    if ((folder == null) || (folder.length() <= 0))
      return false;
    String firstChar = folder.substring(0, 1);
    return sIsAlphaNumeric(firstChar);
  }

  /**
   * If true, long text that does not fit the display area is word-wrapped.
   * If false, will use horizontally scrolling single-line text.
   */
  public static boolean sIsWrap() {
    return true;
  }

  /**
   * Every prefs intent in this class passes a null title, so the mobile path never adds a Title
   * extra.
   */
  public static Intent sMakePrefsIntent_Library(Activity activity) {
    return spMakePrefsIntent(activity, null,
        R.xml.prefs_library, PrefsHandler_Library.class
    );
  }

  public static Intent sMakePrefsIntent_Profile(Activity activity) {
    return spMakePrefsIntent(activity, null,
        R.xml.prefs_profile, PrefsHandler_Profile.class
    );
  }

  public static Intent sMakePrefsIntent_Settings(Activity activity) {
    return spMakePrefsIntent(activity, null,
        R.xml.prefs_settings, PrefsHandler_Settings.class
    );
  }

  /**
   * The container is chosen by this activity's UI mode; both variants host Fragment_Subscription.
   */
  public static Intent sMakePrefsIntent_Subscription(Activity activity) {
    Intent intent = null;
    if (sUseLeanbackUI(activity))
      intent = Activity_FragmentContainer_Leanback_Prefs.sMakeIntent(activity, Fragment_Subscription.class);
    else
      intent = Activity_FragmentContainer_Mobile.sMakeIntent(activity, Fragment_Subscription.class);
    return intent;
  }

  /**
   * requestFocus is deferred until messages already queued on the view's thread have run. A
   * refusal is only logged, not retried.
   */
  public static void sPostRequestFocus(View v) {
    v.post(() -> {
      boolean gotFocus = v.requestFocus();
      if (!gotFocus) {
        Log.v(TAG, "Failed to focus");
      }
    });
  }

  /**
   * Calls App.sEnsureNativeLibIsLoaded before building the intent. GAME_SAVE_DATA_PATH is added
   * only for a non-null save folder. With FLAG_ACTIVITY_SINGLE_TOP, an Activity_Emulator already
   * on top receives this intent instead of a new instance being created.
   */
  public static void sRunGame(Context context, boolean didClickOnPlayButton, String gamePackagePath, String saveFolderToUse) {
    App.sEnsureNativeLibIsLoaded();
    Intent intent = new Intent(context, Activity_Emulator.class);
    // Reuse the activity if it is already on top.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("GAME_ID", gamePackagePath);
    intent.putExtra("STARTED_BY_TOUCH", didClickOnPlayButton);
    if (saveFolderToUse != null) {
      intent.putExtra("GAME_SAVE_DATA_PATH", saveFolderToUse);
    }

    String info = "sRunGame" +
        ", " + CommonUtils.sQuoted(gamePackagePath) +
        ", " + CommonUtils.sQuoted(saveFolderToUse);
    Log.v(Utils.TAG, info);

    context.startActivity(intent);
  }

  /**
   * Returns false at once when Play services are unavailable, whatever the play time.
   */
  public static boolean sShouldShowReviewUI() {
    if (!CommonUtils.sIsGooglePlayServicesAvailable()) {
      return false;
    }

    Double total_play_time = 600.0;

    long currTime = System.currentTimeMillis();
    // This method only reads reviewUIShownLast and never updates it. A missing value reads as 0.
    long reviewUIShownLast = App.sGetPrefs().getLong("reviewUIShownLast", 0);

    // 30 days is 2,592,000,000 ms. The result is true when play time exceeds 600 and the
    // last-shown time is either 0 (never recorded) or at least 30 days old.
    boolean shownLast30Days = (reviewUIShownLast != 0 && (currTime - reviewUIShownLast < TimeUnit.DAYS.toMillis(30)));

    if ((reviewUIShownLast == 0 || !shownLast30Days) && GameList.sGet().totalPlayTime() > total_play_time) {
      return true;
    }
    else {
      return false;
    }
  }

  public static boolean sShowDetailedScanStatistics() {
    return false;
  }

  public static boolean sSubscriptionAvailable() {
    return true;
  }

  /**
   * Non-leanback UIs always support the chooser. On leanback, only fingerprints with the vendor
   * segment below and a ":11/" or ":12/" release segment do.
   */
  public static boolean sSupportsSAFChooser() {
    boolean use_leanback_UI = Utils.sUseLeanbackUI();
    if (!use_leanback_UI)
      return true;

    String fingerprint = Build.FINGERPRINT;
    if (fingerprint.contains("NVIDIA/")) {
      return fingerprint.contains(":11/") ||
          fingerprint.contains(":12/");
    }
    return false;
  }

  /**
   * For callers without a Context, this uses the application context obtained by reflection.
   */
  public static boolean sUseLeanbackUI() {
    Context context = CommonUtils.sGetApplicationUsingReflection();
    return sUseLeanbackUI(context);
  }

  public static boolean sUseLeanbackUI(Context context) {
    UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    int nUiModeType = uiModeManager.getCurrentModeType();
    if (Configuration.UI_MODE_TYPE_TELEVISION == nUiModeType)
      return true;
    if (sIsArcade1Up())
      return true;
    return false;
  }

  //------------------------------------------------------------------------------------------------
  //  PRIVATE METHODS
  //------------------------------------------------------------------------------------------------

  private static void spDeleteChildrenOfDirectory(File dir) {
    // Each subdirectory is emptied recursively before its own delete, because a non-empty
    // directory cannot be deleted. Entries that are neither a file nor a directory are skipped,
    // and delete failures are ignored.
    String[] names = dir.list();
    for (String name : names) {
      File child = new File(dir, name);
      // Subdirectories are emptied, then deleted too.
      if (child.isDirectory()) {
        spDeleteChildrenOfDirectory(child);
        child.delete();
      }
      else if (child.isFile()) {
        child.delete();
      }
    }
  }

  /**
   * On leanback, this builds a container intent for Fragment_TV_Prefs and ignores title. On
   * mobile, it targets Activity_Prefs and adds Title only when non-null. Both carry the XML
   * resource id and the handler class, which travels as a Serializable extra.
   */
  public static Intent spMakePrefsIntent(Activity activity, String title, int resourceId, Class prefsHandler)
  {
    Intent prefsIntent = null;
    if (sUseLeanbackUI(activity)) {
      prefsIntent = Activity_FragmentContainer_Leanback_Prefs.sMakeIntent(activity, Fragment_TV_Prefs.class);
    }
    else {
      prefsIntent = new Intent(activity, Activity_Prefs.class);
      if (title != null)
        prefsIntent.putExtra("Title", title);
    }
    prefsIntent.putExtra("PreferenceResourceId", resourceId);
    prefsIntent.putExtra("HandlerClass", prefsHandler);
    return prefsIntent;
  }

}
