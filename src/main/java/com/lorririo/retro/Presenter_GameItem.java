/*
 * Shows GameItem objects as leanback image cards with a title, art, platform badge, rating and
 * last-played text. onCreateViewHolder adds a rating bar to the card's info area and returns it in
 * ViewHolder_RB. onBindViewHolder depends on that when it casts the holder.
 */
package com.lorririo.retro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

class Presenter_GameItem extends Presenter
{
	Context mContext;
	
	public Presenter_GameItem(Context context, int cardThemeResId)
	{
		// Cards built with mContext take cardThemeResId as their theme.
		mContext = new ContextThemeWrapper(context, cardThemeResId);
	}
	
    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item)
    {
        GameItem gameItem = (GameItem) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        cardView.setTitleText(gameItem.mTitle);
        // A recycled card may still show the previous item's badge, so the badge is cleared before
        // the art loads. afterGlide sets the new badge once sSetDrawableForList calls it.
        cardView.setBadgeImage(null);
        
        // Hook to pull in things needed for list appearances, which is different.
        Drawable platformDrawable = Utils_GameStuff.sGetIconDrawableFromPlatform(cardView.getContext(), gameItem.mPlatform);
        Runnable afterGlide = () ->
        {
        	cardView.setBadgeImage(platformDrawable);
        };
        Utils_GameStuff.sSetDrawableForList(cardView.getMainImageView(), gameItem, afterGlide);

        ViewHolder_RB vh = (ViewHolder_RB) viewHolder;
        RatingBar ratingBar = vh.mRatingBar;
        if (gameItem.mRating == null)
        {
        	// INVISIBLE rather than GONE keeps the bar's space, so cards with and without a rating
        	// keep the same layout.
        	ratingBar.setVisibility(View.INVISIBLE);
        }
        else
        {
        	ratingBar.setVisibility(View.VISIBLE);
        	ratingBar.setRating(gameItem.mRating.floatValue());
        }
        
        String summary = Utils_GameStuff.sGetLastPlayedString(gameItem);
        if (summary == null)
        	summary = "";
        cardView.setContentText(summary);
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent)
    {
        ImageCardView cardView = new ImageCardView(mContext);
        cardView.getMainImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        ViewGroup childViewGroup = cardView.findViewById(R.id.info_field);
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Attached directly into info_field, which the card's own layout provides; the
        // R.id.ratingBar lookup then finds the inflated bar.
        layoutInflater.inflate(R.layout.gamelist_card_ratingbar, childViewGroup, true);
        RatingBar ratingBar = cardView.findViewById(R.id.ratingBar);
        return new ViewHolder_RB(cardView, ratingBar);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder)
    {
    }
    
    static class ViewHolder_RB extends ViewHolder
    {
    	RatingBar mRatingBar;
    	
    	ViewHolder_RB(ImageCardView cardView, RatingBar ratingBar)
    	{
    		super(cardView);
    		mRatingBar = ratingBar;
    	}
    }

}
