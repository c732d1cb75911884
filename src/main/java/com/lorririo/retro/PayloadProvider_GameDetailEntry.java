/*
 * Tells the list adapter how to diff two lists of game-detail entries. Both checks dispatch on the
 * old item's subtype and return true only when the new item has the same subtype and the compared
 * fields match. Any other pairing, including a subtype not handled here, yields false. The two
 * checks are identical except for saves, where the content check also compares the time string.
 */
package com.lorririo.retro;

import com.lorririo.common.CommonUtils;

import mva3.adapter.util.PayloadProvider;

class PayloadProvider_GameDetailEntry implements PayloadProvider<GameDetailEntry> {

    @Override
    public Object getChangePayload(GameDetailEntry oldItem, GameDetailEntry newItem) {
        // Returning null supplies no partial-change payload, so a row whose contents differ is
        // rebound in full.
        return null;
    }

    @Override
    public boolean areItemsTheSame(GameDetailEntry oldItem, GameDetailEntry newItem) {
        // Line breaks carry no compared fields, so any line break matches any other line break.
        if (oldItem instanceof GameDetailEntry_LineBreak) {
            return (newItem instanceof GameDetailEntry_LineBreak);
        } else if (oldItem instanceof GameDetailEntry_NameValue) {
            if (newItem instanceof GameDetailEntry_NameValue) {
                GameDetailEntry_NameValue oldNameValue = (GameDetailEntry_NameValue) oldItem;
                GameDetailEntry_NameValue newNameValue = (GameDetailEntry_NameValue) newItem;
                // A name-value row is identified by both name and value, so a changed value makes
                // it a different item rather than a changed one.
                return CommonUtils.sSafeEquals(oldNameValue.fName, newNameValue.fName)
                            && CommonUtils.sSafeEquals(oldNameValue.fValue, newNameValue.fValue);
            }
        } else if (oldItem instanceof GameDetailEntry_Rating) {
            if (newItem instanceof GameDetailEntry_Rating) {
                GameDetailEntry_Rating oldRating = (GameDetailEntry_Rating) oldItem;
                GameDetailEntry_Rating newRating = (GameDetailEntry_Rating) newItem;
                // The rating value alone is the identity; two ratings with the same value count as
                // the same item.
                return CommonUtils.sSafeEquals(oldRating.fRating, newRating.fRating);
            }
        } else if (oldItem instanceof GameDetailEntry_Save) {
            if (newItem instanceof GameDetailEntry_Save) {
                GameDetailEntry_Save oldSave = (GameDetailEntry_Save) oldItem;
                GameDetailEntry_Save newSave = (GameDetailEntry_Save) newItem;
                // Saves are identified by game id plus save id: the same game with a different
                // save id is a different row.
                return CommonUtils.sSafeEquals(oldSave.fGameId, newSave.fGameId)
                        && CommonUtils.sSafeEquals(oldSave.fSaveId, newSave.fSaveId);
            }
        }

        // Reached when the subtypes differ or the old item is a subtype not listed above.
        return false;
    }

    @Override
    public boolean areContentsTheSame(GameDetailEntry oldItem, GameDetailEntry newItem) {
        if (oldItem instanceof GameDetailEntry_LineBreak) {
            return (newItem instanceof GameDetailEntry_LineBreak);
        } else if (oldItem instanceof GameDetailEntry_NameValue) {
            if (newItem instanceof GameDetailEntry_NameValue) {
                GameDetailEntry_NameValue oldNameValue = (GameDetailEntry_NameValue) oldItem;
                GameDetailEntry_NameValue newNameValue = (GameDetailEntry_NameValue) newItem;
                return CommonUtils.sSafeEquals(oldNameValue.fName, newNameValue.fName) && CommonUtils.sSafeEquals(oldNameValue.fValue, newNameValue.fValue);
            }
        } else if (oldItem instanceof GameDetailEntry_Rating) {
            if (newItem instanceof GameDetailEntry_Rating) {
                GameDetailEntry_Rating oldRating = (GameDetailEntry_Rating) oldItem;
                GameDetailEntry_Rating newRating = (GameDetailEntry_Rating) newItem;
                return CommonUtils.sSafeEquals(oldRating.fRating, newRating.fRating);
            }
        } else if (oldItem instanceof GameDetailEntry_Save) {
            if (newItem instanceof GameDetailEntry_Save) {
                GameDetailEntry_Save oldSave = (GameDetailEntry_Save) oldItem;
                GameDetailEntry_Save newSave = (GameDetailEntry_Save) newItem;
                // The time string is the only field checked here but not in areItemsTheSame, so a
                // save whose time changed counts as the same item with changed contents.
                return CommonUtils.sSafeEquals(oldSave.fGameId, newSave.fGameId)
                        && CommonUtils.sSafeEquals(oldSave.fSaveId, newSave.fSaveId)
                        && CommonUtils.sSafeEquals(oldSave.fTimeString, newSave.fTimeString);
            }
        }

        return false;
    }
}
