// Stands for android.arch.paging's PagedList (paging 1.0, not served): a list that loads a positional or item-keyed data source page by page and reports its edges to a BoundaryCallback.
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

    /** Page size, initial load size and placeholders of a list, as LivePagedListBuilder takes them. */
    public static class Config {
        public final int pageSize;
        public final int initialLoadSizeHint;
        public final boolean enablePlaceholders;

        Config(int pageSize, int initialLoadSizeHint, boolean enablePlaceholders) {
            this.pageSize = pageSize;
            this.initialLoadSizeHint = initialLoadSizeHint;
            this.enablePlaceholders = enablePlaceholders;
        }

        public static final class Builder {
            private int pageSize;
            private int initialLoadSizeHint;
            private boolean enablePlaceholders = true;

            public Builder setPageSize(int pageSize) {
                this.pageSize = pageSize;
                return this;
            }

            public Builder setInitialLoadSizeHint(int initialLoadSizeHint) {
                this.initialLoadSizeHint = initialLoadSizeHint;
                return this;
            }

            public Builder setEnablePlaceholders(boolean enablePlaceholders) {
                this.enablePlaceholders = enablePlaceholders;
                return this;
            }

            /**
             * Unlike the library's builder, this stub does not reject a page size below 1; a page
             * size of 0 gives an initial load size of 0.
             */
            public Config build() {
                return new Config(pageSize, initialLoadSizeHint > 0 ? initialLoadSizeHint : pageSize * 3,
                        enablePlaceholders);
            }
        }
    }

    private final DataSource<?, T> dataSource;
    private final int pageSize;
    private final BoundaryCallback<T> boundaryCallback;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<T> items = new ArrayList<>();
    private final List<WeakReference<Callback>> callbacks = new ArrayList<>();
    private int totalCount;
    private boolean endReported;

    PagedList(DataSource<?, T> dataSource, int pageSize, BoundaryCallback<T> boundaryCallback) {
        this.dataSource = dataSource;
        this.pageSize = pageSize;
        this.boundaryCallback = boundaryCallback;
        // The positional initial load always asks for three pages without placeholders, ignoring
        // the Config's hint and placeholder setting, which the library uses.
        if (dataSource instanceof ItemKeyedDataSource) {
            loadKeyedInitial((ItemKeyedDataSource<Object, T>) dataSource);
        } else ((PositionalDataSource<T>) dataSource).loadInitial(new PositionalDataSource.LoadInitialParams(0, pageSize * 3, pageSize, false),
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

    /** Loads the next page when index comes within a page of the loaded end. */
    public void loadAround(int index) {
        // Loads only past the end: unlike the library, this stub never calls loadBefore and uses
        // no prefetch distance, and without placeholders size() counts only the items loaded so
        // far.
        if (index < items.size() - pageSize) return;
        if (dataSource instanceof ItemKeyedDataSource) {
            loadKeyedAfter((ItemKeyedDataSource<Object, T>) dataSource);
        } else if (items.size() < totalCount && !dataSource.isInvalid()) {
            final int start = items.size();
            ((PositionalDataSource<T>) dataSource).loadRange(new PositionalDataSource.LoadRangeParams(start, pageSize),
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

    /** An item-keyed source loads its first page here, on the calling thread or later on the main one. */
    private void loadKeyedInitial(ItemKeyedDataSource<Object, T> source) {
        totalCount = Integer.MAX_VALUE;
        // The item-keyed first load asks for one page with no initial key, where the library asks
        // for the Config's initial load size.
        source.loadInitial(new ItemKeyedDataSource.LoadInitialParams<>(null, pageSize, false),
                new ItemKeyedDataSource.LoadInitialCallback<T>() {
                    @Override
                    public void onResult(List<T> data, int position, int count) {
                        onResult(data);
                    }

                    @Override
                    public void onResult(List<T> data) {
                        appendKeyed(data);
                    }
                });
    }

    private boolean keyedLoading;

    /** Asks an item-keyed source for the page after the last loaded item, one request at a time. */
    private void loadKeyedAfter(ItemKeyedDataSource<Object, T> source) {
        if (keyedLoading || items.isEmpty() || items.size() >= totalCount || source.isInvalid()) return;
        keyedLoading = true;
        source.loadAfter(new ItemKeyedDataSource.LoadParams<>(source.getKey(items.get(items.size() - 1)), pageSize),
                new ItemKeyedDataSource.LoadCallback<T>() {
                    @Override
                    public void onResult(List<T> data) {
                        keyedLoading = false;
                        appendKeyed(data);
                    }
                });
    }

    /** An empty page ends an item-keyed list. */
    private void appendKeyed(final List<T> data) {
        main.post(() -> {
            if (data.isEmpty()) {
                totalCount = items.size();
                return;
            }
            int start = items.size();
            items.addAll(data);
            dispatchInserted(start, data.size());
        });
    }

    private void reportEnd() {
        if (boundaryCallback == null || endReported || items.isEmpty()) return;
        endReported = true;
        final T last = items.get(items.size() - 1);
        main.post(() -> boundaryCallback.onItemAtEndLoaded(last));
    }

    /**
     * previousSnapshot is ignored here; the library compares it with the current items and reports
     * the difference to the new callback.
     */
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
