/*
 * The small contract the refresh listener sees, which lets it end the refresh and ask whether one
 * is running.
 */
package com.zenvavia.aiwriter.widget.smartrefresh.api;

/**
 * A layout that can be pulled down to refresh; the listener gets it back so it can end the refresh.
 */
public interface RefreshLayout {
    RefreshLayout finishRefresh();

    boolean isRefreshing();
}
