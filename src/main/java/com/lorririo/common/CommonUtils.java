/*
 * Static helpers shared across the app: assertion and device checks, null- and exception-tolerant
 * casting, substring, comparison and equality, preference reads with defaults, byte transfers
 * between streams, files and arrays, and lookups of the current Application. Many helpers turn
 * failures into a default, an empty string, null or false instead of throwing, while sAssert
 * throws AssertionError. The sandbox, cache and Play services checks all start from
 * sGetApplicationUsingReflection. sBytesFromFile and sStringFromInputStreamAndClose both read
 * through sBytesFromInputStreamAndClose.
 */
package com.lorririo.common;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

// ========================================================================================
// CLASS DEFINITION
// ========================================================================================

public class CommonUtils
{
    // ========================================================================================
    // MARK: ENUMS
    // ========================================================================================

    public enum NullOrdering { Largest,Smallest,Zero }

    // ========================================================================================
    // MARK: CLASS
    // ========================================================================================

    // ========================================================================================
    // CLASS - Misc Util Methods
    // ========================================================================================

    public static void sAssert(boolean b) { if(!b) { Log.e("Utils","Assertion failure"); throw new AssertionError(); } }
    /**
     * True only when the whole device name is at least one character followed by _cheets, or
     * cheets_ followed by at least one character; the null check keeps matches from being called
     * on null.
     */
    public static boolean sIsARC()          { return(Build.DEVICE  != null                       && Build.DEVICE.matches(".+_cheets|cheets_.+")); }
    /**
     * Exact, case-sensitive comparison of the manufacturer string with a fixed name; compareTo
     * returns 0 only for identical strings.
     */
    public static boolean sIsAmazonAvailable(){ return(Build.MANUFACTURER .compareTo("Amazon"    ) == 0)                         ; }
    /**
     * Exact, case-sensitive comparison of the brand string with a fixed name.
     */
    public static boolean sIsWSA()          { return(Build.BRAND.equals("Windows"))                                             ; }
    /**
     * Interruption is swallowed and any other exception only printed, so the caller cannot tell a
     * shortened sleep from a full one.
     */
    public static void sSleep(long m)       { try { Thread.sleep(m); } catch(InterruptedException i) { } catch(Exception e) { e.printStackTrace(); } }

    /**
     * Casts obj to the runtime class of def and returns def when obj is null or not an instance of
     * that class. For example, def 0 with obj "7" returns 0, because a String is not an Integer.
     * def must be non-null, since its class is the target.
     */
    public static <T> T sSafeCoerce(T def,Object obj)
    {
        sAssert(def != null);
        var t = castOrDefault((Class<T>)def.getClass(),def,obj);
        return(t);
    }

    /**
     * Returns null instead of a default when obj is null or not an instance of c.
     */
    public static <T> T sSafeCoerce(Class<T> c,Object obj)
    {
        sAssert(c != null);
        var t = castOrDefault(c,null,obj);
        return(t);
    }

    // MARK: - Safe Substring

    public static String sSafeSubstring(int s,String str)   {   var length = str.length();

                                                                // A negative start counts back from the end. For
                                                                // "hello", -2 becomes 3 and yields "lo"; -10 becomes
                                                                // -5, is clamped to 0 and yields the whole string; 9
                                                                // is clamped to 5 and yields an empty string. str
                                                                // must be non-null, since its length is read first.
                                                                var start1 = s <  0 ? s + length : s;
                                                                    start1 = start1 < 0 ? 0:start1; /* Clamp to lower bounds */
                                                                    start1 = start1 <= length ? start1 : length; /* Clamp to upper bounds */

                                                                var result = str.substring(start1);
                                                                    return(result);
                                                            }

    public static String sSafeSubstring(String str,int s,int e)
    {
        // Null input gives an empty string; each negative index is shifted by the length once,
        // with no clamping.
        if(str == null) return("");
        var            length = str.length();

        var  start = s < 0 ? s + length: s;
        var    end = e < 0 ? e + length: e;

        // Only a non-empty range with a non-negative start reaches substring. An end past the
        // length makes substring throw, which is caught and also gives an empty string. For
        // "hello", 1 and -1 become 1 and 4 and return "ell", while 2 and 10 return an empty
        // string.
        if(start <     end &&
           start >= 0)
        {
             try { return(str.substring(start,end)); } catch(Exception x) { return(""); }
        }
        else
             return("");
    }

    /**
     * Case-insensitive containment test without lowercased copies: regionMatches with ignoreCase
     * true compares searchStr at each possible start in str, and a null argument gives false.
     */
    public static boolean sContainsIgnoreCase(String str, String searchStr)
    {
        if(str       == null ||
           searchStr == null) return(false);

        int len = searchStr.length();
        // An empty search string counts as found, even in an empty str.
        if (len == 0)
        {
            return true;
        }

        // This is the last index where searchStr could still fit. When searchStr is longer than
        // str, this is negative, the loop never runs and the result is false. Otherwise the scan
        // goes down to 0 and stops at the first match.
        var finalHit = str.length() - len;
        for (int i = finalHit; i >= 0; i--)
        {
            if (str.regionMatches(true,i,searchStr,0,len))
            {
                return(true);
            }
        }
        return false;
    }

