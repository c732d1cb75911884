/*
 * Diffs a mixed list of GameItem rows and Header_Search headers; a pair of different types, or of
 * any other type, is never the same item or the same content.
 */
package com.lorririo.retro;

import com.lorririo.common.CommonUtils;

import mva3.adapter.util.PayloadProvider;

class PayloadProvider_Stuff implements PayloadProvider<Object> {

    @Override
    public Object getChangePayload(Object oldItem, Object newItem) {
        return null;
    }

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof GameItem && newItem instanceof GameItem) {
            GameItem oldGameItem = (GameItem) oldItem;
            GameItem newGameItem = (GameItem) newItem;
            // Game items are matched by mKey; the old item's mKey is dereferenced directly, so it
            // must be non-null.
            return oldGameItem.mKey.equals(newGameItem.mKey);
        }

        if (oldItem instanceof Header_Search && newItem instanceof Header_Search) {
            Header_Search oldHeader = (Header_Search) oldItem;
            Header_Search newHeader = (Header_Search) newItem;

            // A search header's identity is its mGoodness value alone; its text matters only for
            // the content check.
            return oldHeader.mGoodness == newHeader.mGoodness;
        }

        return false;
    }

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof GameItem && newItem instanceof GameItem) {
            GameItem oldGameItem = (GameItem) oldItem;
            GameItem newGameItem = (GameItem) newItem;
            return oldGameItem.isSameContent(newGameItem);
        }

        if (oldItem instanceof Header_Search && newItem instanceof Header_Search) {
            Header_Search oldHeader = (Header_Search) oldItem;
            Header_Search newHeader = (Header_Search) newItem;

            // The same mGoodness with a different mText means the same header with changed text,
            // so the row is rebound rather than replaced.
            return oldHeader.mGoodness == newHeader.mGoodness
                    && CommonUtils.sSafeEquals(oldHeader.mText, newHeader.mText);
        }

        return false;
    }
}
