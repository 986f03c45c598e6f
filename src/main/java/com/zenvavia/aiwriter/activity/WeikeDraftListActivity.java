/*
 * Shows saved drafts in a RecyclerView and keeps the list in step with a view model. Every list
 * the view model publishes goes through updateList. updateList refills the shared draftList, which
 * is the same list the adapter was built on, and then ends any pull-to-refresh in progress.
 * Pull-to-refresh and an event bus message with code 110013 both ask the view model to reload.
 * When a scroll settles at the bottom, it asks for more items. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, so the two calls must stay paired.
 */
package com.zenvavia.aiwriter.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.MessageEvent;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.adapter.WeikeDraftListAdapter;
import com.zenvavia.aiwriter.menu.MenuConnectActionProvider;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.WeikeEntity;
import com.zenvavia.aiwriter.viewmodel.WeikeDraftListViewModel;
import com.zenvavia.aiwriter.widget.smartrefresh.SmartRefreshLayout;
import com.zenvavia.aiwriter.widget.smartrefresh.api.RefreshLayout;
import com.zenvavia.aiwriter.widget.smartrefresh.listener.RefreshListener;
import com.hwangjr.rxbus.RxBus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeikeDraftListActivity extends BaseToolbarActivity {
    private static final String TAG = "WeikeDraftListActivity";
    private MenuConnectActionProvider menuProvider = null;
    private RecyclerView recyclerView = null;
    private SmartRefreshLayout refreshLayout = null;
    private View loadingView = null;
    private View emptyView = null;

    private WeikeDraftListViewModel viewModel;

    List<WeikeEntity> draftList = new ArrayList<>();
    private WeikeDraftListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // content view already in place.
        setContentView(R.layout.weike_activity_draft_list);

        super.onCreate(savedInstanceState);
        recyclerView = findViewById(R.id.list_note);
        refreshLayout = findViewById(R.id.ptrl_container);
        emptyView = findViewById(R.id.empty_view);
        // The refresh listener is attached before the view model exists, but it only reaches
        // viewModel when a refresh happens, which is after onCreate has assigned it.
        initRefreshLayout();

        // ViewModelProviders scopes the view model to this activity, so a configuration change
        // reuses the same instance and its loaded list.
        viewModel = ViewModelProviders.of(this).get(WeikeDraftListViewModel.class);
        viewModel.getWeikeList().observe(this, drafts -> updateList(drafts));
        initRecyclerView();

        EventBus.getDefault().register(this);
    }

    /**
     * An empty list shows the empty view and hides the list, and a non-empty one does the reverse.
     * In both cases draftList is rebuilt and the spinner is stopped.
     */
    private void updateList(List<WeikeEntity> drafts) {
        Log.i(TAG, "weikes = " + drafts);
        if (drafts == null || drafts.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        }
        // draftList is cleared and refilled in place rather than replaced, because the adapter
        // holds this exact list object. Assigning a new list would leave the adapter drawing stale
        // data.
        draftList.clear();
        draftList.addAll(drafts);
        adapter.notifyDataSetChanged();

        // Ends the pull-to-refresh animation after every delivery, including deliveries not caused
        // by a refresh.
        refreshLayout.finishRefresh();
    }

    //收到110013消息时重新加载列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getCode() == 110013) {
            viewModel.loadWeikes();
        }
    }

    private void initRecyclerView() {
        List<WeikeEntity> weikeEntities = RoomAiWriterDatabase.getInstance(this).weikeDao().getWeikes("2");
        if (weikeEntities != null && weikeEntities.size() > 0) {
            Log.i(TAG, "list = " + weikeEntities.size());
        } else {
            Log.i(TAG, "list is null");
        }


        // The adapter receives draftList itself, so later changes made in updateList show up after
        // notifyDataSetChanged.
        adapter = new WeikeDraftListAdapter(this, draftList);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // More items are requested only after a scroll settles at the bottom, not on
                // every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isSlideToBottom(WeikeDraftListActivity.this.recyclerView))	{ //判断是不是滑到底部
                    viewModel.loadMore();
                    Log.d(TAG, "onScrollStateChanged isSlideToBottom ");
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Treats the list as at the bottom when the visible height plus the scrolled offset reaches
     * the total content height. For example, range 2000, extent 800 and offset 1200 give 2000 >=
     * 2000, which is true. A null view returns false.
     */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null)	{
            return false;
        } else {
            return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
        }
    }

    private void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                WeikeDraftListActivity.this.refreshList();
            }
        });
    }

    public void refreshList() {
        viewModel.loadWeikes();
    }

    @Override
    public void onDestroy() {
        if (menuProvider != null) {
            RxBus.get().unregister(menuProvider);
        }
        // Balances the register call in onCreate, so a destroyed activity no longer receives bus
        // messages.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
