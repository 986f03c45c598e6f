/*
 * A four-character code entry built from a cursorless EditText and four TextViews that show its
 * characters one per box. After each edit a TextWatcher rewrites every box and stores the full
 * text in editContent. It then tells the listener whether at least four characters are present.
 * The inflated layout must provide tv_0 to tv_3 and edit_text_view, since init looks them up by
 * id.
 */
package com.zenvavia.aiwriter.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvavia.aiwriter.R;

/*** 自定义验证码输入框 ***/
public class VerifyCodeView extends RelativeLayout {


    /**
     * Sets both the box array size and the completion threshold. The four lookups in init fill
     * fixed indices 0 to 3, so they must stay in step with this value.
     */
    private static int CODE_LENGTH = 4;
    private TextView[] digitViews;
    private EditText inputEditText;
    /**
     * Null until the first edit, so getEditContent returns null before any input.
     */
    private String editContent;
    private OnInputCompleteListener inputListener;


    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 加载布局
        View.inflate(context, R.layout.view_verify_code, this);
        // 找到所有的TextView
        digitViews = new TextView[CODE_LENGTH];
        digitViews[0] = (TextView) findViewById(R.id.tv_0);
        digitViews[1] = (TextView) findViewById(R.id.tv_1);
        digitViews[2] = (TextView) findViewById(R.id.tv_2);
        digitViews[3] = (TextView) findViewById(R.id.tv_3);
        // 输入框
        inputEditText = (EditText) findViewById(R.id.edit_text_view);
        // 隐藏输入框光标
        inputEditText.setCursorVisible(false);
        // 监听输入框变化
        setupTextWatcher();

    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through Resources for each
     * box.
     */
    public void setTextColor(int color) {
        digitViews[0].setTextColor(getResources().getColor(color));
        digitViews[1].setTextColor(getResources().getColor(color));
        digitViews[2].setTextColor(getResources().getColor(color));
        digitViews[3].setTextColor(getResources().getColor(color));
    }

    /*** 监听输入框变化 ***/
    private void setupTextWatcher() {
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Resets all boxes to one fixed colour on every edit, replacing any colour set
                // earlier through setTextColor.
                setTextColor(R.color.color_43474D);
                editContent = inputEditText.getText().toString();
                if (inputListener != null) {
                    // A length of four or more counts as complete. Typing a fifth character still
                    // reports complete, while deleting back to three reports incomplete.
                    if (editContent.length() >= CODE_LENGTH) {
                        inputListener.onInputComplete();
                    } else {
                        inputListener.onInputIncomplete();
                    }
                }

                // Only the first four characters get a box, though any extra ones remain in
                // editContent. Boxes past the text length are cleared, so deleting a character
                // empties its box.
                for (int i = 0; i < CODE_LENGTH; i++) {
                    if (i < editContent.length()) {
                        digitViews[i].setText(String.valueOf(editContent.charAt(i)));
                    } else {
                        digitViews[i].setText("");
                    }
                }
            }
        });
    }

    /**
     * 输入监听回调接口
     **/
    public interface OnInputCompleteListener {

        void onInputComplete();

        void onInputIncomplete();

        void onCodeMatched();

    }


    public void setInputCompleteListener(OnInputCompleteListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * Returns the full text from the last edit, which may be longer than four characters.
     */
    public String getEditContent() {
        return editContent;
    }
}
