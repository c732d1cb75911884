/*
 * Reuses the name/value text layout of the other detail entries, with the fixed name Saved and the
 * entry's time string, already formatted, as its value; its rows have no click action.
 */
package com.lorririo.retro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mva3.adapter.ItemViewHolder;

/**
 * Binds a saved game: when it was saved, across the whole grid.
 */
class ItemBinder_GameDetailEntry_Save extends mva3.adapter.ItemBinder<GameDetailEntry_Save, ItemBinder_GameDetailEntry_Save.ViewHolder> {

    @Override
    public int getSpanSize(int maxSpanSize) {
        // Always the whole row, so each save gets a line to itself.
        return maxSpanSize;
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof GameDetailEntry_Save;
    }

    static class ViewHolder extends ItemViewHolder<GameDetailEntry_Save> {
        final TextView fName;
        final TextView fValue;

        ViewHolder(View itemView) {
            super(itemView);
            fName = itemView.findViewById(R.id.fieldName);
            fValue = itemView.findViewById(R.id.fieldValue);
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, R.layout.entry_gamedetail_text));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, GameDetailEntry_Save entry) {
        holder.fName.setText("Saved");
        // The time string is shown as given; this binder formats nothing.
        holder.fValue.setText(entry.fTimeString);
    }
}
