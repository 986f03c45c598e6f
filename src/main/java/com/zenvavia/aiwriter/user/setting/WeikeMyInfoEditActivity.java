/*
 * Edits either the nickname or the school, chosen by the "edit_type" extra, and sends the whole
 * profile with the remaining fields taken from WeikeMyInfoActivity's static fields. While the user
 * types, the finish button is enabled only when the visible field is non-empty. On success it
 * rewrites the cached Room user row, sets WeikeMyInfoActivity.needRefresh so that screen reloads
 * on resume, broadcasts "action.refreshUserInfo" and closes.
 */
package com.zenvavia.aiwriter.user.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.UserStore;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.jbean.BaseBean;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;

import io.reactivex.Observable;

import java.util.List;

public class WeikeMyInfoEditActivity extends BaseToolbarActivity {

    private final static String TAG = "WeikeMyInfoEditActivity";

    TextView titleText;
    LinearLayout nameLayout;
    LinearLayout schoolLayout;

    EditText nameEdit;
    EditText schoolEdit;
    Button finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.weike_my_info_edit);

        super.onCreate(savedInstanceState);

        titleText = findViewById(R.id.edit_text_title);
        nameLayout = findViewById(R.id.label_changeName);
        schoolLayout = findViewById(R.id.label_changeSchool);

        nameEdit = findViewById(R.id.edit_text_name);
        schoolEdit = findViewById(R.id.edit_text_school);

        // With any edit_type other than "nickName" or "school" neither layout is configured, and
        // saveEdit sends the text of both edit fields.
        final String editType = getIntent().getStringExtra("edit_type");

        if ("nickName".equals(editType)) {
            nameLayout.setVisibility(View.VISIBLE);
            schoolLayout.setVisibility(View.GONE);

            titleText.setText(R.string.text_enter_name);

            String nickName = getIntent().getStringExtra("nickName");

            if (nickName != null && nickName != "") {
                // The initial text is set before the watcher is attached, so it does not change
                // the button's enabled state.
                nameEdit.setText(nickName);
            }

            nameEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // finishButton is assigned after this watcher is registered. That works
                    // because the watcher fires only on later edits, by which time onCreate has
                    // finished.
                    if (s.length() > 0) {
                        finishButton.setEnabled(true);
                    }
                    else {
                        finishButton.setEnabled(false);
                    }
                }
            });
        }
        else if ("school".equals(editType)) {
            nameLayout.setVisibility(View.GONE);
            schoolLayout.setVisibility(View.VISIBLE);

            titleText.setText(R.string.text_enter_school);

            String schoolName = getIntent().getStringExtra("schoolName");

            if (schoolName != null && schoolName != "") {
                schoolEdit.setText(schoolName);
            }

            schoolEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        finishButton.setEnabled(true);
                    }
                    else {
                        finishButton.setEnabled(false);
                    }
                }
            });
        }

        finishButton = findViewById(R.id.finish_button);
        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveEdit(editType);
            }
        });
    }

    /**
     * Reads both edit fields, then replaces the one not being edited with the static value from
     * WeikeMyInfoActivity. A nickname edit therefore resends the known school, and a school edit
     * resends the known nickname.
     */
    private void saveEdit(String type) {

        final String access_token = UserStore.INSTANCE.getAccessToken();
        final Integer uid = Integer.parseInt(UserStore.INSTANCE.getUid());
        String name = nameEdit.getText().toString();
        String school = schoolEdit.getText().toString();

        if ("nickName".equals(type)) {
            school = WeikeMyInfoActivity.schoolName;
        }
        else if ("school".equals(type)) {
            name = WeikeMyInfoActivity.nickName;
        }

        String provId = WeikeMyInfoActivity.provId;
        String cityId = WeikeMyInfoActivity.cityId;
        String countyId = WeikeMyInfoActivity.countyId;

        // If no profile load has set provId, all three region ids are sent as empty strings;
        // otherwise cityId and countyId are sent as they are.
        if (provId == null) {
             provId = cityId = countyId = "";
        }

        Observable observable = RetrofitFactory.getApiService().editUserInfo(access_token, uid,
                name, school, provId, cityId, countyId);

        // Final copies let the callback store exactly the values that were sent.
        final String finalName = name;
        final String finalSchool = school;

        BaseObserver<BaseBean> baseObserver = new BaseObserver<BaseBean>(this) {

            @Override
            protected void handleErrorCode(int code) {
                super.handleErrorCode(code);

                Log.d(TAG, "onHandleError code = " + code);
            }

            @Override
            protected void handleResult(BaseBean baseBean) {
                Log.d(TAG, "onHandleSuccess baseBean = " + baseBean);

                RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(WeikeMyInfoEditActivity.this);
                List<UserEntity> userEntities = db.userDao().getAll();

                if (userEntities != null && userEntities.size() > 0) {

                    UserEntity user = userEntities.get(0);
                    user.setNickName(finalName);
                    user.setSchoolName(finalSchool);

                    // Clearing the table and inserting again leaves only this edited first row.
                    db.userDao().clearTable();
                    db.userDao().insert(user);
                }

                // Makes WeikeMyInfoActivity reload the profile in its next onResume.
                WeikeMyInfoActivity.needRefresh = true;

                Intent intent = new Intent();
                intent.setAction("action.refreshUserInfo");
                sendBroadcast(intent);

                finish();
            }
        };

        observable.compose(RxSchedulers.applySchedulers()).subscribe(baseObserver);
    }

    /**
     * Hides the soft keyboard for the focused view; nothing happens if no view has focus.
     */
    private void hideKeyboard() {

        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();

        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        hideKeyboard();
    }

    @Override
    protected void onPause() {
        super.onPause();

        hideKeyboard();
    }
}
