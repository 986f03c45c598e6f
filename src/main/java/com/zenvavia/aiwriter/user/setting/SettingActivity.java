/*
 * Settings screen with three rows: rename pen, user agreement and logout. The rename row opens
 * PenNameModifyActivity only when PenManager reports a pen; otherwise it shows a toast. Logout
 * goes through a bottom dialog. Confirming it wipes the local user and note tables and restarts
 * the app at PhoneLoginActivity in a fresh task. The pen name label is refreshed in onResume, so a
 * rename done on the pushed screen appears on return.
 */
package com.zenvavia.aiwriter.user.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.user.CommonWebviewActivity;
import com.zenvavia.aiwriter.user.PhoneLoginActivity;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.lib.pen.PenManager;
import com.zenvavia.lib.pen.model.PenInfo;

public class SettingActivity extends BaseToolbarActivity {

    View userAgreementLayout;
    View logoutLayout;
    View aiPenNameLayout;
    TextView aiPenNameView;

    /**
     * Read once when the activity is constructed. A null value means no pen was connected at that
     * moment, and both the click handler and onResume test for it.
     */
    PenInfo penInfo = PenManager.Companion.getInstance().getPenInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_main);
        super.onCreate(savedInstanceState);

        applyToolbarStyle();
        setStatusBarColor(R.color.color_00bad2);

        aiPenNameLayout = findViewById(R.id.ai_pen_name_layout);
        aiPenNameLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (penInfo == null) {
                            ToastHelper.showCustomToast(
                                    SettingActivity.this, getResources().getString(R.string.pls_connect_pen));
                        } else {
                            startActivity(
                                    new Intent(SettingActivity.this, PenNameModifyActivity.class));
                        }
                    }
                });

        userAgreementLayout = findViewById(R.id.user_agreement_layout);
        userAgreementLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the user agreement page in the shared web view activity.
                        CommonWebviewActivity.start(
                                SettingActivity.this, "https://www.appvendor.example/app/protocol.html");
                    }
                });

        logoutLayout = findViewById(R.id.logout_layout);
        logoutLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLogoutDialog();
                    }
                });

        aiPenNameView = findViewById(R.id.ai_pen_name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again after returning from PenNameModifyActivity, so the label
        // picks up the name that screen wrote into PenInfo.
        if (penInfo != null) {
            aiPenNameView.setText(penInfo.getName());
        }
    }

    private void showLogoutDialog() {
        Context context = SettingActivity.this;
        // The BottomDialog style, together with the gravity and width set below, makes the logout
        // prompt a full-width sheet along the bottom of the screen.
        final Dialog dialog = new Dialog(context, R.style.BottomDialog);
        View popView = LayoutInflater.from(context).inflate(R.layout.logout_pop, null);
        dialog.setContentView(popView);

        ViewGroup.LayoutParams lp = popView.getLayoutParams();
        // The inflated root's layout params are overwritten with the screen width in pixels, so
        // the sheet spans the display edge to edge.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        popView.setLayoutParams(lp);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        dialog.show();

        // The buttons are wired after show(); this is fine because the listeners only matter once
        // the user taps.
        Button confirmButton = popView.findViewById(R.id.pop_logout);
        confirmButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();

                        RoomAiWriterDatabase db =
                                RoomAiWriterDatabase.getInstance(SettingActivity.this);
                        // Logout is purely local here: the user table and all notes are deleted,
                        // and no server call is made.
                        db.userDao().clearTable();
                        db.noteDao().deleteAll();

                        final Intent intent = new Intent(SettingActivity.this, PhoneLoginActivity.class);
                        // CLEAR_TASK only takes effect together with NEW_TASK. Used together, they
                        // drop every existing activity, including this one, so back from the login
                        // screen cannot return into the logged-out session.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

        Button cancelButton = popView.findViewById(R.id.pop_cancel);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
    }
}
