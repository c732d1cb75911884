/*
 * A text view whose top compound padding grows by the extraPadding styled dimension, pushing its
 * text down. Only the attribute-set constructor reads that value, so views made in code keep a
 * shift of 0.
 */
package com.lorririo.retro;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextView_ExtraPadding extends AppCompatTextView
{
	private float mShift = 0.0f;
	
	public TextView_ExtraPadding(Context context)
	{
		super(context);
	}
	
	public TextView_ExtraPadding(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExtraPadding);
		// If extraPadding is not set the default is 0, which means no shift.
		mShift = typedArray.getDimension(R.styleable.ExtraPadding_extraPadding, 0);
		typedArray.recycle();
	}
	
	public int getCompoundPaddingTop()
	{
		// getDimension gives pixels as a float and the cast truncates it, so a value of 3.7 adds 3
		// pixels.
		return super.getCompoundPaddingTop() + (int)mShift;
	}
	
}
