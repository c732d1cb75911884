/*
 * Builds a five-star RatingBar in code for each row, all sharing the one listener given at
 * construction, and sets its stars from the entry's fRating when a row is bound.
 */
package com.lorririo.retro;

import android.view.ViewGroup;
import android.widget.RatingBar;

import mva3.adapter.ItemViewHolder;

/**
 * Binds the rating entry: a rating bar across the whole grid, whose changes go to the listener
 * given at construction.
 */
class ItemBinder_GameDetailEntry_Rating extends mva3.adapter.ItemBinder<GameDetailEntry_Rating, ItemViewHolder<GameDetailEntry_Rating>> {
    final RatingBar.OnRatingBarChangeListener fListener;

    ItemBinder_GameDetailEntry_Rating(RatingBar.OnRatingBarChangeListener listener) {
        fListener = listener;
    }

    @Override
    public int getSpanSize(int maxSpanSize) {
        return maxSpanSize;
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof GameDetailEntry_Rating;
    }

    @Override
    public ItemViewHolder<GameDetailEntry_Rating> createViewHolder(ViewGroup parent) {
        RatingBar ratingBar = new RatingBar(parent.getContext());
        ratingBar.setNumStars(5);
        ratingBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Set once, at creation rather than on bind. Since setRating also calls the listener, with
        // fromUser false, binding a row reports the bound value to the listener as well.
        ratingBar.setOnRatingBarChangeListener(fListener);
        return new ItemViewHolder<>(ratingBar);
    }

    @Override
    public void bindViewHolder(ItemViewHolder<GameDetailEntry_Rating> holder, GameDetailEntry_Rating entry) {
        ((RatingBar) holder.itemView).setRating(entry.fRating);
    }
}
