// Stand-in for MultiViewAdapter (mva3 is not served): a RecyclerView adapter over sections, each row shown by the
// first registered item binder that can bind it.
package mva3.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MultiViewAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private final List<ItemBinder> binders = new ArrayList<>();
    private final List<ListSection> sections = new ArrayList<>();
    private int spanCount = 1;

    public void registerItemBinders(ItemBinder... itemBinders) {
        Collections.addAll(binders, itemBinders);
    }

    public void addSection(ListSection section) {
        section.adapter = this;
        sections.add(section);
        notifyDataSetChanged();
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                return binders.get(getItemViewType(position)).getSpanSize(spanCount);
            }
        };
    }

    /** The binders here draw no decorations of their own. */
    public RecyclerView.ItemDecoration getItemDecoration() {
        // mva3's adapter returns a decoration that draws the decorators added to it, while this
        // one draws nothing.
        return new RecyclerView.ItemDecoration() {};
    }

    int offsetOf(ListSection section) {
        int offset = 0;
        for (ListSection s : sections) {
            if (s == section) break;
            offset += s.size();
        }
        return offset;
    }

    private ListSection sectionAt(int position) {
        for (ListSection s : sections) {
            if (position < s.size()) return s;
            position -= s.size();
        }
        throw new IndexOutOfBoundsException();
    }

    private Object itemAt(int position) {
        ListSection s = sectionAt(position);
        return s.items.get(position - offsetOf(s));
    }

    @Override public int getItemCount() {
        int count = 0;
        for (ListSection s : sections) count += s.size();
        return count;
    }

    @Override public int getItemViewType(int position) {
        Object item = itemAt(position);
        for (int i = 0; i < binders.size(); i++)
            if (binders.get(i).canBindData(item)) return i;
        throw new IllegalStateException("No ItemBinder for " + item);
    }

    @NonNull @Override public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return binders.get(viewType).createViewHolder(parent);
    }

    @Override public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.section = sectionAt(position);
        holder.item = itemAt(position);
        binders.get(holder.getItemViewType()).bindViewHolder(holder, holder.item);
    }
}
