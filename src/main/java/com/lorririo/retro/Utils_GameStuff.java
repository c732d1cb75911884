/*
 * Static helpers behind the game library screens: sort choices, UTC timestamp strings, search
 * scoring and section labels, detail rows, last-played text, list and detail images, ratings and
 * starting a game. Search runs sGetGameItemsQuery, which fetches entries from GameList, filters
 * them by id set, platform and recommended flag, scores them into point buckets with spQuery and
 * sorts each bucket with spSort; sDescriptionsFromResults then labels the buckets from the highest
 * score down. Images are chosen among a screenshot decoded from the latest save by native code, a
 * poster loaded through Glide from Firebase Storage or from bundled assets, and the platform icon,
 * with an optional premium badge overlaid. The class shares two static platform-keyed drawable
 * maps and one static UTC DateFormat.
 */
package com.lorririo.retro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.lorririo.common.CommonUtils;
import com.lorririo.common.FirebaseAuthManager;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static; the only shared state is the two drawable maps and the date formatter
 * below.
 */
@SuppressWarnings("unchecked")
public class Utils_GameStuff {

    private static final String TAG = "Utils_GameStuff";

    /**
     * Day count that sGetLastPlaysDayStr uses as the top of its months range and as the divisor
     * when it counts years.
     */
    private static final int kRoughlyOneYearInDays = 356;

    /**
     * Platform-name keyed maps that the icon getters consult before building a drawable from the
     * resource id; one map serves each getter.
     */
    private static final Map<String, Drawable> spCache_IconDrawable = new HashMap<>();
    private static final Map<String, Drawable> spCache_RawIconDrawable = new HashMap<>();

    /**
     * One formatter, built by spMakeDateFormat, both writes and parses timestamps, so a string
     * from sCurrentUTCString parses back through sDateFromUTCString.
     */
    @SuppressLint("SimpleDateFormat")
    private static DateFormat spDateFormat = spMakeDateFormat();

    /**
     * Splits on each run of one or more non-alphanumeric characters, so "Red-Ball  2" gives the
     * tokens "Red", "Ball" and "2"; a leading separator leaves an empty first token, because split
     * keeps leading empty strings.
     */
    private static final Pattern spPattern_Splitter = Pattern.compile("\\P{Alnum}+", Pattern.CASE_INSENSITIVE);

    /**
     * Any string that is not an ESortBy constant name falls back to Rating; null also lands there,
     * since valueOf throws for it and the catch takes every exception.
     */
    public static ESortBy sAsSortBy(String iStr) {

        try {
            return ESortBy.valueOf(iStr);
        } catch (Exception e) {
            return ESortBy.Rating;
        }
    }

    /**
     * Only Rating gets a custom label; every other value shows its constant name, so Developer
     * displays as "Developer".
     */
    public static String sAsString(ESortBy iSortBy) {

        switch (iSortBy) {
            case Rating:
                return "My Rating";

            default:
                return iSortBy.name();
        }
    }

    /**
     * Formats the current instant in UTC with the pattern from spMakeDateFormat, with hyphens
     * between the time fields.
     */
    @NonNull
    public static String sCurrentUTCString() {
        return spDateFormat.format(new Date());
    }