    /**
     * Unlike the (str,s,e) variant, both indices are clamped into 0..length after wrapping instead
     * of falling to an empty result. So "hello" with -3 and 10 gives s 2 and e 5 and returns
     * "llo". str must be non-null.
     */
    public static String sSafeSubstring(int s,String str,int e)
    {
        if(s < 0) s = str.length() + s; /* Wrap around negative start */

        s = s < 0                       ? 0 : s; /* Clamp range                        */
        s = s > str.length()            ? str.length() : s; /* Clamp range forward*/

        e = e < 0                       ? e + str.length() : e; /* Wrap around negative end */
        e = e < 0                       ? 0 : e; /* Clamp range                        */
        e = e > str.length()            ? str.length() : e; /* Clamp range forward*/

        // An empty or inverted range after clamping returns an empty string instead of letting
        // substring throw.
        if(s >= e)   return("");

        return(str.substring(s,e));
    }

    // MARK: - General

    private static <T> T castOrDefault(Class<T> c,T def,Object obj)
    {
        // A null obj and a failed cast both leave the default in place. Class.cast passes null
        // through unchanged, so the null check is what makes a null obj give def rather than null.
        T result = def; if(obj != null) try { result = c.cast(obj); } catch(ClassCastException e) { }

        return(result);
    }

    /**
     * Two nulls are equal and one null is not. An exception thrown by lhs.equals is printed and
     * treated as not equal.
     */
    public static boolean sSafeEquals(Object lhs,Object rhs)
    {
        boolean equal;

        if(lhs ==  null)  equal = rhs ==  null;
        else
        {
            if (rhs == null ) equal = false; else
            {
                try
                {
                    equal = lhs.equals(rhs);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    equal = false;
                }
            }
        }

        return(equal);
    }

    public static String sStringFromInputStreamAndClose(InputStream i)
    {
        var data = CommonUtils.sBytesFromInputStreamAndClose(i);

        // The bytes are decoded with the platform default charset; a failed read yields null, not
        // an empty string.
        return(data != null ? new String(data) : null );
    }

    /**
     * Waits up to t milliseconds on o's monitor. The caller must hold that monitor, otherwise wait
     * throws IllegalMonitorStateException, which is caught and printed here along with any
     * interruption.
     */
    public static void sWaitNoThrow(Object o,long t) { try { o.wait(t); } catch(Exception e) { e.printStackTrace(); }; }

    public static boolean sIsNullOrEmpty(String str)
    {
        return str == null || str.isEmpty();
    }

    public static String sQuoted(Object o)
    {
        // Wraps the value's text in backticks; null is written as `null`.
        return (o == null ? "`null`" : "`" + o.toString() + "`");
    }

    // MARK: - Shared Preferences

    public static boolean sSafeGetBoolean (SharedPreferences p,String key,boolean def) { try { return( p.getBoolean (key, def) ); } catch(Exception e) { return (def); } }
    /**
     * These three readers return def on any exception, such as the ClassCastException that
     * SharedPreferences throws when the key holds a value of another type.
     */
    public static int     sSafeGetInt     (SharedPreferences p,String key,int     def) { try { return( p.getInt     (key, def) ); } catch(Exception e) { return (def); } }
    public static String  sSafeGetString  (SharedPreferences p,String key,String  def) { try { return( p.getString  (key, def) ); } catch(Exception e) { return (def); } }

    // ========================================================================================
    // CLASS - Comparison Helpers
    // ========================================================================================

    public static int sSafeCompare(String lhs, String rhs, boolean     caseInsensitive, NullOrdering  no)
    {
        // The result follows compareTo style. A null side is ordered by no: Smallest puts null
        // first and Largest puts it last. Zero treats null as equal to an empty string and below
        // any other string, so null vs "" gives 0 and null vs "a" gives -1. Two nulls give 0, and
        // two non-null strings use compareTo or compareToIgnoreCase.
        int comparison;

        if(lhs == null)
        {
            if(rhs == null) comparison =  0; else
                   if( no     == NullOrdering.Smallest) comparison = -1; else
                   if( no     == NullOrdering.Largest ) comparison =  1; else
                   if( rhs    != null  &&
                       rhs.isEmpty( ) ) comparison = 0; else comparison = -1;
        }
        else
        {
            if(rhs == null) {

                if (no == NullOrdering.Smallest) comparison = 1; else
                if (no == NullOrdering.Largest ) comparison =-1; else
                if (lhs != null &&
                    lhs.isEmpty()) comparison = 0; else comparison = 1;
            }
            else  comparison =
                    (caseInsensitive ?
                     lhs.compareToIgnoreCase(rhs) :
                     lhs.         compareTo (rhs));
        }

        return (comparison);
    }

