// Stand-in for MultiViewAdapter's ItemViewHolder (mva3 is not served): a RecyclerView holder that knows its item and section.
package mva3.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder<M> extends RecyclerView.ViewHolder {
    M item;
    ListSection<M> section;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    /** Hands a click on this row to its section's item click listener. */
    protected void onItemClick() {
        if (section != null) section.onItemClicked(getAbsoluteAdapterPosition(), item);
    }
}
