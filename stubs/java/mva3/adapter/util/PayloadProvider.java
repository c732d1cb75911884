// Stand-in for MultiViewAdapter's PayloadProvider (mva3 is not served): the diff rules of a ListSection.
package mva3.adapter.util;

public interface PayloadProvider<M> {
    boolean areItemsTheSame(M oldItem, M newItem);

    boolean areContentsTheSame(M oldItem, M newItem);

    Object getChangePayload(M oldItem, M newItem);
}