    /**
     * Returns null rather than throwing when the text does not match the pattern that
     * sCurrentUTCString writes.
     */
    public static Date sDateFromUTCString(@NonNull String iStr) {

        try {
            return spDateFormat.parse(iStr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns the score buckets from sGetGameItemsQuery into labelled sections ordered by falling
     * points. An empty map gives a single "Nothing found" entry with points 0 and an empty list.
     * One bucket is labelled "Results"; two are "Best results" and "Other results"; three or more
     * get "Best", "More" and "Other results", then plain "Results" for each further bucket. For
     * buckets {2, 5, 9} the entries come out as 9 "Best results for ‘q’", 5 "More results for ‘q’"
     * and 2 "Other results for ‘q’".
     */
    @NonNull
    public static List<ResultEntry> sDescriptionsFromResults(@NonNull String iQuery, @NonNull Map<Integer, List<GameItem>> iResults) {

        if (iResults.size() == 0) {
            String aDescription = "Nothing found for ‘" + iQuery + "’";
            return Arrays.asList(new ResultEntry(aDescription, 0, Collections.<GameItem>emptyList()));

        } else {
            List<String> aDescriptions;
            if (iResults.size() == 1) {
                aDescriptions = Arrays.asList("Results");

            } else if (iResults.size() == 2) {
                aDescriptions = Arrays.asList("Best results", "Other results");

            } else {
                aDescriptions = new ArrayList<>();
                aDescriptions.add("Best results");
                aDescriptions.add("More results");
                aDescriptions.add("Other results");

                // Grows the label list to exactly iResults.size() entries, so the index i in the
                // loop below never runs past it.
                for (int j = 3; j < iResults.size(); j++)
                    aDescriptions.add("Results");
            }

            List<ResultEntry> aList = new ArrayList<>();
            int i = 0;

            // Copying the keys into a TreeSet fixes their order whatever the map type, and
            // descendingSet puts the highest score first, to match the "Best results" label.
            for (int aPoint : new TreeSet<>(iResults.keySet()).descendingSet()) {

                String aDescription = aDescriptions.get(i) + " for ‘" + iQuery + "’";
                aList.add(new ResultEntry(aDescription, aPoint, iResults.get(aPoint)));
                i++;
            }

            return aList;
        }
    }

    /**
     * Returns the fixed order of sort choices with Unknown left out; the fresh ArrayList lets
     * callers change it without touching a shared list.
     */
    @NonNull
    public static List<ESortBy> sESortBys() {

        return new ArrayList<>(Arrays.asList(new ESortBy[]{
                ESortBy.Title,
                ESortBy.Recent,
                ESortBy.Developer,
                ESortBy.Publisher,
                ESortBy.Platform,
                ESortBy.Rating
        }));
    }

    /**
     * An empty detail map means every row that reads the map (requirements, flags, dates, digest
     * and file locations) adds nothing; only rows built from the GameItem itself appear.
     */
    public static List<GameDetailEntry> sGameDetailEntriesFromGameItem(GameItem iGameItem, boolean iAddNotes) {

        return sGameDetailEntriesFromGameItemAndDetail(iGameItem, new TreeMap<String, Object>(), iAddNotes);
    }

    /**
     * Rows come out in a fixed order: missing requirements, the Hidden and AllAges flags,
     * recommended, platform, developer and publisher (only with iAddNotes), last played, released
     * and updated dates, the rating control (with iAddNotes and Firebase auth available), the game
     * ID, the digest, and file locations. The detail map holds loosely typed values, so each one
     * is read through CommonUtils.sSafeCoerce before use.
     */
    @SuppressLint("WrongConstant")
    public static List<GameDetailEntry> sGameDetailEntriesFromGameItemAndDetail(GameItem iGameItem, Map<String, Object> iDetailMap, boolean iAddNotes) {

        List<GameDetailEntry> aList = new ArrayList<>();

        for (String aProblemDescription : sGetProblemDescriptions(iGameItem, iDetailMap)) {

            // Upper-cases the first character and keeps the rest, so "paddle controllers" shows as
            // "Paddle controllers".
            String aValue = CommonUtils.sSafeSubstring(0, aProblemDescription, 1).toUpperCase() + CommonUtils.sSafeSubstring(1, aProblemDescription);
            aList.add(new GameDetailEntry_NameValue(2, "Missing requirement", aValue, false));
        }

        // Flags read from the detail map add a row whose name is the whole text and whose value is
        // null.
        if (CommonUtils.sSafeCoerce(Boolean.FALSE, iDetailMap.get("Hidden")))
            aList.add(new GameDetailEntry_NameValue("Hidden", null));

        if (CommonUtils.sSafeCoerce(Boolean.FALSE, iDetailMap.get("AllAges")))
            aList.add(new GameDetailEntry_NameValue("Suitable for all ages", null));

        // Any positive mRecommended counts as recommended; the recommended-only filters in
        // sGetGameItems and sGetGameItemsQuery use the same test.
        if (0.0 < iGameItem.mRecommended)
            aList.add(new GameDetailEntry_NameValue("Recommended", null));

        if (!CommonUtils.sIsNullOrEmpty(iGameItem.mPlatform))
            aList.add(new GameDetailEntry_NameValue("Platform", iGameItem.mPlatform));

        if (iAddNotes && !CommonUtils.sIsNullOrEmpty(iGameItem.mDeveloper))
            aList.add(new GameDetailEntry_NameValue("Developer", iGameItem.mDeveloper));

        if (iAddNotes && !CommonUtils.sIsNullOrEmpty(iGameItem.mPublisher))
            aList.add(new GameDetailEntry_NameValue("Publisher", iGameItem.mPublisher));

        // Null when the item has no mLatestPlay, so never-played games get no row.
        String aStr = sGetLastPlayedString(iGameItem);
        if (aStr != null)
            aList.add(new GameDetailEntry_NameValue("Last Played", aStr));

        // Dates are stored as [year, month, day] lists in which trailing parts may be missing;
        // spStructuredDate formats whatever parts are present.
        aStr = spStructuredDate(iDetailMap, "Released");
        if (aStr != null)
            aList.add(new GameDetailEntry_NameValue("Released", aStr));

        aStr = spStructuredDate(iDetailMap, "Updated");
        if (aStr != null)
            aList.add(new GameDetailEntry_NameValue("Updated", aStr));

        // A game without a rating still gets the control, set to 0.
        if (iAddNotes && FirebaseAuthManager.sIsAvailable()) {
            GameDetailEntry aGDE;
            if (iGameItem.mRating != null)
                aGDE = new GameDetailEntry_Rating(iGameItem.mRating.floatValue());

            else
                aGDE = new GameDetailEntry_Rating(0.0f);

            aList.add(aGDE);
        }

        // The game ID row is added for every item, whatever the detail map holds.
        aList.add(new GameDetailEntry_NameValue(2, "Game ID", iGameItem.mKey, true));

        aStr = CommonUtils.sSafeCoerce(String.class, iDetailMap.get("ArgonDigestHex"));
        if (aStr != null)
            aList.add(new GameDetailEntry_NameValue(4, "Argon Digest", aStr));

        // Each list yields one row per usable entry through spAddEntries; the boolean tells it
        // whether each path element is a plain string or a map with a root description.
        List<Map<String, Object>> anObs = CommonUtils.sSafeCoerce(List.class, iDetailMap.get("Sideloads"));
        spAddEntries(aList, "On this device", anObs, false);

        anObs = CommonUtils.sSafeCoerce(List.class, iDetailMap.get("GoogleFiles"));
        spAddEntries(aList, "From Google Drive", anObs, true);

        return aList;
    }

    /**
     * Outside internal builds one platform name is returned as disabled; internal builds get an
     * empty list.
     */
    @NonNull
    public static List<String> sGetDisabledPlatforms() {

        List<String> aList = new ArrayList<>();

        // Game Boy is only enabled in internal builds
        if (!Utils.sIsInternalBuild()) {

            aList.add("Nintendo Game Boy");
        }

        return aList;
    }

    /**
     * Keeps the order of Platforms.sGetAllPlatforms and drops each name found in the disabled
     * list.
     */
    @NonNull
    public static List<String> sGetEnabledPlatforms() {

        List<String> aDisabledList = sGetDisabledPlatforms();
        List<String> aList = new ArrayList<>();

        for (String aPlatform : Platforms.sGetAllPlatforms()) {

            if (!aDisabledList.contains(aPlatform))
                aList.add(aPlatform);
        }

        return aList;
    }

    /**
     * Fetches entries, keeps those whose key is in iGameIds when it is given, filters by platform
     * and recommended flag, then sorts in place. It returns null only when remote entries alone
     * were asked for and none came back; every other path returns a list, possibly empty.
     */
    @Nullable
    static List<GameItem> sGetGameItems(
            @Nullable Set<String> iGameIds,
            @Nullable String iRestrictToPlatform,
            boolean iLocal,
            boolean iRemote,
            boolean iRecommendedOnly,
            @Nullable ESortBy iSortBy) {

        List<GameItem> aList = spGetGameItems(iGameIds, iLocal, iRemote);

        if (iRemote && !iLocal && (aList.size() == 0))
            return null;

        // When iGameIds is null this is the list object GameList.getEntries returned, so the
        // filter and the sort below act on that object directly.
        if (iRestrictToPlatform != null)
            spFilterPlatform(aList, iRestrictToPlatform);

        // Builds a new list instead of removing in place, leaving the list in anOldList as it was.
        if (iRecommendedOnly) {

            List<GameItem> anOldList = aList;
            aList = new ArrayList<>();

            for (GameItem anItem : anOldList) {

                if (0.0 < anItem.mRecommended)
                    aList.add(anItem);
            }
        }

        spSort(aList, iSortBy);
        return aList;
    }

    /**
     * Filters exactly as sGetGameItems does, then scores with spQuery and sorts each point bucket
     * on its own, so the buckets stay grouped by score while iSortBy orders the items inside each
     * one. The null return follows the same remote-only rule.
     */
    @Nullable
    static Map<Integer, List<GameItem>> sGetGameItemsQuery(
            @Nullable Set<String> iGameIds,
            @Nullable String iRestrictToPlatform,
            boolean iLocal,
            boolean iRemote,
            boolean iRecommendedOnly,
            @Nullable String iQuery,
            @Nullable ESortBy iSortBy) {

        List<GameItem> aList = spGetGameItems(iGameIds, iLocal, iRemote);

        if (iRemote && !iLocal && (aList.size() == 0))
            return null;

        if (iRestrictToPlatform != null)
            spFilterPlatform(aList, iRestrictToPlatform);

        if (iRecommendedOnly) {

            List<GameItem> anOldList = aList;
            aList = new ArrayList<>();

            for (GameItem anItem : anOldList) {

                if (0.0 < anItem.mRecommended)
                    aList.add(anItem);
            }
        }

        Map<Integer, List<GameItem>> aMap = spQuery(aList, iQuery);
        TreeSet<Integer> aPointsSet = new TreeSet<>(aMap.keySet());

        // Each bucket list is sorted in place; the map keeps its own ascending key order, which
        // sDescriptionsFromResults reverses.
        for (int aPoints : aPointsSet.descendingSet())
            spSort(aMap.get(aPoints), iSortBy);

        return aMap;
    }

    public static Drawable sGetIconDrawableFromGameItem(Context iContext, GameItem iGameItem) {

        return sGetIconDrawableFromPlatform(iContext, iGameItem.mPlatform);
    }

    /**
     * Looks in the icon map first; on a miss it builds the drawable from the raw resource id,
     * which gives null for a platform name with no icon.
     */
    public static Drawable sGetIconDrawableFromPlatform(Context iContext, String iPlatform) {

        Drawable aDrawable = spCache_IconDrawable.get(iPlatform);
        if (aDrawable != null)
            return aDrawable;

        return spGetIconDrawableFromPlatform(iContext, iPlatform);
    }

    /**
     * iResumeTime is in seconds since the epoch, since the end-of-day milliseconds are divided by
     * 1000 before subtracting. Counting whole days back from 23:59:59 tonight makes any play
     * earlier today 0 days and any play yesterday 1 day: a play yesterday evening lies one day and
     * a few hours back, which integer division truncates to 1. A time more than a day past the end
     * of today gives a negative count, which sGetLastPlaysDayStr turns into an empty string.
     */
    public static String sGetLastPlayedString(long iResumeTime) {

        // end of today
        Calendar aCalendar = Calendar.getInstance();
        // Moves the calendar to 23:59:59.000 local time on the current day.
        aCalendar.set(Calendar.MILLISECOND, 0);
        aCalendar.set(Calendar.SECOND, 59);
        aCalendar.set(Calendar.MINUTE, 59);
        aCalendar.set(Calendar.HOUR_OF_DAY, 23);

        long aTimeInMillis = aCalendar.getTime().getTime();
        aTimeInMillis /= 1000;
        long aDeltaInDays = (aTimeInMillis - iResumeTime) / (60 * 60 * 24);

        return sGetLastPlaysDayStr((int) aDeltaInDays);
    }

    public static String sGetLastPlayedString(GameItem iGameItem) {

        if (iGameItem.mLatestPlay == null)
            return null;

        // mLatestPlay is unboxed to double and truncated to whole seconds for the overload above.
        return sGetLastPlayedString((long) (double) iGameItem.mLatestPlay);
    }

    /**
     * Maps a day count to text: 0 today, 1 yesterday, 2 to 6 days, 7 to 28 weeks, 29 to 356 months
     * and above 356 years; negative counts fall through to the empty string. Weeks, months and
     * years add 0.5 before dividing and then truncate: 10 days gives 10.5 / 7 = 1.5, so 1, the
     * singular week string; 28 gives 4 weeks; 57 gives 57.5 / 29 = 1.98, so 1 month; 356 gives 12
     * months; 357 gives 357.5 / 356 = 1.004, so 1 year; 712 gives 2 years.
     */
    public static String sGetLastPlaysDayStr(int iDays) {

        // The strings come from the application context found by reflection, so no Activity or
        // Context has to be passed in.
        Context aContext = CommonUtils.sGetApplicationUsingReflection();

        if (iDays == 0) {
            return aContext.getString(R.string.today);

        } else if (iDays == 1) {
            return aContext.getString(R.string.yesterday);

        } else if ((iDays > 1) && (iDays < 7)) { // days
            return aContext.getString(R.string.days, iDays);

        } else if ((iDays >= 7) && (iDays <= 28)) { // weeks
            float aWeeks = ((float) iDays + 0.5f) / 7.0f;
            int aTrunkWeeks = (int) aWeeks;
            if (aTrunkWeeks == 1)
                return aContext.getString(R.string.week);

            return aContext.getString(R.string.weeks, aTrunkWeeks);

        } else if ((iDays > 28) && (iDays <= kRoughlyOneYearInDays)) { // months
            float aMonths = ((float) iDays + 0.5f) / 29.0f;
            int aTrunkMonths = (int) aMonths;
            if (aTrunkMonths == 1)
                return aContext.getString(R.string.month);

            return aContext.getString(R.string.months, aTrunkMonths);

        } else if (iDays > kRoughlyOneYearInDays) { // years
            float aYears = ((float) iDays + 0.5f) / (float) kRoughlyOneYearInDays; // years
            int aTrunkYears = (int) aYears;
            if (aTrunkYears != 1)
                return aContext.getString(R.string.years, aTrunkYears);

            return aContext.getString(R.string.year);
        }
        return "";
    }

    /**
     * Reads the "Requirements" list from the detail map and maps each recognised string code to a
     * short description. Non-string entries and unrecognised codes are skipped, and a null item or
     * map gives an empty list. Code "1" is reported only when GameList says the firmware
     * requirement cannot be satisfied; every other recognised code is always reported.
     */
    public static List<String> sGetProblemDescriptions(GameItem iGameItem, Map iDetailMap) {

        List<String> aList = new ArrayList<>();

        if ((iGameItem != null) && (iDetailMap != null)) {
            List<Object> aRequirements = CommonUtils.sSafeCoerce(List.class, iDetailMap.get("Requirements"));

            if (aRequirements != null) {

                for (Object aRawRequirement : aRequirements) {
                    String aRequirement = CommonUtils.sSafeCoerce(String.class, aRawRequirement);

                    if (aRequirement == null)
                        continue;

                    String aProblemDescription = null;

                    if ("1".equals(aRequirement)) { // Firmware

                        // Any status other than CannotBeSatisfied leaves aProblemDescription null,
                        // so no entry is added for this requirement.
                        GameList.EPrecursorStatus aResult = GameList.sGet().checkAndFetchOriginalFirmware(iGameItem.getGameId(), false);
                        if (aResult == GameList.EPrecursorStatus.CannotBeSatisfied) {

                            aProblemDescription = "original firmware";
                        }

                    } else if ("0".equals(aRequirement)) {
                        aProblemDescription = "\"Unknown\"";

                    } else if ("2".equals(aRequirement)) {
                        aProblemDescription = "paddle controllers";

                    } else if ("3".equals(aRequirement)) {
                        aProblemDescription = "driving controller";

                    } else if ("4".equals(aRequirement)) {
                        aProblemDescription = "keypad controller";

                    } else if ("5".equals(aRequirement)) {
                        aProblemDescription = "light gun";

                    } else if ("6".equals(aRequirement)) {
                        aProblemDescription = "light pen";

                    } else if ("7".equals(aRequirement)) {
                        aProblemDescription = "3-D Imager";

                    } else if ("8".equals(aRequirement)) {
                        aProblemDescription = "DPC";

                    } else if ("9".equals(aRequirement)) {
                        aProblemDescription = "DPC+";

                    } else if ("10".equals(aRequirement)) {
                        aProblemDescription = "Intellivoice";
                    }

                    if (aProblemDescription != null)
                        aList.add(aProblemDescription);
                }
            }
        }

        return aList;
    }

    /**
     * If either GameList lookup returns null, the null guard in the two-argument overload gives an
     * empty list.
     */
    public static List<String> sGetProblemDescriptions(String iGameId) {

        GameItem aGameItem = GameList.sGet().getGameItem(iGameId);
        Map aMap = GameList.sGet().getGameDetailMap(iGameId);

        return sGetProblemDescriptions(aGameItem, aMap);
    }

    /**
     * Looks in the raw icon map first, then builds the drawable from sGetRawIconIdFromPlatform.
     */
    static public Drawable sGetRawIconDrawableFromPlatform(Context iContext, String iPlatform) {

        Drawable aDrawable = spCache_RawIconDrawable.get(iPlatform);
        if (aDrawable != null)
            return aDrawable;

        return spGetRawIconDrawableFromPlatform(iContext, iPlatform);
    }

    /**
     * Exact, case-sensitive match on the platform name; an unknown or null name returns 0, which
     * spGetRawIconDrawableFromPlatform treats as no icon.
     */
    static public int sGetRawIconIdFromPlatform(String iPlatform) {

        if ("Atari 2600".equals(iPlatform)) {
            return R.drawable.icon_cart_atari_2600;

        } else if ("Atari 5200".equals(iPlatform)) {
            return R.drawable.icon_cart_atari_5200;

        } else if ("Atari 7800".equals(iPlatform)) {
            return R.drawable.icon_cart_atari_7800;

        } else if ("Atari 8-Bit".equals(iPlatform)) {
            return R.drawable.icon_cart_atari_8bit;

        } else if ("Atari Lynx".equals(iPlatform)) {
            return R.drawable.icon_cart_atari_lynx;

        } else if ("ColecoVision".equals(iPlatform)) {
            return R.drawable.icon_cart_colecovision;

        } else if ("Nintendo Game Boy".equals(iPlatform)) {
            return R.drawable.icon_cart_nintendo_gameboy;

        } else if ("Intellivision".equals(iPlatform)) {
            return R.drawable.icon_cart_intellivision;

        } else if ("Nintendo NES".equals(iPlatform)) {
            return R.drawable.icon_cart_nes;

        } else if ("Vectrex".equals(iPlatform)) {
            return R.drawable.icon_cart_vectrex;
        }

        return 0;
    }

    /**
     * iTime is in milliseconds; DateUtils rounds to minutes and, for times more than a week away,
     * shows an absolute date instead of a relative phrase.
     */
    public static String sGetRelativeDateTimeString(long iTime) {

        return DateUtils.getRelativeDateTimeString(
                CommonUtils.sGetApplicationUsingReflection(),
                iTime,
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS,
                0
        ).toString();
    }

    /**
     * Finds the latest save through CloudSaver, reads the whole file into memory and hands the
     * bytes to native code to pull out the embedded image. Returns null when there is no save, no
     * screenshot, or the bytes fail to decode, since BitmapFactory returns null for data it cannot
     * decode.
     */
    public static Bitmap sGetScreenshotBitmapFromGameItem(GameItem iGameItem) {

        String aPath = CloudSaver.sGet().getPathForLatestSave(iGameItem.getGameId());

        if (aPath != null) {

            File aFile = new File(aPath);
            byte[] aScreenshot = nspScreenshotFromSaveData(CommonUtils.sBytesFromFile(aFile));

            if (aScreenshot != null) {
                return BitmapFactory.decodeByteArray(aScreenshot, 0, aScreenshot.length);
            }
        }

        return null;
    }

    /**
     * Delegates to the single-argument overload.
     */
    public static Drawable sGetScreenshotDrawableFromGameItem(Context iContext, GameItem iGameItem) {

        return sGetScreenshotDrawableFromGameItem(iGameItem);
    }

    public static Drawable sGetScreenshotDrawableFromGameItem(GameItem iGameItem) {

        Bitmap aScreenshot = sGetScreenshotBitmapFromGameItem(iGameItem);

        // Wraps the decoded screenshot; null passes through when there is none.
        if (aScreenshot != null)
            return new BitmapDrawable(null, aScreenshot);

        return null;
    }

    /**
     * Returns null for a null list or an index at or past the end, so spStructuredDate can read
     * optional month and day slots without checking the size first.
     */
    @Nullable
    private static Object sSafeGet(@Nullable List iList, int iIndex) {

        if (iList == null)
            return null;

        if (iIndex >= iList.size())
            return null;

        return iList.get(iIndex);
    }

    /**
     * @param iView   The View to retrieve the content.
     * @param iSetter The Runnable to process both success and failure case.
     */
    public static void sSetDrawableForDetail(View iView, final Runnable_SetDrawable iSetter, GameItem iGameItem) {

        // The detail view tries the save screenshot first. Failing that, spTrySetDrawable tries
        // the poster with the platform icon as its placeholder, and if it declines, the icon is
        // set directly, which can be null for an unknown platform. No premium badge is applied on
        // this path.
        Context aContext = iView.getContext();

        Drawable aDrawable = sGetScreenshotDrawableFromGameItem(aContext, iGameItem);
        if (aDrawable != null) {
            iSetter.setDrawable(aDrawable);

        } else {
            aDrawable = sGetIconDrawableFromGameItem(aContext, iGameItem);
            if (!spTrySetDrawable(iView, iSetter, null, aDrawable, iGameItem.getPosterHash(), null)) {
                iSetter.setDrawable(aDrawable);
            }
        }
    }

    /**
     * @param iView The View to retrieve the content.
     * @param bg    The ImageView that shows a dimmed, scaled-down copy as background.
     */
    public static void sSetDrawableForDetailWithBg(ImageView iView, final ImageView bg, GameItem iGameItem) {

        // The setter puts the drawable in the main view and builds a dimmed, shrunken copy for the
        // background view.
        sSetDrawableForDetail(iView, (drawable) -> {

            iView.setImageDrawable(drawable);

            if (drawable != null && drawable instanceof BitmapDrawable) {

                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap src = bitmapDrawable.getBitmap();

                // scale down to a width of 40, keeping the aspect ratio
                int width = src.getWidth();
                // Keeps the aspect ratio at a width of 40: a 160 x 120 source gives 40.0 * 120 /
                // 160 = 30.
                int height = (int) (40.0f * src.getHeight() / width);

                Bitmap b = Bitmap.createScaledBitmap(src, 40, height, true);

                bg.setBackgroundColor(Color.BLACK);
                // An alpha of 51 out of 255 (about 20 percent) over black gives the dimmed
                // backdrop.
                bg.setImageAlpha(51);
                bg.setImageBitmap(b);

            } else {

                // Null or non-bitmap drawables such as vector icons leave no backdrop; the view is
                // cleared so a recycled view keeps no old image.
                bg.setBackgroundColor(Color.TRANSPARENT);
                bg.setImageDrawable(null);
            }

        }, iGameItem);
    }

    /**
     * @param iView     The View to retrieve the content.
     * @param iGameItem The GameItem.
     * @param iRunnable The Runnable to process the case which successfully retrieves the game preview.
     */
    public static void sSetDrawableForList(final ImageView iView, final GameItem iGameItem,
                                           final Runnable iRunnable) {

        // For lists the setter just puts the drawable in the ImageView; badge and fallbacks come
        // from sSetDrawableWithPremiumBadge.
        sSetDrawableWithPremiumBadge(iView, (drawable) -> iView.setImageDrawable(drawable), iGameItem, iRunnable);
    }

    /**
     * @param iView     The View to retrieve the content.
     * @param iGameItem The GameItem.
     * @param iRunnable The Runnable to process the case which successfully retrieves the game preview.
     */
    public static void sSetDrawableWithPremiumBadge(View iView, final Runnable_SetDrawable iSetter,
                                                    GameItem iGameItem, final Runnable iRunnable) {

        // Here the poster is tried before the screenshot, the reverse of the detail view.
        // iRunnable runs only when a poster or screenshot is shown, never when the plain icon is
        // the final fallback.
        Context aContext = iView.getContext();

        Drawable aPremiumBadgeDrawable = null;

        // premium games get a badge overlaid on their picture
        if (iGameItem.showIsPremium()) {
            // Only items whose showIsPremium() is true get a badge drawable; otherwise null is
            // passed on to every overlay call.
            aPremiumBadgeDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(aContext, R.drawable.premium_badge);
        }

        Drawable aDrawable = sGetIconDrawableFromGameItem(aContext, iGameItem);
        // A false return means no poster load was started, so the local screenshot or the icon
        // must be set here.
        if (!spTrySetDrawable(iView, iSetter, iRunnable, aDrawable, iGameItem.getPosterHash(), aPremiumBadgeDrawable)) {

            Drawable aScreenshotDrawable = sGetScreenshotDrawableFromGameItem(aContext, iGameItem);
            if (aScreenshotDrawable != null) {
                iSetter.setDrawable(Utils_GameStuffKt.overlayPremiumDrawable(aScreenshotDrawable, aPremiumBadgeDrawable));
                if (iRunnable != null)
                    iRunnable.run();
            } else {
                iSetter.setDrawable(Utils_GameStuffKt.overlayPremiumDrawable(aDrawable, aPremiumBadgeDrawable));
            }
        }
    }

    /**
     * Does nothing when no user is signed in. Otherwise it writes users/{uid}/ratings/{gameId}
     * with the rating widened to double and the client's current Timestamp; set replaces any
     * earlier document for that game. Success and failure are only logged, so callers get no
     * result.
     */
    public static void sSetRating(@NonNull String iGameId, float iRating) {

        String aUserId = FirebaseAuthManager.sGetUserId();
        if (aUserId != null) {
            Map<String, Object> aData = new HashMap<>();
            aData.put("rating", (double) iRating);
            aData.put("timestamp", Timestamp.now());

            FirebaseFirestore.getInstance().collection("users").document(aUserId).collection("ratings").document(iGameId)
                    .set(aData)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {

                        @Override
                        public void onSuccess(Void iVoid) {
                            Log.d(TAG, "sSetRating succeeded");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {

                        @Override
                        public void onFailure(@NonNull Exception iException) {
                            Log.d(TAG, "sSetRating failed");
                        }
                    });
        }
    }

    public static void sStartOrShowProblemForGame(Activity iActivity, String iGameId, boolean iStartedTouch) {
        // An unknown id is logged and ignored, with no activity started.
        GameItem aGameItem = GameList.sGet().getGameItem(iGameId);
        if (aGameItem == null) {
            Log.v(TAG, "Null GameItem for '" + iGameId + "'");
            return;
        }

        // Any problem blocks play and shows a message; otherwise a non-premium game, a paid
        // account or a wrap build starts play, and the remaining case opens the subscription
        // preferences.
        List<String> aProblemDescriptions = sGetProblemDescriptions(aGameItem, GameList.sGet().getGameDetailMap(iGameId));

        Intent aServiceIntent;
        if (aProblemDescriptions.size() > 0) {
            // Joins the descriptions behind one lead-in, so ["paddle controllers", "light gun"]
            // gives "…because it requires paddle controllers, light gun".
            String aMessage = "";
            for (int i = 0; i < aProblemDescriptions.size(); i++) {
                if (i == 0)
                    aMessage += "This game is not currently supported because it requires ";
                else
                    aMessage += ", ";

                aMessage += aProblemDescriptions.get(i);
            }

            aServiceIntent = Activity_YesNo.sMakeIntent(iActivity, "Oops!", aMessage, null, null);

        } else if (!aGameItem.showIsPremium() || Utils.sIsPaidAccount() || Utils.sIsWrap()) {
            // the game may be played right away
            Intent aPlayIntent = new Intent(iActivity, Activity_Play_Before.class);
            // SINGLE_TOP reuses the play screen if it is already on top of the task instead of
            // stacking a second one.
            aPlayIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            aPlayIntent.putExtra("GAME_ID", iGameId);
            aPlayIntent.putExtra("STARTED_BY_TOUCH", iStartedTouch);

            iActivity.startActivity(aPlayIntent);
            // Returns early because the play intent was started here; the other two branches share
            // the startActivity call below.
            return;

        } else {
            aServiceIntent = Utils.sMakePrefsIntent_Subscription(iActivity);
        }

        iActivity.startActivity(aServiceIntent);
    }

    /**
     * Each entry of iMapList needs a "DigestHex" string and a "Paths" list, or it is skipped. The
     * row value is the digest, a newline, then one path per line indented by two spaces. In the
     * drive form each path element is a map whose optional "RootDescription" is put on its own
     * line, ending in ": ", above the indented "Path". Entries that yield no path text add no row.
     */
    private static void spAddEntries(
            List iList,
            String iTitle,
            List<Map<String, Object>> iMapList,
            boolean iIsGoogleDriveSource) {

        if (iMapList == null)
            return;

        for (Object anEntry : iMapList) {
            Map<String, Object> aMap = CommonUtils.sSafeCoerce(Map.class, anEntry);
            if (aMap == null)
                continue;

            String aDigest = CommonUtils.sSafeCoerce(String.class, aMap.get("DigestHex"));
            if (aDigest == null)
                continue;

            List<Object> aRawPaths = CommonUtils.sSafeCoerce(List.class, aMap.get("Paths"));
            if (aRawPaths == null)
                continue;

            String aValue = "";
            String aPath;

            for (Object aRawPath : aRawPaths) {

                if (iIsGoogleDriveSource) {
                    // Reuses aMap for the path element; the entry's digest and paths were already
                    // read, so the outer map is no longer needed.
                    aMap = CommonUtils.sSafeCoerce(Map.class, aRawPath);
                    if (aMap == null)
                        continue;

                    if (aValue.length() != 0)
                        aValue += "\n";

                    String aRoot = CommonUtils.sSafeCoerce(String.class, aMap.get("RootDescription"));
                    if ((aRoot != null) && (aRoot.length() != 0))
                        aValue += aRoot + ": " + "\n";

                    aPath = CommonUtils.sSafeCoerce(String.class, aMap.get("Path"));

                    aValue = aValue + "  " + aPath;

                } else {
                    aPath = CommonUtils.sSafeCoerce(String.class, aRawPath);
                    if (aPath == null)
                        continue;

                    if (aValue.length() != 0)
                        aValue += "\n";

                    aValue = aValue + "  " + aPath;
                }
            }

            // Prepends the digest only once at least one path was written, so an entry with all
            // its paths skipped adds nothing.
            if (aValue.length() != 0) {
                aValue = aDigest + "\n" + aValue;
                iList.add(new GameDetailEntry_NameValue(4, iTitle, aValue));
            }
        }
    }

    /**
     * Counts the items of iList1 that contain iString2, ignoring case; a null argument gives 0.
     */
    private static int spCountStringInStrings(List<String> iList1, String iString2) {

        int aCount = 0;

        if ((iString2 != null) && (iList1 != null)) {

            for (int i = 0; i < iList1.size(); i++) {
                String aString1 = iList1.get(i);
                if (CommonUtils.sContainsIgnoreCase(aString1, iString2))
                    aCount++;
            }
        }

        return aCount;
    }

    /**
     * Counts the items of iList2 that occur inside iString1, ignoring case; a null argument gives
     * 0.
     */
    private static int spCountStringsInString(String iString1, List<String> iList2) {

        int aCount = 0;

        if ((iList2 != null) && (iString1 != null)) {

            for (int i = 0; i < iList2.size(); i++) {
                String aString2 = iList2.get(i);
                if (CommonUtils.sContainsIgnoreCase(iString1, aString2))
                    aCount++;
            }
        }

        return aCount;
    }

    /**
     * Counts how many strings of iList2 occur in at least one string of iList1, so a query word
     * that matches several tokens still counts once. For query tokens ["red", "ball"] and entry
     * tokens ["Red", "Ball", "Arcade"] the result is 2.
     */
    private static int spCountStringsInStrings(List<String> iList1, List<String> iList2) {

        int aCount = 0;

        if ((iList2 != null) && (iList1 != null)) {

            for (int i = 0; i < iList2.size(); i++) {
                String aString2 = iList2.get(i);

                if (spCountStringInStrings(iList1, aString2) != 0)
                    aCount++;
            }
        }

        return aCount;
    }

    /**
     * Filters in place, keeping only items whose platform equals iPlatform exactly; items with a
     * null platform are dropped. The index advances only when an item is kept, because remove
     * shifts the later items down one place.
     */
    private static void spFilterPlatform(List<GameItem> iList, String iPlatform) {

        for (int i = 0; i < iList.size(); ) {
            if (iPlatform.equals(iList.get(i).mPlatform)) {
                i++;
            } else {
                iList.remove(i);
            }
        }
    }

    /**
     * With neither source asked for, returns a fresh empty list without calling GameList. When
     * iGameIds is given, keeps only entries whose mKey it contains, in the order GameList returned
     * them.
     */
    private static List<GameItem> spGetGameItems(
            @Nullable Set<String> iGameIds,
            boolean iLocal,
            boolean iRemote) {

        if (!iLocal && !iRemote)
            return new ArrayList<>();

        List<GameItem> aList = GameList.sGet().getEntries(iLocal, iRemote);

        if (iGameIds != null) {
            List<GameItem> aNewList = new ArrayList<>();

            for (GameItem anItem : aList) {
                if (iGameIds.contains(anItem.mKey))
                    aNewList.add(anItem);
            }

            aList = aNewList;
        }

        return aList;
    }

    private static Drawable spGetIconDrawableFromPlatform(Context iContext, String iPlatform) {
        // uses the same icon as the raw drawable
        return sGetRawIconDrawableFromPlatform(iContext, iPlatform);
    }

    static private Drawable spGetRawIconDrawableFromPlatform(Context iContext, String iPlatform) {

        int rawIconId = sGetRawIconIdFromPlatform(iPlatform);

        if (rawIconId == 0)
            return null;

        return androidx.appcompat.content.res.AppCompatResources.getDrawable(iContext, rawIconId);
    }

    /**
     * The zone is fixed to UTC so the text does not depend on the device zone; hyphens separate
     * the hour, minute and second fields.
     */
    private static DateFormat spMakeDateFormat() {

        DateFormat aDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss.SSS");
        aDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return aDateFormat;
    }

    /**
     * Implemented in native code; takes the whole save file and returns the image bytes, and
     * callers treat null as no screenshot.
     */
    private static native byte[] nspScreenshotFromSaveData(byte[] iSaveData);

    /**
     * Scores each item against the query and groups the items by score; items scoring 0 are left
     * out. Four comparisons each give 1 point when any query token matches and another when all of
     * them do: query tokens against each field's separator-free concatenation, against every field
     * token, inside the joined title, and against the title tokens. One more point comes when the
     * title matches the query's letters and digits in order. An item matching every token in all
     * four ways and the pattern scores 9.
     */
    @NonNull
    private static Map<Integer, List<GameItem>> spQuery(List<GameItem> iSource, String iQuery) {

        // Only letters and digits are added to the pattern, so no regex metacharacters reach it.
        // Query "rb" becomes ".*r.*b.*" and matches any title holding an r and later a b; a query
        // with no letters or digits gives ".*", which matches every title.
        String aRegex = ".*";
        for (int i = 0; i < iQuery.length(); i++) {
            char aChar = iQuery.charAt(i);
            if (Character.isLetterOrDigit(aChar)) {
                aRegex += aChar;
                aRegex += ".*";
            }
        }
        Pattern aPattern_Query = Pattern.compile(aRegex, Pattern.CASE_INSENSITIVE);

        List<String> aQueryStrings = new ArrayList<>();
        spTokenize(iQuery, aQueryStrings, null);

        Map<Integer, List<GameItem>> aResults = new TreeMap<>();

        for (int i = 0; i < iSource.size(); i++) {
            GameItem anItem = iSource.get(i);
            List<String> aEntryTokens = new ArrayList<>();
            List<String> aEntryJoinedTokens = new ArrayList<>();
            // Tokens cover title, platform, publisher and developer, and the joined list gets one
            // concatenated string per non-null field, so the query "redball" can match "Red-Ball".
            spTokenize(new String[] {anItem.mTitle, anItem.mPlatform, anItem.mPublisher, anItem.mDeveloper}, aEntryTokens, aEntryJoinedTokens);
            List<String> aEntryTitleTokens = new ArrayList<>();
            spTokenize(anItem.mTitle, aEntryTitleTokens, null);
            // The title with its separators removed, so "Red-Ball 2" becomes "RedBall2" for the
            // substring check below.
            String aTitle = TextUtils.join("", aEntryTitleTokens);

            int aPoints = 0;
            int aCount;
            aCount = spCountStringsInStrings(aEntryJoinedTokens, aQueryStrings);
            if (aCount > 0)
                aPoints++;
            if (aCount >= aQueryStrings.size())
                aPoints++;
            aCount = spCountStringsInStrings(aEntryTokens, aQueryStrings);
            if (aCount > 0)
                aPoints++;
            if (aCount >= aQueryStrings.size())
                aPoints++;
            aCount = spCountStringsInString(aTitle, aQueryStrings);
            if (aCount > 0)
                aPoints++;
            if (aCount >= aQueryStrings.size())
                aPoints++;
            aCount = spCountStringsInStrings(aEntryTitleTokens, aQueryStrings);
            if (aCount > 0)
                aPoints++;
            if (aCount >= aQueryStrings.size())
                aPoints++;

            Matcher aMatcher = aPattern_Query.matcher(anItem.mTitle);
            if (aMatcher.matches())
                aPoints++;

            if (aPoints == 0)
                continue;

            // The TreeMap keeps the buckets in ascending score order; items enter each bucket in
            // source order and are sorted later by the caller.
            List<GameItem> aMatches = aResults.get(aPoints);
            if (aMatches == null) {
                aMatches = new ArrayList<>();
                aResults.put(aPoints, aMatches);
            }

            aMatches.add(anItem);
        }

        return aResults;
    }

    /**
     * Sorts in place with one comparator per mode. Rating and Recent pass their arguments swapped
     * so higher ratings and later plays come first; the other modes run ascending and fall back to
     * the title. Unknown compares every pair as equal, so the key decides. Nulls are placed by the
     * NullOrdering chosen for each field, such as developer and publisher with Largest.
     */
    private static void spSort(List<GameItem> iList, final ESortBy iSortBy) {

        Collections.sort(iList, new Comparator<GameItem>() {
            @Override
            public int compare(GameItem iItem1, GameItem iItem2) {
                int aResult;
                switch (iSortBy) {
                    case Rating:
                        aResult = CommonUtils.sSafeCompare(iItem2.mRating, iItem1.mRating, CommonUtils.NullOrdering.Smallest);
                        if (aResult == 0)
                            aResult = CommonUtils.sSafeCompare(iItem1.mTitle, iItem2.mTitle, true, CommonUtils.NullOrdering.Zero);

                        break;

                    case Title:
                        aResult = CommonUtils.sSafeCompare(iItem1.mTitle, iItem2.mTitle, true, CommonUtils.NullOrdering.Zero);
                        break;

                    case Recent:
                        aResult = CommonUtils.sSafeCompare(iItem2.mLatestPlay, iItem1.mLatestPlay, CommonUtils.NullOrdering.Smallest);

                        if (aResult == 0)
                            aResult = CommonUtils.sSafeCompare(iItem1.mTitle, iItem2.mTitle, true, CommonUtils.NullOrdering.Zero);

                        break;

                    case Developer:
                        aResult = CommonUtils.sSafeCompare(iItem1.mDeveloper, iItem2.mDeveloper, true, CommonUtils.NullOrdering.Largest);
                        if (aResult == 0)
                            aResult = CommonUtils.sSafeCompare(iItem1.mPublisher, iItem2.mPublisher, true, CommonUtils.NullOrdering.Largest);
                        if (aResult == 0)
                            aResult = CommonUtils.sSafeCompare(iItem1.mTitle, iItem2.mTitle, true, CommonUtils.NullOrdering.Zero);
                        break;

                    case Platform:
                        aResult = CommonUtils.sSafeCompare(iItem1.mPlatform, iItem2.mPlatform, true, CommonUtils.NullOrdering.Smallest);
                        if (aResult == 0)
                            aResult = CommonUtils.sSafeCompare(iItem1.mTitle, iItem2.mTitle, true, CommonUtils.NullOrdering.Zero);
                        break;

                    case Publisher:
                        aResult = CommonUtils.sSafeCompare(iItem1.mPublisher, iItem2.mPublisher, true, CommonUtils.NullOrdering.Largest);
                        if (aResult == 0)
                            aResult = CommonUtils.sSafeCompare(iItem1.mDeveloper, iItem2.mDeveloper, true, CommonUtils.NullOrdering.Largest);
                        if (aResult == 0)
                            aResult = CommonUtils.sSafeCompare(iItem1.mTitle, iItem2.mTitle, true, CommonUtils.NullOrdering.Zero);
                        break;

                    default:
                        aResult = 0;
                        break;
                }

                // The final tie-break on mKey gives a total order, so items equal on every field
                // still land in the same positions on each sort.
                if (aResult == 0) {
                    // tie-break on the key
                    aResult = iItem1.mKey.compareTo(iItem2.mKey);
                }

                return aResult;
            }
        });
    }

    /**
     * Formats a [year, month, day] list from the map. A year alone is returned as its number in
     * text; year and month give the default locale's month name and the year; all three go through
     * a long date format in the device locale. The month is stored 1-based and shifted to 0-based
     * both for the month-name array and for GregorianCalendar. A missing or non-list value, or a
     * missing year, gives null.
     */
    private static String spStructuredDate(Map iMap, String iKey) {

        List aList = CommonUtils.sSafeCoerce(List.class, iMap.get(iKey));

        if (aList == null)
            return null;

        Number aYear = CommonUtils.sSafeCoerce(Number.class, sSafeGet(aList, 0));
        if (aYear == null)
            return null;

        Number aMonth = CommonUtils.sSafeCoerce(Number.class, sSafeGet(aList, 1));
        if (aMonth == null)
            return aYear + "";

        Number aDay = CommonUtils.sSafeCoerce(Number.class, sSafeGet(aList, 2));
        if (aDay == null)
            return DateFormatSymbols.getInstance().getMonths()[aMonth.intValue() - 1] + " " + aYear;

        GregorianCalendar aCalendar = new GregorianCalendar(aYear.intValue(), aMonth.intValue() - 1, aDay.intValue());
        Date aDate = aCalendar.getTime();

        return DateFormat.getDateInstance(DateFormat.LONG).format(aDate);
    }

    /**
     * Appends the tokens of iString to iOutList and, when iOutJoinedString is given, one string
     * made of the same tokens with no separators. A null string adds nothing to either list.
     */
    private static void spTokenize(String iString, @Nullable List<String> iOutList, @Nullable List<String> iOutJoinedString) {

        if (iString != null) {
            String[] aStringArray = spPattern_Splitter.split(iString);

            Collections.addAll(iOutList, aStringArray);

            if (iOutJoinedString != null)
                iOutJoinedString.add(TextUtils.join("", aStringArray));
        }
    }

    /**
     * Applies the single-string form to each element; null elements such as a missing publisher
     * add nothing.
     */
    private static void spTokenize(String[] iStrings, @Nullable List<String> iOutList, @Nullable List<String> iOutJoinedStrings) {

        if (iStrings != null) {
            for (int i = 0; i < iStrings.length; i++) {
                spTokenize(iStrings[i], iOutList, iOutJoinedStrings);
            }
        }
    }

    /**
     * Returns true when it has taken over setting the image and false when the caller must fall
     * back: an empty poster hash, or a bundled asset that fails to open or decode. With Firebase
     * auth available it starts a Glide load from "RetroScreenshots/" plus the poster hash in
     * Firebase Storage and returns true at once, before the load finishes, so a later failure
     * reaches the setter as null. Otherwise it reads the poster from the bundled
     * "WrapArchive/Posters/" assets.
     */
    private static boolean spTrySetDrawable(View iView,
                                            final Runnable_SetDrawable iSetter,
                                            final Runnable iRunnable,
                                            Drawable iDrawable,
                                            String iPoster,
                                            Drawable iPremiumBadgeDrawable) {
        if (!CommonUtils.sIsNullOrEmpty(iPoster)) {

            Context aContext = iView.getContext();

            if (FirebaseAuthManager.sIsAvailable()) {

                StorageReference aStorageReference = FirebaseStorage.getInstance().getReference().child("RetroScreenshots/" + iPoster);

                RequestBuilder<Drawable> aRequest;
                aRequest = Glide.with(aContext).load(aStorageReference);

                // The badge is put on the placeholder too, so the loading state already shows it.
                iDrawable = Utils_GameStuffKt.overlayPremiumDrawable(iDrawable, iPremiumBadgeDrawable);
                aRequest = aRequest.placeholder(iDrawable);
                aRequest.into(new CustomViewTarget<View, Drawable>(iView) {

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // On failure the setter gets null rather than the icon, so the view shows
                        // nothing for this item.
                        iSetter.setDrawable(null);
                    }

                    @Override
                    protected void onResourceCleared(Drawable placeholder) {
                        // When Glide clears the target, for example because the view is reused,
                        // the badged placeholder is shown again.
                        iSetter.setDrawable(placeholder);
                    }

                    @Override
                    public void onResourceLoading(Drawable placeholder) {
                        iSetter.setDrawable(placeholder);
                    }

                    @Override
                    public void onResourceReady(Drawable iResource, Transition<? super Drawable> transition) {

                        if (iResource == null) {
                            Log.v(TAG, "null resource for " + iPoster);
                            return;
                        }

                        // iRunnable runs before the drawable is set and only for a real poster,
                        // never for the placeholder.
                        if (iRunnable != null)
                            iRunnable.run();

                        iSetter.setDrawable(Utils_GameStuffKt.overlayPremiumDrawable(iResource, iPremiumBadgeDrawable));
                    }
                });

                return true;

            } else {

                try {

                    AssetManager aAssetManager = aContext.getAssets();
                    InputStream aInputStream = aAssetManager.open("WrapArchive/Posters/" + iPoster);
                    // The asset stream is decoded in full before it is closed; any exception, such
                    // as a missing asset, is swallowed so the method returns false and the caller
                    // falls back.
                    Bitmap aBitmap = BitmapFactory.decodeStream(aInputStream);
                    aInputStream.close();
                    iDrawable = new BitmapDrawable(aContext.getResources(), aBitmap);
                    iSetter.setDrawable(Utils_GameStuffKt.overlayPremiumDrawable(iDrawable, iPremiumBadgeDrawable));
                    if (iRunnable != null)
                        iRunnable.run();

                    return true;

                } catch (Exception eException) {
                }
            }
        }

        return false;
    }

    /**
     * Unknown is not offered by sESortBys; spSort orders it by key alone.
     */
    public enum ESortBy {
        Unknown,
        Title,
        Recent,
        Developer,
        Publisher,
        Platform,
        Rating
    }

    /**
     * One labelled search section from sDescriptionsFromResults: its score bucket and that
     * bucket's items, with fPoints 0 for the nothing-found entry.
     */
    static class ResultEntry {

        public final String fDescription;
        public final int fPoints;

        public final List<GameItem> fGameItems;

        ResultEntry(String iDescription, int iPoints, List<GameItem> iGameItems) {

            fDescription = iDescription;
            fPoints = iPoints;
            fGameItems = iGameItems;
        }
    }

    /**
     * Receives the image to show; it can be null, for example after a failed poster load or for a
     * platform with no icon.
     */
    public interface Runnable_SetDrawable {

        void setDrawable(Drawable iDrawable);
    }
}
