/*
 * Settings screen that sends taps to the change-password and change-phone screens and handles
 * logout through a confirmation dialog at the bottom of the screen. onCreate wires the toolbar
 * back arrow and the three click targets. Only the logout button goes through showLogoutDialog.
 * That dialog's confirm button deletes the locally stored user and notes, then starts over at
 * phone login in a fresh task.
 */
package com.zenvavia.aiwriter.user.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.user.PhoneLoginActivity;

public class WeikeSettingActivity extends BaseToolbarActivity {

    View changePwdView;

    View changePhoneView;

    Button logoutButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so the view hierarchy already exists when
        // the base class's onCreate executes and when findViewById is used below.
        setContentView(R.layout.weike_setting);
        super.onCreate(savedInstanceState);
        // The null check lets the screen work with a layout that has no toolbar.
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // An empty title keeps the action bar from showing the activity label next to the back
            // arrow.
            getSupportActionBar().setTitle("");
            toolbar.setNavigationIcon(R.drawable.toolbar_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        changePwdView = findViewById(R.id.changepwd);
        changePwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WeikeSettingActivity.this, WeikeChangePasswordActivity.class));
            }
        });

        changePhoneView = findViewById(R.id.changephone);
        changePhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WeikeSettingActivity.this, WeikeChangePhoneStepOneActivity.class));
            }
        });

        logoutButton = findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }

    private void showLogoutDialog() {
        // A new dialog is built on every tap and held only in this local.
        final Dialog dialog = new Dialog(WeikeSettingActivity.this, R.style.BottomDialog);
        View dialogView = LayoutInflater.from(WeikeSettingActivity.this).inflate(R.layout.logout_pop, null);
        dialog.setContentView(dialogView);

        // The params are read after setContentView, which attaches the view to the dialog window
        // and gives it params; a view inflated with a null parent has none. The width is set to
        // the screen width in pixels and the gravity to bottom, so the dialog shows as a
        // full-width bar at the bottom.
        ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        dialogView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        Button confirmButton = dialogView.findViewById(R.id.pop_logout);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the task holding this activity is cleared below.
                dialog.cancel();

                // The user table and every note are removed, so the next session starts without
                // the previous account's local data.
                RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(WeikeSettingActivity.this);
                db.userDao().clearTable();
                db.noteDao().deleteAll();

                Intent intent = new Intent(WeikeSettingActivity.this, PhoneLoginActivity.class);
                // CLEAR_TASK takes effect only together with NEW_TASK. Combined, they finish every
                // activity in the current task, including this one, so Back from the login screen
                // cannot return to settings.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        Button cancelButton = dialogView.findViewById(R.id.pop_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

}
