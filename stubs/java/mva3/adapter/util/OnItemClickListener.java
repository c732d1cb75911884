// Stand-in for MultiViewAdapter's OnItemClickListener (mva3 is not served): hears clicks on a section's items.
package mva3.adapter.util;

public interface OnItemClickListener<M> {
    void onItemClicked(int position, M item);
}