    public static int sSafeCompare(Number lhs, Number rhs, NullOrdering no)
    {
        // Uses the same null rules as the string version, except that Zero treats null as the
        // number 0: null vs 5 gives signum(-5) = -1, and 3 vs null gives 1. Every path yields -1,
        // 0 or 1.
        int comparison;

        if(lhs      == null)
        {
            if(rhs  == null) comparison = 0; else
                   if( no   == NullOrdering.Smallest) comparison = -1; else
                   if( no   == NullOrdering.Largest ) comparison =  1; else comparison = (int)Math.signum(-rhs.doubleValue());
        }
        else
        {
            if(rhs  == null) {

                if (no == NullOrdering.Smallest) comparison =  1; else
                if (no == NullOrdering.Largest ) comparison = -1; else comparison = (int)Math.signum( lhs.doubleValue());
            }
            else
            {
                // When lhs is a Long, the difference is taken in long arithmetic; otherwise it is
                // taken in double. For example, 2.5 vs 3 gives signum(-0.5) = -1.
                if     (lhs instanceof Long                   ) comparison = Long.signum(lhs.longValue()-rhs.longValue()); else
                comparison = (int)Math.signum((lhs.doubleValue() - rhs.doubleValue()));
            }
        }

        return (comparison);
    }

    // ========================================================================================
    // CLASS - Byte Converters
    // ========================================================================================

    public static byte[] sBytesFromFile(File f)
    {
        // Returns the whole file content, or null when f is null or when opening or reading fails,
        // for example when the file does not exist.
        byte[] bytes;
        if(f != null) try
        {
            var i =   new FileInputStream(f);
               bytes = sBytesFromInputStreamAndClose(i);
        }
        catch(Exception e) { bytes = null; }
        else               { bytes = null;                }
        return(bytes);
    }

    public static byte[] sBytesFromInputStreamAndClose(InputStream i)
    {
        byte[] bytes;
        // try (i) closes the stream on every path, so callers hand over ownership of i; a null i
        // or any read failure gives null.
        if(i != null) try (i)
        {
            var o = new ByteArrayOutputStream();
            /* we need to know how may bytes were read      */
            int bytesRead            ;
            // Bytes are copied in 1024-byte chunks until read returns -1, and each write uses
            // bytesRead, so a short final read adds only the bytes actually read.
            byte[] buffer = new byte[1024];

        /* Read from the stream and fill the buffer         */
            while ((bytesRead = i.read(buffer)) != -1)

        /* Read until the stream signals it's over          */
                o.write(buffer, 0, bytesRead);
                i.close();
                o.close();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
                // everything written.
                bytes      = o.toByteArray();
        }
        catch(Exception e) { bytes = null; }
        else               { bytes = null; }
        return(bytes);
    }

    public static boolean sBytesToFile(byte[] bytes, File file)
    {
        // Returns true only after the whole array was written and flushed; a null file or any
        // error while opening or writing gives false.
        boolean success = false;
        if(file != null) try
        {
            // Missing parent directories are created first so the file can be opened in a new
            // folder. The mkdirs result is ignored; a failure shows up when opening throws.
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            // try-with-resources closes the stream even if the write throws, and an existing file
            // is overwritten from the start.
            try (FileOutputStream w = new FileOutputStream(file)) {
                w.write(bytes);
                w.flush();
            }
            success = true;
        }
        catch(Exception e) { }
        else               { }

        return(success);
    }

    // ========================================================================================
    // CLASS - App/Sandbox Info
    // ========================================================================================

    public static String sSandboxPath()
    {
            // Data directory of the application found by reflection.
            String sandox = sGetApplicationUsingReflection().getApplicationInfo().dataDir;

            return(sandox);
    }

    public static String sCachePath ()
    {
        // Absolute path of the application's cache directory, found the same way.
        return(sGetApplicationUsingReflection().getCacheDir().getAbsolutePath());
    }

    public static boolean sIsGooglePlayServicesAvailable()
    {
        var context = sGetApplicationUsingReflection();
        boolean      result  = false;

        if(context != null)
        {
            var gApi = com.google.android.gms.common.GoogleApiAvailability.getInstance();

            if(gApi != null)
            {
                // Needs a non-null application and GoogleApiAvailability, otherwise the result
                // stays false.
                var status = gApi.isGooglePlayServicesAvailable(context);

                // Any status other than SUCCESS leaves the result false.
                if(status == com.google.android.gms.common.ConnectionResult.SUCCESS)
                    result = true;
            }
        }

        return(result);
    }

    public static void sPostToMainLooper(Runnable r)
    {
        // A Handler on the main looper queues r to run later on the main thread, even when this is
        // called from the main thread; a new Handler is built on each call.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(r);
    }

    public static Application sGetApplicationUsingReflection()
    {
        try
        {
            // Calls the static getInitialApplication of android.app.AppGlobals through reflection,
            // so no Context has to be passed in; any failure gives null.
            return (
                    Application) Class.forName
                                   (
                                           "android.app.AppGlobals")
                                           .getMethod("getInitialApplication")
                                           .invoke(null, (Object[]) null
                                           );
        }
        catch (Exception ignored)
        {
        }
        return null;
    }
}
