/*
 * Binds GameDetailEntry_NameValue items to a row inflated from entry_gamedetail_text, writing
 * fName and fValue into its two text views. Any other item type fails at the cast. Unbinding has
 * nothing to release.
 */
package com.lorririo.retro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

class Presenter_GameDetailEntry_Field extends Presenter
{
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, Object item)
	{
		GameDetailEntry_NameValue entry = (GameDetailEntry_NameValue) item;
		
		TextView tv;
		tv = viewHolder.view.findViewById(R.id.fieldName);
		tv.setText(entry.fName);
		
		tv = viewHolder.view.findViewById(R.id.fieldValue);
		tv.setText(entry.fValue);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// attachToRoot is false because the leanback adapter adds the returned view to the parent
		// itself.
		View v = inflater.inflate(R.layout.entry_gamedetail_text, parent, false);
		return new ViewHolder(v);
	}
	
	@Override
	public void onUnbindViewHolder(ViewHolder viewHolder)
	{
	}

}
