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

/**
 * Presenter for MainCard items on the main grid.
 */
class Presenter_Main extends Presenter
{
	Context mContext;
	
	public Presenter_Main(Context context)
	{
		// Wraps the context in MainGridCardTheme so the cards pick up that style.
		ContextThemeWrapper wrappedContext = new ContextThemeWrapper(context, R.style.MainGridCardTheme);
		mContext = wrappedContext;
	}
	
    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item)
    {
        MainCard gameItem = (MainCard) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        cardView.setTitleText(gameItem.mText);
		// Storage art takes precedence. The local drawable is used as the placeholder while it
		// loads. With neither set, the image view is left untouched.
		if (gameItem.mLeanbackArt != null)
		{
			FirebaseStorage storage = FirebaseStorage.getInstance();
			StorageReference fStorageRef = storage.getReference();
			// mLeanbackArt is taken as a path below the storage root.
			StorageReference art = fStorageRef.child(gameItem.mLeanbackArt);
			Glide.with(mContext).load(art).placeholder(gameItem.mDrawable).into(cardView.getMainImageView());
		}
		else if (gameItem.mDrawable != null)
		{
	        cardView.getMainImageView().setImageDrawable(gameItem.mDrawable);
		}
	}

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent)
    {
        ImageCardView cardView = new ImageCardView(mContext);
        cardView.setCardType(ImageCardView.CARD_TYPE_INFO_UNDER);
        cardView.setInfoVisibility(View.VISIBLE);
        cardView.getMainImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(cardView);
    }

    public void onUnbindViewHolder(ViewHolder viewHolder)
    {
    }

}
