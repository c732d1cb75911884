/*
 * AppCompatTextView that reports itself as selected at all times, so marquee text can scroll
 * without focus.
 */
package com.lorririo.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// ========================================================================================
// CLASS DEFINITION
// ========================================================================================

public class TextView_Marquee extends AppCompatTextView
{
    // ========================================================================================
    // OBJECT - Init
    // ========================================================================================

    public TextView_Marquee(Context context, AttributeSet attrs) { super(context, attrs); }
    /**
     * Returning true unconditionally overrides setSelected, so TextView always treats the view as
     * selected, the condition it checks before running a marquee.
     */
    @Override public boolean isSelected() { return(true); }
}
