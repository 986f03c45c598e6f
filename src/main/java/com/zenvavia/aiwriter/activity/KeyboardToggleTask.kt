/*
 * A TimerTask that, when run, shows or hides the soft keyboard for its EditText through
 * InputMethodManager. InputTitleActivity schedules it on a Timer with a 300 ms delay, so run
 * executes on that Timer's thread.
 */
package com.zenvavia.aiwriter.activity

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.util.TimerTask

/**
 * Shows or hides the soft keyboard for the given field.
 */

class KeyboardToggleTask : TimerTask {
    private lateinit var editText: EditText
    private var isShow = false

    constructor(editText: EditText, isShow: Boolean) {
        this.editText = editText
        this.isShow = isShow
    }

    override fun run() {
        val inputManager = editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (isShow) {
            // SHOW_FORCED asks for the keyboard even without an explicit user request.
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
        } else {
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0)
        }
    }
}
