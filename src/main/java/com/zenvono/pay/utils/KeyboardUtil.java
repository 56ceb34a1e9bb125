/*
 * Shows or hides the soft keyboard for an EditText through the InputMethodManager taken from the
 * field's own context.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 说明：软键盘
 */
public class KeyboardUtil {

    public static void showSoftInput(EditText editText) {
        // The field takes focus first so the keyboard attaches to it.
        editText.requestFocus();
        imm(editText).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(EditText editText) {
        // Hiding goes through the field's window token, so the field must be attached to a window.
        imm(editText).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private static InputMethodManager imm(EditText editText) {
        return (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
