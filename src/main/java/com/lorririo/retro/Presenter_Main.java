/*
 * Shows MainCard items as image cards styled by MainGridCardTheme, with the info area under the
 * image. When mLeanbackArt is set, it is used as a path in the default Firebase Storage bucket and
 * loaded with Glide, with mDrawable shown meanwhile. Otherwise mDrawable is set directly, and with
 * neither the image view is left unchanged.
 */
package com.lorririo.retro;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

class Presenter_Main extends Presenter
{
	Context mContext;
	
	public Presenter_Main(Context context)
	{
		mContext = new ContextThemeWrapper(context, R.style.MainGridCardTheme);
	}
	
    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item)
    {
        MainCard card = (MainCard) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        cardView.setTitleText(card.mText);
		if (card.mLeanbackArt != null)
		{
			FirebaseStorage storage = FirebaseStorage.getInstance();
			StorageReference storageRef = storage.getReference();
			StorageReference art = storageRef.child(card.mLeanbackArt);
			Glide.with(mContext).load(art).placeholder(card.mDrawable).into(cardView.getMainImageView());
		}
		else if (card.mDrawable != null)
		{
	        cardView.getMainImageView().setImageDrawable(card.mDrawable);
		}
	}

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent)
    {
        ImageCardView cardView = new ImageCardView(mContext);
        // Together with the visible info area, this places the title below the image.
        cardView.setCardType(ImageCardView.CARD_TYPE_INFO_UNDER);
        cardView.setInfoVisibility(View.VISIBLE);
        cardView.getMainImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(cardView);
    }

    public void onUnbindViewHolder(ViewHolder viewHolder)
    {
    }

}
