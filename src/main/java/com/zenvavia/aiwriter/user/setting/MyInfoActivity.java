/*
 * Shows the stored user's nickname and id, and opens four setting screens from rows on the page:
 * labels, settings, feedback, and a help web page loaded from a fixed address. Each row's click
 * only starts its screen, and nothing is passed back. loadUserInfo runs once at the end of
 * onCreate, so a nickname change made elsewhere appears only when this activity is created again.
 */
package com.zenvavia.aiwriter.user.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.user.CommonWebviewActivity;

import java.util.List;

public class MyInfoActivity extends BaseToolbarActivity {

    ImageView avatarView;
    TextView userIdView;
    TextView nicknameView;
    View labelSettingView;
    View mySettingView;
    View feedBackSettingView;
    View helperSettingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.my_info_main);
        super.onCreate(savedInstanceState);
        setToolbarTitle(getResources().getString(R.string.back_title));
        applyToolbarStyle();
        setStatusBarColor(R.color.color_00bad2);

        avatarView = findViewById(R.id.user_imageView);
        nicknameView = findViewById(R.id.user_nickname);
        userIdView = findViewById(R.id.tv_userid);
        labelSettingView = findViewById(R.id.label_setting);
        labelSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyInfoActivity.this, LabelAvtivity.class));
            }
        });

        mySettingView = findViewById(R.id.my_info_setting);
        mySettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyInfoActivity.this, SettingActivity.class));
            }
        });

        feedBackSettingView = findViewById(R.id.feed_back_setting);
        feedBackSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyInfoActivity.this, FeedBackActivity.class));
            }
        });

        helperSettingView = findViewById(R.id.helper_setting);
        helperSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonWebviewActivity.start(MyInfoActivity.this,"https://www.help.example/andriodhelp.html");
            }
        });

        // Runs after all views are looked up, since it writes into nicknameView and userIdView.
        loadUserInfo();
    }

    /**
     * Shows the first user's nickname and user id. The avatar view keeps its placeholder.
     */
    private void loadUserInfo() {
        List<UserEntity> userList = RoomAiWriterDatabase.getInstance(this).userDao().getAll();
        // With no stored user, both views keep their layout text.
        if (userList != null && userList.size() > 0) {
            Log.d("MyInfoActivity", "user = " + userList.get(0));
            nicknameView.setText(userList.get(0).getNickName());
            userIdView.setText(userList.get(0).getUid());
        }
    }
}
