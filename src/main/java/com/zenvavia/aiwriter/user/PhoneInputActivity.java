/*
 * Collects a phone number for code login, then hands it on. The Next button is enabled only while
 * the field holds 13 characters. On a click, readPhoneInput strips the spaces into phone and
 * validatePhone checks the result. A valid number is passed to VerifyCodeActivity under
 * "login_phone", and this screen finishes. On open, the field takes focus and the soft keyboard is
 * requested half a second later.
 */
package com.zenvavia.aiwriter.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.user.bitmap.PhoneNumberValidator;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.widget.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneInputActivity extends BaseToolbarActivity {

    ClearEditText phoneEdit;
    Button nextButton;

    /**
     * Holds the space-stripped number. It keeps its previous value, or null, when the field is
     * empty at click time.
     */
    String phone;
    TextView agreementView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.phone_main);
        super.onCreate(savedInstanceState);
        agreementView = findViewById(R.id.btn_xieyi2);
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebviewActivity.start(PhoneInputActivity.this, "https://www.company.example/app/protocol.html");
            }
        });
        phoneEdit = findViewById(R.id.edit_telphone);
        // The listener reads nextButton only when it fires, so the button must be looked up before
        // any length change can arrive; that lookup happens a few lines below, still inside
        // onCreate.
        phoneEdit.setmOnLengthListener(new ClearEditText.LengthListener() {
            @Override
            public void onLengthChanged(int length) {
                // The length counts the spaces in the field, so three digit groups such as "xxx
                // xxxx xxxx" (11 digits, 2 spaces) give 13 and enable the button.
                if(length == 13)
                {
                    nextButton.setEnabled(true);
                }else
                {
                    nextButton.setEnabled(false);
                }
            }
        });
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readPhoneInput();
                if(!validatePhone())
                    return ;

                Intent intent = new Intent(PhoneInputActivity.this, VerifyCodeActivity.class);
                intent.putExtra("login_phone", phone);
                startActivity(intent);
                finish();
            }
        });
        focusPhoneInput();
    }

    private void readPhoneInput() {
        String input = phoneEdit.getText().toString();
        // An empty field returns without touching phone, so validatePhone sees whatever was stored
        // before and shows the empty-number toast when that is null or empty.
        if(TextUtils.isEmpty(input))
            return ;
        phone = input.replace(" ", "");
    }

    private boolean validatePhone() {
        boolean validPhone = PhoneNumberValidator.isValidPhone(phone);
        if(TextUtils.isEmpty(phone)) {
            ToastHelper.showCustomToast(this, "联系电话不能为空");
            return false;
        }
        // These five fixed numbers return true before the format check, so they pass even when
        // PhoneNumberValidator would reject them.
        if(phone.equals("12312341231")||phone.equals("12312341232")||phone.equals("12312341233")
                ||phone.equals("12312341234")||phone.equals("12300000000")){return true;}
        if(!validPhone) {
            ToastHelper.showCustomToast(this, getString(R.string.phone_formate_error));
            return false;
        } else
            return true;
    }

    private void focusPhoneInput() {
        phoneEdit.setFocusable(true);
        phoneEdit.setFocusableInTouchMode(true);
        phoneEdit.requestFocus();
        // The keyboard request runs on the Timer's own thread 500 ms after focus is requested, not
        // on the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                InputMethodManager inputManager = (InputMethodManager) phoneEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneEdit, 0);
            }

        }, 500);
    }
}
