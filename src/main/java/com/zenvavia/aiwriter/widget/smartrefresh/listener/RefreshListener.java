/*
 * The handler receives the layout itself, so it can call finishRefresh on it once its work is
 * done.
 */
package com.zenvavia.aiwriter.widget.smartrefresh.listener;

import com.zenvavia.aiwriter.widget.smartrefresh.api.RefreshLayout;

/**
 * Called once when the user pulls the list down far enough and lets go.
 */
public interface RefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
