/*
 * Shows the profile tab: the nickname and avatar of the first stored user, plus rows that open the
 * info, draft, help, feedback and settings screens, and a shop page in a browser. Refreshing is
 * deferred. Either refresh broadcast only sets a flag, and onResume reloads from the Room database
 * when that flag is set, so changes made on other screens appear when the tab comes back to the
 * foreground. The receiver is registered in onCreateView and removed in onDestroyView, so it lives
 * only as long as the view.
 */
package com.zenvavia.aiwriter.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvavia.aiwriter.GlideHelper;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.user.setting.WeikeHelpActivity;
import com.zenvavia.aiwriter.user.setting.WeikeMyInfoActivity;
import com.zenvavia.aiwriter.user.setting.WeikeSettingActivity;
import com.zenvavia.aiwriter.user.setting.WeikeSuggestActivity;
import com.zenvavia.aiwriter.widget.CircleImageView;

import java.util.List;

@SuppressLint("ValidFragment")
public class MyInfoFragment extends Fragment {

    /**
     * Row views are assigned only in onCreateView and are kept as fields so their click listeners
     * stay attached for the life of the view.
     */
    View mySettingView, draftView, helperView, suggestView, shoppingView, settingView;
    TextView userIdText;
    CircleImageView avatarView;

    /**
     * Tracks whether userInfoReceiver is currently registered, so onDestroyView unregisters it at
     * most once per registration. Unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean registered = false;

    /**
     * Set by the receiver and consumed in onResume, so views are only reloaded when the fragment
     * becomes visible again, not while it is in the background.
     */
    private boolean needsRefresh = false;

    /**
     * Both accepted actions have the same effect. The receiver never touches views directly and
     * only marks that a reload is needed.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.refreshHeadInfo")) {
                needsRefresh = true;
            } else if (action.equals("action.refreshUserInfo")) {
                needsRefresh = true;
            }
        }
    };

    /**
     * Stores the title under the key "agrs1", and onCreateView reads the same key back, so both
     * sides must use that exact spelling.
     */
    public static MyInfoFragment newInstance(String title) {
        MyInfoFragment fragment = new MyInfoFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weike_my_info_main, container, false);
        getArguments().getString("agrs1");

        mySettingView = view.findViewById(R.id.label_myinfo_setting);
        mySettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), WeikeMyInfoActivity.class));

            }
        });

        draftView = view.findViewById(R.id.weike_draft_setting);
        draftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), WeikeDraftListActivity.class));
            }
        });

        helperView = view.findViewById(R.id.helper_setting);
        helperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), WeikeHelpActivity.class));
            }
        });

        suggestView = view.findViewById(R.id.suggest);
        suggestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), WeikeSuggestActivity.class));
            }
        });

        shoppingView = view.findViewById(R.id.shopping);
        shoppingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://shop.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);               // 调用系统自带浏览器打开链接
            }
        });

        settingView = view.findViewById(R.id.setting);
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), WeikeSettingActivity.class));
            }
        });

        userIdText = (TextView) view.findViewById(R.id.user_id);
        avatarView = (CircleImageView) view.findViewById(R.id.user_imageView);
        // Fills the header once at creation. Later updates arrive only through the broadcast flag
        // and onResume.
        refreshUserInfo();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.refreshHeadInfo");
        filter.addAction("action.refreshUserInfo");
        // The receiver is registered on the application context rather than the activity, so
        // onDestroyView must unregister it through that same context.
        getActivity().getApplicationContext().registerReceiver(userInfoReceiver, filter);
        registered = true;

        return view;
    }

    @Override
    public void onDestroyView() {

        if(registered){
            registered = false;
            getActivity().getApplicationContext().unregisterReceiver(userInfoReceiver);
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the reload, so a broadcast arriving afterwards sets it again
        // for the next resume.
        if (needsRefresh) {
            needsRefresh = false;
            refreshUserInfo();
        }

    }

    /**
     * Uses only the first row returned by getAll. A null or empty list leaves the name and avatar
     * views untouched.
     */
    public void refreshUserInfo() {
        List<UserEntity> users = RoomAiWriterDatabase.getInstance(getActivity()).userDao().getAll();
        if (users != null && users.size() > 0) {
            UserEntity user = users.get(0);
            userIdText.setText(user.getNickName());
            // The avatar is loaded only when the portrait URL is non-empty. Otherwise the image
            // view keeps whatever it already shows.
            if (!("").equals(user.getPortraitUrl()) && user.getPortraitUrl() != null) {
                // Using the current time as the Glide signature gives each call a new cache key,
                // so the image is fetched again. A new portrait stored at an unchanged URL
                // therefore still shows up. The placeholder is displayed while loading.
                String noCacheTimeStamp = String.valueOf(System.currentTimeMillis());
                GlideHelper.with(this).load(user.getPortraitUrl()).signature(new com.bumptech.glide.signature.ObjectKey(noCacheTimeStamp)).placeholder(R.drawable.weike_default_icon).into(avatarView);
            }
            Log.d("MyFragment","user = "+ user);
        }
    }
}
