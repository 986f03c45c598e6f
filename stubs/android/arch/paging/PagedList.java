// Stands for android.arch.paging's PagedList (paging 1.0, not served): a list that loads a positional data source page by page on the main thread and reports its edges to a BoundaryCallback.
package android.arch.paging;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class PagedList<T> extends AbstractList<T> {

    /** Told about the list's edges so that more data can be fetched into the data source. */
    public abstract static class BoundaryCallback<T> {
        public void onZeroItemsLoaded() {
        }

        public void onItemAtFrontLoaded(T itemAtFront) {
        }

        public void onItemAtEndLoaded(T itemAtEnd) {
        }
    }

    /** Told when loaded items are added to the list. */
    public abstract static class Callback {
        public abstract void onChanged(int position, int count);

        public abstract void onInserted(int position, int count);

        public abstract void onRemoved(int position, int count);
    }

    private final PositionalDataSource<T> dataSource;
    private final int pageSize;
    private final BoundaryCallback<T> boundaryCallback;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<T> items = new ArrayList<>();
    private final List<WeakReference<Callback>> callbacks = new ArrayList<>();
    private int totalCount;
    private boolean endReported;

    PagedList(DataSource<?, T> dataSource, int pageSize, BoundaryCallback<T> boundaryCallback) {
        this.dataSource = (PositionalDataSource<T>) dataSource;
        this.pageSize = pageSize;
        this.boundaryCallback = boundaryCallback;
        this.dataSource.loadInitial(new PositionalDataSource.LoadInitialParams(0, pageSize * 3, pageSize, false),
                new PositionalDataSource.LoadInitialCallback<T>() {
                    @Override
                    public void onResult(List<T> data, int position, int count) {
                        items.addAll(data);
                        totalCount = count;
                    }

                    @Override
                    public void onResult(List<T> data, int position) {
                        items.addAll(data);
                        totalCount = data.isEmpty() ? 0 : Integer.MAX_VALUE;
                    }
                });
        if (boundaryCallback != null) {
            main.post(() -> {
                if (items.isEmpty()) {
                    boundaryCallback.onZeroItemsLoaded();
                } else {
                    boundaryCallback.onItemAtFrontLoaded(items.get(0));
                    if (items.size() >= totalCount) reportEnd();
                }
            });
        }
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public DataSource<?, T> getDataSource() {
        return dataSource;
    }

    /** Loads the next page when index comes within a page of the loaded end. */
    public void loadAround(int index) {
        if (index < items.size() - pageSize) return;
        if (items.size() < totalCount && !dataSource.isInvalid()) {
            final int start = items.size();
            dataSource.loadRange(new PositionalDataSource.LoadRangeParams(start, pageSize),
                    new PositionalDataSource.LoadRangeCallback<T>() {
                        @Override
                        public void onResult(List<T> data) {
                            if (data.isEmpty()) {
                                totalCount = start;
                                return;
                            }
                            items.addAll(data);
                            main.post(() -> dispatchInserted(start, data.size()));
                        }
                    });
        }
        if (items.size() >= totalCount) reportEnd();
    }

    private void reportEnd() {
        if (boundaryCallback == null || endReported || items.isEmpty()) return;
        endReported = true;
        final T last = items.get(items.size() - 1);
        main.post(() -> boundaryCallback.onItemAtEndLoaded(last));
    }

    public void addWeakCallback(List<T> previousSnapshot, Callback callback) {
        callbacks.add(new WeakReference<>(callback));
    }

    public void removeWeakCallback(Callback callback) {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            Callback c = callbacks.get(i).get();
            if (c == null || c == callback) callbacks.remove(i);
        }
    }

    /** The items loaded so far, as an unchanging copy. */
    public List<T> snapshot() {
        return new ArrayList<>(items);
    }

    private void dispatchInserted(int position, int count) {
        for (WeakReference<Callback> ref : new ArrayList<>(callbacks)) {
            Callback c = ref.get();
            if (c != null) c.onInserted(position, count);
        }
    }
}
