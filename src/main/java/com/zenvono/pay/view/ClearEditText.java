/*
 * An EditText that puts a clear icon in its right compound-drawable slot while it has focus and
 * text. A TextWatcher and onFocusChanged both recompute the icon's visibility from focus and text
 * length. onTouchEvent treats a release over that slot as a clear: it empties the text, calls the
 * listener and consumes the event.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.ResourceUtil;

/**
 * 说明：有内容且获得焦点时右侧显示清除图标，点击图标清空内容并回调 ClearTextListener
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;
    private ClearTextListener clearTextListener;

    public ClearEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Index 2 is the right drawable: one set in the layout is reused, otherwise zv_ic_clear is
        // looked up by name.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "zv_ic_clear"));
        }
        int size = DensityUtil.dip2px(context, 18);
        // setCompoundDrawables draws with the bounds exactly as given, so they are fixed here at
        // 18 dp square.
        clearDrawable.setBounds(0, 0, size, size);
        setCompoundDrawablePadding(DensityUtil.dip2px(context, 6));
        // Starts hidden, since the view has neither focus nor text at construction.
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the new text s, because this runs while the text is changing.
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus hides the icon even when text remains.
        setClearIconVisible(focused && getText().length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only releases are checked, and only while the icon is shown; the right slot is null
        // while it is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // 点在右侧图标区域内
            boolean inIcon = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            // The accepted band lies between the start of the right compound padding and the start
            // of the plain padding: with width 300, total right padding 40 and right padding 10, x
            // must fall between 260 and 290.
            if (inIcon) {
                // Emptying the text fires onTextChanged, which hides the icon.
                setText("");
                if (clearTextListener != null) {
                    clearTextListener.onTextClear();
                }
                // Consuming the release keeps the superclass from also handling it as a tap in the
                // text.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are kept; only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    public void setClearTextListener(ClearTextListener listener) {
        this.clearTextListener = listener;
    }

    public interface ClearTextListener {
        void onTextClear();
    }
}
