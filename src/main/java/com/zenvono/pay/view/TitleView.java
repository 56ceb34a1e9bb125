/*
 * A title bar inflated from view_title, with a back image and a title text. The constructor
 * applies an orange background when the layout set none, and reads android:text from the
 * attributes as the title. It wires the back image to the OnBackListener or, when none is set, to
 * the host Activity's onBackPressed.
 */
package com.zenvono.pay.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.pay.utils.ResourceUtil;

/**
 * 说明：标题栏，左侧返回键、居中标题。布局中可用 android:text 指定标题。
 * 点击返回键回调 OnBackListener，未设置时执行所在页面的返回。
 */
public class TitleView extends RelativeLayout {

    /**
     * Namespace of the platform attributes, needed to read android:text from the raw AttributeSet.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private ImageView backView;
    private TextView titleText;
    private OnBackListener onBackListener;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "view_title"), this, true);
        backView = findViewById(ResourceUtil.getId(context, "iv_title_back"));
        titleText = findViewById(ResourceUtil.getId(context, "tv_title_text"));
        // Applied only when the layout gave no background, so a background set in XML wins.
        if (getBackground() == null) {
            setBackgroundColor(Color.parseColor("#FF7A22"));
        }
        if (attrs != null) {
            // A string reference yields its resource id, which is resolved through the context. A
            // literal gives 0 and is read as raw text instead. With neither, text stays null and
            // the layout's own title is kept.
            int textId = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            String text = textId != 0 ? context.getString(textId) : attrs.getAttributeValue(ANDROID_NS, "text");
            if (text != null) {
                titleText.setText(text);
            }
        }
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set listener replaces the default; with no listener and a context that is not
                // an Activity, the click does nothing.
                if (onBackListener != null) {
                    onBackListener.onBackListener(v);
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * @param gone true 时隐藏返回键
     */
    public void setIvBackGone(boolean gone) {
        // GONE rather than INVISIBLE, so the back image takes no space.
        backView.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public void setOnBackListener(OnBackListener listener) {
        this.onBackListener = listener;
    }

    public interface OnBackListener {
        void onBackListener(View view);
    }
}
