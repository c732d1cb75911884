/*
 * Binds Header_Search entries to a header view that shows their text across the full width of the
 * grid.
 */
package com.lorririo.retro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mva3.adapter.ItemViewHolder;

class ItemBinder_Header_Search extends mva3.adapter.ItemBinder<Header_Search, ItemBinder_Header_Search.ViewHolder> {
    private final String TAG = "ItemBinder_Header_Search";

    @Override
    public int getSpanSize(int maxSpanSize) {
        // Taking every span puts the header on a row of its own in a grid layout.
        return maxSpanSize;
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof Header_Search;
    }

    static class ViewHolder extends ItemViewHolder<Header_Search> {

        private TextView mHeader;

        ViewHolder(View itemView) {
            super(itemView);
            mHeader = itemView.findViewById(R.id.tv_header);
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, R.layout.item_header_decorated));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, Header_Search header) {
        holder.mHeader.setText(header.mText);
    }
}
