package com.lorririo.retro;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view whose top compound padding is increased by the ExtraPadding dimension, moving the text
 * down.
 */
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
		// Index 0 is the first attribute in the ExtraPadding styleable. If it is not set the
		// default is 0, which means no shift.
		float f = typedArray.getDimension(0, 0);
		typedArray.recycle();
		mShift = f;
	}
	
	public int getCompoundPaddingTop()
	{
		int supPad = super.getCompoundPaddingTop();
		
		// The cast truncates toward zero, so a shift of 2.7px adds 2.
		int shift = (int)mShift;
		return supPad + shift;
	}
	
}
