/*
 * Card data with a launch Intent, a title and either a Drawable or a leanback art string, plus a
 * DiffCallback for Leanback adapters. The callback treats cards with equal titles as the same item
 * and compares title and art string to decide whether a card must be rebound.
 */
package com.lorririo.retro;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.leanback.widget.DiffCallback;

import com.lorririo.common.CommonUtils;

class MainCard {
    final Intent mIntent;
    final String mText;
    final Drawable mDrawable;
    /**
     * Art given as a string; this or mDrawable must be non-null.
     */
    final String mLeanbackArt;

    MainCard(Intent i, String t, Drawable d) {
        this(i, t, d, null);
    }

    MainCard(Intent i, String t, String la) {
        this(i, t, null, la);
    }

    /**
     * The asserts require an intent, a title and at least one image source; both image sources may
     * be set.
     */
    MainCard(Intent i, String t, Drawable d, String la) {
        CommonUtils.sAssert(i != null);
        CommonUtils.sAssert(t != null);
        CommonUtils.sAssert(d != null || la != null);
        mIntent = i;
        mText = t;
        mDrawable = d;
        mLeanbackArt = la;
    }

    public static DiffCallback<MainCard> sDiffCallback() {
        return new DiffCallback<MainCard>() {
            @Override
            public boolean areItemsTheSame(MainCard oldItem, MainCard newItem) {
                // The title acts as identity, so two cards with the same title are treated as one
                // item that moved or changed.
                return oldItem.mText.equals(newItem.mText);
            }

            @Override
            public boolean areContentsTheSame(MainCard oldItem, MainCard newItem) {
                return oldItem.isSameContent(newItem);
            }

            @Override
            public Object getChangePayload(MainCard oldItem, MainCard newItem) {
                // With no payload, a changed card is rebound in full.
                return null;
            }
        };
    }

    /**
     * The intent and drawable are not compared, so a card that differs only in them counts as
     * unchanged and is not rebound.
     */
    public boolean isSameContent(MainCard w) {
        if (this == w) {
            return true;
        }
        return mText.equals(w.mText)
                && CommonUtils.sSafeEquals(mLeanbackArt, w.mLeanbackArt);
    }
}
