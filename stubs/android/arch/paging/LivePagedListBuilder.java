// Stands for android.arch.paging's LivePagedListBuilder (paging 1.0, not served): a LiveData of PagedLists that builds a new list from the factory's data source whenever the old one is invalidated.
package android.arch.paging;

import android.arch.lifecycle.LiveData;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class LivePagedListBuilder<Key, Value> {
    private final DataSource.Factory<Key, Value> factory;
    private final int pageSize;
    private PagedList.BoundaryCallback<Value> boundaryCallback;
    private Executor fetchExecutor;

    public LivePagedListBuilder(DataSource.Factory<Key, Value> factory, int pageSize) {
        this.factory = factory;
        this.pageSize = pageSize;
    }

    public LivePagedListBuilder(DataSource.Factory<Key, Value> factory, PagedList.Config config) {
        // Only pageSize is kept from the Config; the library passes the whole Config on, so the
        // load-size hint and placeholder setting are dropped here.
        this(factory, config.pageSize);
    }

    /** With a fetch executor, each list is built (and its first page loaded) there, then posted. */
    public LivePagedListBuilder<Key, Value> setFetchExecutor(Executor fetchExecutor) {
        this.fetchExecutor = fetchExecutor;
        return this;
    }

    public LivePagedListBuilder<Key, Value> setBoundaryCallback(PagedList.BoundaryCallback<Value> boundaryCallback) {
        this.boundaryCallback = boundaryCallback;
        return this;
    }

    /** Lists are built on the main thread while the LiveData is active: the first, and a new one after each invalidation. */
    public LiveData<PagedList<Value>> build() {
        return new LiveData<PagedList<Value>>() {
            private final Handler main = new Handler(Looper.getMainLooper());
            private DataSource<Key, Value> current;
            private final DataSource.InvalidatedCallback invalidated = () -> main.post(() -> {
                if (hasActiveObservers()) load();
            });

            @Override
            protected void onActive() {
                if (current == null || current.isInvalid()) load();
            }

            private void load() {
                if (current != null) current.removeInvalidatedCallback(invalidated);
                current = factory.create();
                current.addInvalidatedCallback(invalidated);
                // With no fetch executor, the list is built synchronously on the main thread here,
                // whereas the library defaults to a background executor.
                if (fetchExecutor == null) {
                    setValue(new PagedList<>(current, pageSize, boundaryCallback));
                    return;
                }
                final DataSource<Key, Value> source = current;
                fetchExecutor.execute(() -> postValue(new PagedList<>(source, pageSize, boundaryCallback)));
            }
        };
    }
}
