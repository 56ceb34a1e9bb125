/*
 * Turns an EditText into a masked text password field that accepts at most 20 characters.
 */
package com.zenvono.pay.utils;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

/**
 * 说明：输入框设置
 */
public class InputUtil {

    /**
     * 密码框：隐藏输入，最多 20 位
     */
    public static void setupPasswordInput(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // setFilters replaces any filters set earlier, such as one from a maxLength in the layout.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    }
}
