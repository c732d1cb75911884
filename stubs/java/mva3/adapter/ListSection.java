// Stand-in for MultiViewAdapter's ListSection (mva3 is not served): a list of items in the adapter, updated by diffing.
package mva3.adapter;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import java.util.ArrayList;
import java.util.List;

import mva3.adapter.util.OnItemClickListener;
import mva3.adapter.util.PayloadProvider;

public class ListSection<M> {
    final List<M> items = new ArrayList<>();
    private final PayloadProvider<M> payloadProvider;
    private OnItemClickListener<M> onItemClickListener;
    MultiViewAdapter adapter;

    public ListSection(PayloadProvider<M> payloadProvider) {
        this.payloadProvider = payloadProvider;
    }

    public int size() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener<M> listener) {
        onItemClickListener = listener;
    }

    void onItemClicked(int position, M item) {
        if (onItemClickListener != null) onItemClickListener.onItemClicked(position, item);
    }

    /** Replaces the items; the adapter hears of the rows inserted, removed, moved and changed. */
    public void set(List<M> newItems) {
        final List<M> oldItems = new ArrayList<>(items);
        items.clear();
        items.addAll(newItems);
        if (adapter == null) return;
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override public int getOldListSize() { return oldItems.size(); }
            @Override public int getNewListSize() { return items.size(); }
            @Override public boolean areItemsTheSame(int o, int n) { return payloadProvider.areItemsTheSame(oldItems.get(o), items.get(n)); }
            @Override public boolean areContentsTheSame(int o, int n) { return payloadProvider.areContentsTheSame(oldItems.get(o), items.get(n)); }
            @Override public Object getChangePayload(int o, int n) { return payloadProvider.getChangePayload(oldItems.get(o), items.get(n)); }
        });
        final int offset = adapter.offsetOf(this);
        result.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override public void onInserted(int position, int count) { adapter.notifyItemRangeInserted(offset + position, count); }
            @Override public void onRemoved(int position, int count) { adapter.notifyItemRangeRemoved(offset + position, count); }
            @Override public void onMoved(int from, int to) { adapter.notifyItemMoved(offset + from, offset + to); }
            @Override public void onChanged(int position, int count, Object payload) { adapter.notifyItemRangeChanged(offset + position, count, payload); }
        });
    }
}
