// Stands for android.arch.paging's PagedListAdapter (paging 1.0, not served): a RecyclerView adapter over the current PagedList, diffing each new list against the old one on the main thread.
package android.arch.paging;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * DiffUtil runs here on the caller's thread, and the adapter is updated before submitList returns,
 * unlike paging's PagedListAdapter, which computes the diff on a background executor and
 * dispatches it later.
 */
public abstract class PagedListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final DiffUtil.ItemCallback<T> diffCallback;
    private PagedList<T> list;

    private final PagedList.Callback listCallback = new PagedList.Callback() {
        @Override
        public void onChanged(int position, int count) {
            notifyItemRangeChanged(position, count);
        }

        @Override
        public void onInserted(int position, int count) {
            notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            notifyItemRangeRemoved(position, count);
        }
    };

    protected PagedListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        this.diffCallback = diffCallback;
    }

    public void submitList(PagedList<T> pagedList) {
        if (pagedList == list) return;
        final List<T> before = list == null ? Collections.<T>emptyList() : list.snapshot();
        final List<T> after = pagedList == null ? Collections.<T>emptyList() : pagedList.snapshot();
        if (list != null) list.removeWeakCallback(listCallback);
        list = pagedList;
        if (list != null) list.addWeakCallback(after, listCallback);
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return before.size();
            }

            @Override
            public int getNewListSize() {
                return after.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPos, int newPos) {
                return diffCallback.areItemsTheSame(before.get(oldPos), after.get(newPos));
            }

            @Override
            public boolean areContentsTheSame(int oldPos, int newPos) {
                return diffCallback.areContentsTheSame(before.get(oldPos), after.get(newPos));
            }

            @Override
            public Object getChangePayload(int oldPos, int newPos) {
                return diffCallback.getChangePayload(before.get(oldPos), after.get(newPos));
            }
        }).dispatchUpdatesTo(this);
    }

    /** The item at position; asks the list to load more when position nears its loaded end. */
    protected T getItem(int position) {
        if (list == null) return null;
        list.loadAround(position);
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
