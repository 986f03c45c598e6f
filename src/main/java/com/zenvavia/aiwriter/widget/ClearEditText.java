/*
 * Keeps a clear icon at the end of the field while the field is focused and non-empty, and in
 * phone mode rewrites every edit into grouped digits. afterTextChanged is the hub: it reformats
 * the text, refreshes the icon and reports the new length to the LengthListener. The focus
 * listener and the touch handler keep the icon in step between edits.
 */
package com.zenvavia.aiwriter.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with a clear icon at its end while it holds text. In phone mode (the default) the
 * digits are grouped "3 4 4" with spaces, so a full number is 13 characters long.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    public interface LengthListener {
        void onLengthChanged(int length);
    }

    private Drawable clearDrawable;
    private LengthListener mOnLengthListener;
    private boolean phoneInput = true;
    /**
     * True while afterTextChanged replaces the text itself. The replace triggers a nested
     * callback, and this flag makes that callback return at once instead of formatting again.
     */
    private boolean formatting;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables needs the bounds set beforehand, so the icon's intrinsic size is
        // fixed here once.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setmOnLengthListener(LengthListener listener) {
        mOnLengthListener = listener;
    }

    /** Phone mode groups the digits; off, the text is kept as typed. */
    public void setPhoneInput(boolean phoneInput) {
        this.phoneInput = phoneInput;
        if (!phoneInput) {
            setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the start, top and bottom drawables and swaps only the end slot, index 2, which
        // onTouchEvent checks to know whether the icon is shown.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon sits in the strip between the right padding edge and the total right
            // padding, which includes the drawable. Only an ACTION_UP inside that strip clears the
            // text.
            boolean onIcon = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            if (onIcon) {
                // Clearing fires afterTextChanged, which hides the icon and reports length 0. The
                // event still goes on to super.
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setClearIconVisible(hasFocus && length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        if (phoneInput) {
            // Only spaces are stripped before regrouping, so any other characters are grouped
            // along with the digits.
            String digits = s.toString().replace(" ", "");
            StringBuilder grouped = new StringBuilder();
            // Keeps at most 11 characters and puts a space before the 4th and the 8th. For
            // example, 13812345678 becomes 138 1234 5678, and a 12th character is dropped.
            for (int i = 0; i < digits.length() && i < 11; i++) {
                if (i == 3 || i == 7) {
                    grouped.append(' ');
                }
                grouped.append(digits.charAt(i));
            }
            // Replacing only when the text differs means an already grouped text is not rewritten
            // and the cursor does not jump.
            if (!grouped.toString().equals(s.toString())) {
                formatting = true;
                s.replace(0, s.length(), grouped);
                formatting = false;
                // After a rewrite the cursor goes to the end, because added or removed spaces
                // shift the old positions.
                setSelection(s.length());
            }
        }
        setClearIconVisible(hasFocus() && s.length() > 0);
        if (mOnLengthListener != null) {
            // The length passed on counts the grouping spaces as well as the digits.
            mOnLengthListener.onLengthChanged(s.length());
        }
    }
}
