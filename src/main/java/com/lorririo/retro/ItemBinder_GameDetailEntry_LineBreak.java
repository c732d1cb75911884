/*
 * Reports the grid's whole span as its size, so it sits in a row of its own, and it shows a bare
 * View with nothing to bind.
 */
package com.lorririo.retro;

import android.view.View;
import android.view.ViewGroup;

import mva3.adapter.ItemViewHolder;

/**
 * Binds line breaks: an empty row across the whole grid, so the next entry starts a new row.
 */
class ItemBinder_GameDetailEntry_LineBreak extends mva3.adapter.ItemBinder<GameDetailEntry_LineBreak, ItemViewHolder<GameDetailEntry_LineBreak>> {

    @Override
    public int getSpanSize(int maxSpanSize) {
        return maxSpanSize;
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof GameDetailEntry_LineBreak;
    }

    @Override
    public ItemViewHolder<GameDetailEntry_LineBreak> createViewHolder(ViewGroup parent) {
        return new ItemViewHolder<>(new View(parent.getContext()));
    }

    @Override
    public void bindViewHolder(ItemViewHolder<GameDetailEntry_LineBreak> holder, GameDetailEntry_LineBreak item) {
    }
}
