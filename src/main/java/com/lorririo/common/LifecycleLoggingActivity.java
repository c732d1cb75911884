/*
 * Activity base class that writes a verbose log line under the tag STATE for each lifecycle step
 * it overrides, naming the runtime subclass, and then defers to the superclass. It also maps the
 * Escape key to the back action: the press is tracked on key down and turned into onBackPressed on
 * key up. finishTheApp goes through finish, so it logs two lines.
 */
package com.lorririo.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

// ========================================================================================
// CLASS DEFINITION
// ========================================================================================

public class LifecycleLoggingActivity extends androidx.appcompat.app.AppCompatActivity
{
    // ========================================================================================
    // OBJECT - Lifecycle Overrides
    // ========================================================================================

    @Override public void finish()                      {   pLogIt("finish"        );       super.finish()                      ;   }
    /**
     * Calls finish rather than super.finish, so the logging override, and any subclass override of
     * finish, also runs.
     */
    protected void finishTheApp()                       {   pLogIt("finishTheApp"  );                finish()                   ;   }
    @Override protected void onCreate(Bundle b)         {   pLogIt("onCreate"      );       super.onCreate(b)                 ;   }
    @Override protected void onDestroy()                {   pLogIt("onDestroy"     );       super.onDestroy()                 ;   }

    @Override public boolean onKeyDown(int c,KeyEvent e)
    {
        /* Escape is tracked here and handled as back on key up */
        if(c == KeyEvent.KEYCODE_ESCAPE)
        {
            // startTracking is what makes isTracking true on the matching key up, and returning
            // true consumes the press so the superclass never sees it.
            e.startTracking();
            return(true);
        }

        return(super.onKeyDown(c,e));
    }

    @Override public boolean onKeyUp(int c,KeyEvent e)
    {
        // Only an Escape whose key down was tracked here and not canceled acts as back. A key up
        // without that tracked down falls through to the superclass.
        if(c == KeyEvent.KEYCODE_ESCAPE && e.isTracking() && !e.isCanceled())
        {
            onBackPressed();
            return(true);
        }

        return(super.onKeyUp(c,e));
    }

    @Override protected void onNewIntent(Intent i       ) {   pLogIt("onNewIntent" );       super.onNewIntent(i)              ;   }
    @Override protected void onPause()                  {   pLogIt("onPause"       );       super.onPause()                   ;   }
    @Override protected void onRestart()                {   pLogIt("onRestart"     );       super.onRestart()                 ;   }
    @Override protected void onResume()                 {   pLogIt("onResume"      );       super.onResume()                  ;   }
    @Override protected void onStart()                  {   pLogIt("onStart"       );       super.onStart()                   ;   }
    @Override protected void onStop()                   {   pLogIt("onStop"        );       super.onStop()                    ;   }

    // ========================================================================================
    // OBJECT - Logging
    // ========================================================================================
    
    String pGetClassName() { return(getClass().getSimpleName()); }
    /**
     * Uses the runtime subclass's simple name, so a subclass named Foo logs "Foo onResume".
     */
    void pLogIt(String msg) { Log.v("STATE",pGetClassName() + " " + msg); }
}
