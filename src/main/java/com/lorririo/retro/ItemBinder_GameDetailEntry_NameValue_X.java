/*
 * One binder serves one span count: canBindData accepts only entries whose own fSpanCount equals
 * it, so an adapter holding binders for several counts routes each entry to the matching one. The
 * click listener is set once, when the view holder is made, and reads the entry bound last, so a
 * recycled row copies the value it shows now.
 */
package com.lorririo.retro;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mva3.adapter.ItemViewHolder;

/**
 * Binds the name/value entries that span the given number of columns. Tapping an entry that has a
 * clipboard label copies its value to the clipboard.
 */
class ItemBinder_GameDetailEntry_NameValue_X extends mva3.adapter.ItemBinder<GameDetailEntry_NameValue, ItemBinder_GameDetailEntry_NameValue_X.ViewHolder> {
    final int fSpanCount;

    ItemBinder_GameDetailEntry_NameValue_X(int spanCount) {
        fSpanCount = spanCount;
    }

    @Override
    public int getSpanSize(int maxSpanSize) {
        // The span is capped at the grid's width: with fSpanCount 3 on a grid of 2, the entry
        // spans 2.
        return Math.min(fSpanCount, maxSpanSize);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof GameDetailEntry_NameValue && ((GameDetailEntry_NameValue) item).fSpanCount == fSpanCount;
    }

    static class ViewHolder extends ItemViewHolder<GameDetailEntry_NameValue> {
        final TextView fName;
        final TextView fValue;
        GameDetailEntry_NameValue fEntry;

        ViewHolder(View itemView) {
            super(itemView);
            fName = itemView.findViewById(R.id.fieldName);
            fValue = itemView.findViewById(R.id.fieldValue);
            itemView.setOnClickListener(v -> {
                // A row never bound, or an entry without a clipboard label, ignores the tap.
                if (fEntry != null && fEntry.fClipboardLabel != null) {
                    ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText(fEntry.fClipboardLabel, fEntry.fValue));
                }
            });
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, R.layout.entry_gamedetail_text));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, GameDetailEntry_NameValue entry) {
        holder.fEntry = entry;
        holder.fName.setText(entry.fName);
        holder.fValue.setText(entry.fValue);
    }
}
