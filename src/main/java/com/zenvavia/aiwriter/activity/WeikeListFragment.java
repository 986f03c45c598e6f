/*
 * Shows the user's weike list in a RecyclerView fed by WeikeListViewModel's LiveData, with
 * pull-to-refresh and load-more when the list reaches its bottom. onCreateView wires the views and
 * listeners, observes the ViewModel, may show a one-time guide dialog, registers for push messages
 * and joins EventBus. Every list update goes through updateWeikes, which refills the shared weikes
 * list in place, switches between the empty view and the list, and ends the refresh animation. A
 * pull, a MessageEvent with code 110012 and an idle scroll at the bottom all ask the ViewModel for
 * data, and results come back only through the observer.
 */
package com.zenvavia.aiwriter.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zenvavia.aiwriter.AppPrefs;
import com.zenvavia.aiwriter.MessageEvent;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.adapter.WeikeClassListAdapter;
import com.zenvavia.aiwriter.menu.MenuConnectActionProvider;
import com.zenvavia.aiwriter.pen.activity.ConnectPenActivity;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.WeikeEntity;
import com.zenvavia.aiwriter.user.setting.WeikeHelpActivity;
import com.zenvavia.aiwriter.viewmodel.WeikeListViewModel;
import com.zenvavia.aiwriter.widget.smartrefresh.SmartRefreshLayout;
import com.zenvavia.aiwriter.widget.smartrefresh.api.RefreshLayout;
import com.zenvavia.aiwriter.widget.smartrefresh.listener.RefreshListener;
import com.hwangjr.rxbus.RxBus;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeikeListFragment extends Fragment {
    /**
     * Set in onCreateOptionsMenu and null until then; onDestroyOptionsMenu checks it before
     * unregistering from RxBus.
     */
    private MenuConnectActionProvider connectActionProvider = null;
    private WeikeClassListAdapter adapter;
    private RecyclerView weikeListView = null;
    private  SmartRefreshLayout refreshLayout = null;
    private Toolbar toolbar = null;
    private View searchView = null;
    private View emptyView = null;
    private WeikeListViewModel viewModel;
    /**
     * The list object handed to the adapter in initWeikeList; updateWeikes changes its contents in
     * place and never reassigns this field.
     */
    List<WeikeEntity> weikes = new ArrayList<>();
    /**
     * Puts the title into the fragment's arguments under the key "agrs1", which the framework
     * keeps when it recreates the fragment.
     */
    public static WeikeListFragment newInstance(String title){
        WeikeListFragment fragment = new WeikeListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("agrs1", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.weike_activity_note_list, container, false);

        AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
        weikeListView = root.findViewById(R.id.list_note);
        refreshLayout = root.findViewById(R.id.ptrl_container);
        toolbar = root.findViewById(R.id.toolbar);
        searchView = root.findViewById(R.id.search_view);
        emptyView = root.findViewById(R.id.empty_view);
        // Makes the layout's toolbar the activity's action bar; the getSupportActionBar call below
        // and the menu built in onCreateOptionsMenu both depend on it.
        appCompatActivity.setSupportActionBar(toolbar);
        setHasOptionsMenu(true); //在fragment中启用了OptionsMenu
        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The refresh listener reads viewModel only when a pull happens, so assigning the field a
        // few lines later is early enough.
        initListeners();

        viewModel = ViewModelProviders.of(this).get(WeikeListViewModel.class);
        // LiveData delivers values only once the fragment is started, which is after
        // initWeikeList below has created the adapter that updateWeikes uses.
        viewModel.getWeikeList().observe(this,weikeList -> updateWeikes(weikeList) );
        // Runs on every view creation but returns at once after the guide has been shown one time.
        showNewUserGuide();
        initWeikeList();


        XGPushConfig.enableDebug(getContext(), true);
        Log.d("TPush","zhangsan---------------------------getContext() = " + getContext());
        Log.d("TPush","zhangsan---------------------------getApplicationContext() = " + getContext().getApplicationContext());
        // Registers the device with XGPushManager; success and failure are only logged, so a
        // failed registration does not stop the list from loading.
        XGPushManager.registerPush(getContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "zhangsan---------------------------注册成功，设备token为：" + data);
            }
            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "zhangsan---------------------------注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
        // Registers again with the application context and the string "XINGE", then the same
        // string is set as a tag through the fragment's context.
        XGPushManager.registerPush(getContext().getApplicationContext(), "XINGE");
        XGPushManager.setTag(getContext(), "XINGE");

        // The matching unregister is in onDestroy(). Without it, events would keep reaching a fragment
        // that no longer exists.
        EventBus.getDefault().register(this);
        return root;
    }



    /**
     * Called by the LiveData observer with each new list. An empty list shows emptyView and hides
     * the RecyclerView, one or more entries do the reverse; then the shared list is refilled, the
     * adapter redrawn and the refresh indicator stopped.
     */
    private void updateWeikes(List<WeikeEntity> weikeList) {
        Log.i("WeikeListFragment", "weikes = " + weikeList);
        if (weikeList != null && weikeList.size() >= 1) {
            emptyView.setVisibility(View.GONE);
            weikeListView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            weikeListView.setVisibility(View.GONE);
        }
        // Clearing first makes the new list replace the old one instead of appending: an update of
        // 3 entries after 10 leaves exactly 3.
        weikes.clear();
        weikes.addAll(weikeList);
        adapter.notifyDataSetChanged();
        // Stops the pull-to-refresh animation on every update, whatever started the load.
        refreshLayout.finishRefresh();
    }

    /**
     * MAIN delivery runs this on the UI thread, so the ViewModel is called from there. Only code
     * 110012 triggers a reload; every other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getCode() == 110012){
           viewModel.loadWeikes();//初始化加载数据
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    private void initWeikeList() {
        // Reads weikes with the argument "1" straight from the Room DAO; the result feeds only the
        // log lines below and never reaches the adapter.
        List<WeikeEntity> templist = RoomAiWriterDatabase.getInstance(getActivity()).weikeDao().getWeikes("1");
        if(templist != null && templist.size() >0){
            Log.i("WeikeListFragment", "list = " + templist.size());
        }else {
            Log.i("WeikeListFragment", "list is null");
        }
        adapter = new WeikeClassListAdapter(getActivity(), weikes);
        weikeListView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more fires only when scrolling comes to rest at the bottom, so a fling past
                // the end calls loadMore once when it stops, not on each scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        isSlideToBottom(weikeListView)){
                    viewModel.loadMore();
                    Log.d("WeikeListFragment", "onScrollStateChanged isSlideToBottom ");
                }
            }
        });
        weikeListView.setAdapter(adapter);
    }

    /**
     * Counts the list as at its bottom when the visible height plus the scrolled distance reaches
     * the total content height. Example: range 2000, extent 800, offset 1200 gives 2000 >= 2000,
     * true; offset 1100 gives 1900, false. A list shorter than the screen has extent equal to
     * range at offset 0, so it counts as at the bottom; a null view gives false.
     */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    /**
     * A pull asks the ViewModel to reload, and the data and the end of the animation come back
     * through updateWeikes; tapping the search bar opens SearchActivity.
     */
    private void initListeners() {
        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                viewModel.loadWeikes();
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_note_list, menu);
        MenuItem connectMenuItem = menu.findItem(R.id.menu_connect);
        // Takes the provider attached to the connect item of the freshly inflated menu; each
        // recreation of the menu overwrites this field.
        connectActionProvider = (MenuConnectActionProvider) MenuItemCompat.getActionProvider(connectMenuItem);
        // Each time the menu is created, its new provider is registered on RxBus; onDestroyOptionsMenu() unregisters
        // it only if one was created.
        RxBus.get().register(connectActionProvider);
        super.onCreateOptionsMenu(menu, inflater);


    }

    @Override
    public void onDestroyOptionsMenu() {
        // Skips unregistering when no menu was ever created, since the field is then still null.
        if (connectActionProvider != null)
            RxBus.get().unregister(connectActionProvider);
        super.onDestroyOptionsMenu();
    }

    /**
     * 新用户引导对话框
     */
    private void showNewUserGuide() {
        boolean newUserGuideShown = AppPrefs.INSTANCE.isNewUserGuideShown();
        if (newUserGuideShown)
            return;

        // The flag is saved before the dialog is built, so the guide counts as shown even if the
        // user leaves it with the back key or the screen closes before any button is pressed.
        AppPrefs.INSTANCE.setNewUserGuideShown(true);

        View customView = View.inflate(getActivity(), R.layout.new_user_guide_dialog_layout, null);
        View goConnectButton = customView.findViewById(R.id.btn_go_connect);
        View closeButton = customView.findViewById(R.id.btn_close);
        View goHelpButton = customView.findViewById(R.id.btn_go_help);

        // Final so the three button listeners below can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(),
                R.style.AlertDialogStyle)
                .setView(customView)
                .create();
        goConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connect and help buttons start their activity and then close the dialog; the
                // close button only dismisses it.
                startActivity(new Intent(getActivity(), ConnectPenActivity.class));
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        goHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WeikeHelpActivity.class));
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
