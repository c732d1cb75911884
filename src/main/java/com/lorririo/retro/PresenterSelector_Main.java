/*
 * Returns a new Presenter_Main for each MainCard item and null for any other item type.
 */
package com.lorririo.retro;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

class PresenterSelector_Main extends PresenterSelector
{
	Context mContext;
	
	public PresenterSelector_Main(Context  context)
	{
		mContext = context;
	}
	
	@Override
	public Presenter getPresenter(Object object)
	{
		if (object instanceof MainCard)
			return new Presenter_Main(mContext);

		return null;
	}
}
