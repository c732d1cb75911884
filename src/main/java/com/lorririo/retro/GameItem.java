/*
 * Holds a game's fields as public data and tells leanback lists how items compare. The
 * DiffCallback treats two items as one game when their keys are equal. It treats them as unchanged
 * only when isSameContent finds every field equal, the rating and play times included, so a new
 * rating or a new play makes the row rebind. areItemsTheSame calls equals on the old key, so every
 * listed item needs a non-null mKey.
 */
package com.lorririo.retro;

import androidx.leanback.widget.DiffCallback;

import com.lorririo.common.CommonUtils;

/**
 * A game as the engine describes it. The engine fills the fields; GameList adds the user's rating
 * and play times.
 */
public class GameItem {
    public String mKey;
    public String mTitle;
    public String mPlatform;
    public String mDeveloper;
    public String mPublisher;
    public String mPosterHash;
    public boolean mIsPremium;
    /**
     * Above 0.0 for a recommended game.
     */
    public double mRecommended;
    public Number mRating;
    public Double mDurationPlayed;
    public Double mLatestPlay;

    public String getGameId() {
        return mKey;
    }

    public String getPosterHash() {
        return mPosterHash;
    }

    public boolean showIsPremium() {
        return mIsPremium;
    }

    /**
     * A new callback on each call; it keeps no state.
     */
    public static DiffCallback<GameItem> sDiffCallback() {
        return new DiffCallback<GameItem>() {
            @Override
            public boolean areItemsTheSame(GameItem oldItem, GameItem newItem) {
                return oldItem.mKey.equals(newItem.mKey);
            }

            @Override
            public boolean areContentsTheSame(GameItem oldItem, GameItem newItem) {
                return oldItem.isSameContent(newItem);
            }
        };
    }

    public boolean isSameContent(GameItem g) {
        if (this == g) {
            return true;
        }
        // mIsPremium and mRecommended are primitives compared with ==; the strings and boxed
        // numbers go through sSafeEquals.
        return CommonUtils.sSafeEquals(mKey, g.mKey)
                && CommonUtils.sSafeEquals(mTitle, g.mTitle)
                && CommonUtils.sSafeEquals(mPlatform, g.mPlatform)
                && CommonUtils.sSafeEquals(mDeveloper, g.mDeveloper)
                && CommonUtils.sSafeEquals(mPublisher, g.mPublisher)
                && CommonUtils.sSafeEquals(mPosterHash, g.mPosterHash)
                && mIsPremium == g.mIsPremium
                && mRecommended == g.mRecommended
                && CommonUtils.sSafeEquals(mRating, g.mRating)
                && CommonUtils.sSafeEquals(mDurationPlayed, g.mDurationPlayed)
                && CommonUtils.sSafeEquals(mLatestPlay, g.mLatestPlay);
    }
}
